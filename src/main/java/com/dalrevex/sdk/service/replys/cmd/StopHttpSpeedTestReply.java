package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StopHttpSpeedTestSignal and StopHttpSpeed, "CMD:36,INFO:0".
 */
public class StopHttpSpeedTestReply extends CMDReplyBase {
}
