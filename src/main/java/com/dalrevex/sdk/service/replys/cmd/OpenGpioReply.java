package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to OpenGpioSignal, "CMD:6,INFO:0".
 */
public class OpenGpioReply extends CMDReplyBase {
}
