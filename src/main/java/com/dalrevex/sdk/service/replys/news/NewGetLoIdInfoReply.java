/*
 * Completes once the LOID-get CMD line has ended, granting the next queued command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to GetLoIdInfoSignal ("CMD:15,INFO:0,...").
 */
public class NewGetLoIdInfoReply extends NewHeadReply {
    public NewGetLoIdInfoReply() {
        super("CMD:" + CmdMessage.MSG_LOID_GET.getValue(), 2000);
    }
}
