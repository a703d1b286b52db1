/*
 * Completes once a traceroute poll's CMD line has ended, granting the next queued command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to one GetTraceRouteSignal poll ("CMD:41,<new hop lines>").
 */
public class NewGetTraceRouteReply extends NewHeadReply {
    public NewGetTraceRouteReply() {
        super("CMD:" + CmdMessage.MSG_TRACEROUTE_GET.getValue(), 2000);
    }
}
