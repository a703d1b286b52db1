package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StartIPTVSignal, "CMD:47,INFO:0". One per start; the data is then polled with
 * CMD:49.
 */
public class StartIPTVReply extends CMDReplyBase {
}
