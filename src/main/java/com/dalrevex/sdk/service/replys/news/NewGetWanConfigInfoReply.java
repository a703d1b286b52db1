/*
 * Completes a WAN-config reply once CommonUtil.getReply finds it under the WAN-info head. It then
 * parses the reply with DoSwitchModeOperation.parseToWanConfigInfo into the list that
 * getWanConfigInfos returns. Until then isSuccess stays false and the list stays null, so the next
 * queued command waits; after completion the wait granted is 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.util.CommonUtil;

import java.util.List;

/**
 * The reply to GetWanConfigInfoSignal: "CMD:17,INFO:0,WANNAME:..,ROUTEMODE:..,...|WANNAME:..,..."
 * with one '|'-separated record per WAN, in the keys DoSwitchModeOperation.parseToWanConfigInfo
 * reads.
 */
public class NewGetWanConfigInfoReply extends NewReplyBase {
    private List<WanConfigInfo> wanConfigInfos;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        String reply = CommonUtil.getReply("CMD:" + CmdMessage.MSG_WAN_INFO_GET.getValue(), msg);
        if (reply == null) {
            return;
        }
        // Never null once complete; a reply without WAN records gives an empty list.
        wanConfigInfos = DoSwitchModeOperation.parseToWanConfigInfo(reply);
        isSuccess = true;
    }

    public List<WanConfigInfo> getWanConfigInfos() {
        return wanConfigInfos;
    }
}
