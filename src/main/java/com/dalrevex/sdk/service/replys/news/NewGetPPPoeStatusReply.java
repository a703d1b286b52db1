/*
 * Completes once the PPPoE-status CMD line has ended, failed dial-ups included, granting the next
 * command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to GetPPPoeStatusSignal ("CMD:31,INFO:0" or "CMD:31,INFO:1,...").
 */
public class NewGetPPPoeStatusReply extends NewHeadReply {
    public NewGetPPPoeStatusReply() {
        super("CMD:" + CmdMessage.MSG_PPPOE_STATUS_GET.getValue(), 2000);
    }
}
