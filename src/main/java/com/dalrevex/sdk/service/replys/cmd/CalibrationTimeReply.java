package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to CalibrationTimeSignal, "CMD:56,INFO:0".
 */
public class CalibrationTimeReply extends CMDReplyBase {
}
