/*
 * Waits for the whole route table: initData does not mark success until the text that
 * CommonUtil.getReply finds under the route head ends with an END line, and then keeps that text
 * for getData.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetRouteSignal: "CMD:42,INFO:0\n<header line>\n<route rows>\nEND\n", possibly in
 * several reads. Complete once the text ends with the END line.
 */
public class NewGetRouteReply extends NewReplyBase {
    private String data;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        String reply = CommonUtil.getReply("CMD:" + CmdMessage.MSG_ROUTE_GET.getValue(), msg);
        // A null reply, or one that does not yet end in END, leaves isSuccess false, so the next
        // queued command stays held.
        if (reply == null || !(reply.endsWith("\nEND") || reply.equals("END"))) {
            return;
        }
        // First line is the CMD line and last is END; the caller drops both.
        data = reply;
        isSuccess = true;
    }

    public String getData() {
        return data;
    }
}
