package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StartCapturePackageSignal, "CMD:57,INFO:0".
 */
public class StartCapturePackageReply extends CMDReplyBase {
}
