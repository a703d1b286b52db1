package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to USBIsReadySignal, "CMD:59,INFO:0" when the USB stick is present.
 */
public class USBIsReadyReply extends CMDReplyBase {
}
