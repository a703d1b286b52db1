/*
 * Completes once the IPTV-poll CMD line has ended, granting the next command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to GetIPTVSignal ("CMD:49,INFO:0,...").
 */
public class NewGetIPTVReply extends NewHeadReply {
    public NewGetIPTVReply() {
        super("CMD:" + CmdMessage.MSG_GET_IPTV.getValue(), 2000);
    }
}
