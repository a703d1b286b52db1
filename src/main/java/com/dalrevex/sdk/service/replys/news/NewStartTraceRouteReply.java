/*
 * Completes once the traceroute-start CMD line has ended, granting the next queued command 2000
 * ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to StartTraceRouteSignal ("CMD:40,INFO:0").
 */
public class NewStartTraceRouteReply extends NewHeadReply {
    public NewStartTraceRouteReply() {
        super("CMD:" + CmdMessage.MSG_TRACEROUTE.getValue(), 2000);
    }
}
