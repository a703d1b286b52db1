package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to CloseGpioSignal, "CMD:7,INFO:0".
 */
public class CloseGpioReply extends CMDReplyBase {
}
