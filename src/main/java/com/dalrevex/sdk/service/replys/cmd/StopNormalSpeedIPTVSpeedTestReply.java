package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StopNormalSpeedIPTVSpeedTestSignal, "CMD:48,INFO:0".
 */
public class StopNormalSpeedIPTVSpeedTestReply extends CMDReplyBase {
}
