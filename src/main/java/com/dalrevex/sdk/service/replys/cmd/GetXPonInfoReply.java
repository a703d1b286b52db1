/*
 * Builds an XPonInfo by handing the reply text to a NewGetXPonInfoReply and taking its result, so
 * both reply classes go through one parser. The base initData still runs first, and getxPonInfo
 * returns whatever the inner reply produced.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;

/**
 * The reply to GetXPonInfoSignal, "CMD:9,INFO:0,CONNECTTYPE:..,RECEIVEDBM:..,...", read the same
 * way as NewGetXPonInfoReply reads it.
 */
public class GetXPonInfoReply extends CMDReplyBase {
    private XPonInfo xPonInfo;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        NewGetXPonInfoReply reply = new NewGetXPonInfoReply();
        // NewGetXPonInfoReply takes text without a line end as an empty reply.
        reply.initData(sourceData + "\n");
        xPonInfo = reply.getxPonInfo();
    }

    public XPonInfo getxPonInfo() {
        return xPonInfo;
    }
}
