package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StartTraceRouteSignal, "CMD:40,INFO:0". One per start; the hops are then polled with
 * CMD:41.
 */
public class StartTraceRouteReply extends CMDReplyBase {
}
