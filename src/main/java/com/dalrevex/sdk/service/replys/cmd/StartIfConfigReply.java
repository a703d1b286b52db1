package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StartIfConfigSignal, "CMD:46,INFO:0". One per start; the output is then polled with
 * CMD:43.
 */
public class StartIfConfigReply extends CMDReplyBase {
}
