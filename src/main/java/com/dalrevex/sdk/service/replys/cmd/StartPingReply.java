package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StartPingSignal, "CMD:38,INFO:0". One per start; the output is then polled with
 * CMD:39.
 */
public class StartPingReply extends CMDReplyBase {
}
