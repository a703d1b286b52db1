package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StopCapturePackageSignal, "CMD:58,INFO:0".
 */
public class StopCapturePackageReply extends CMDReplyBase {
}
