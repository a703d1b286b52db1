package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to SetSwitchModeSignal, "CMD:4,INFO:0". INFO 0 is success.
 */
public class SetSwitchModeReply extends CMDReplyBase {
}
