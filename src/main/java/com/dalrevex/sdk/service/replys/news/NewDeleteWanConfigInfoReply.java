/*
 * Completes once the WAN-delete CMD line has ended, granting the next queued command a longer wait
 * of 8000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to DeleteWanConfigInfoSignal ("CMD:20,INFO:0"); deleting a WAN can take seconds.
 */
public class NewDeleteWanConfigInfoReply extends NewHeadReply {
    public NewDeleteWanConfigInfoReply() {
        super("CMD:" + CmdMessage.MSG_WAN_DELETE.getValue(), 8000);
    }
}
