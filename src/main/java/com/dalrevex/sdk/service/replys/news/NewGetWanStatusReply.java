/*
 * Completes a WAN-status reply once CommonUtil.getReply finds it under the status head, keeping
 * the raw text in data and a WanInfo built from it in wanInfo. Each '|'-separated piece that has a
 * WANNAME becomes one ConnectWanInfo. Until the reply is found, both fields stay null and
 * isSuccess stays false, which holds the next queued command.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to GetWanStatusSignal: "CMD:29,INFO:0,WANNAME:..,STATUS:..,IPADDRESS:..,DNS:..,
 * ROUTEMODE:..,IPMODE:..,VLANID:..|WANNAME:..,..." with one '|'-separated record per WAN.
 */
public class NewGetWanStatusReply extends NewReplyBase {
    /** The whole reply; callers split it on '|' and read each record with CommonUtil.getValue. */
    public String data;
    /** Every record that has a WANNAME, in reply order. */
    public WanInfo wanInfo;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        String reply = CommonUtil.getReply("CMD:" + CmdMessage.MSG_WAN_STATUS_GET.getValue(), msg);
        if (reply == null) {
            return;
        }
        data = reply;
        // A reply with no WANNAME at all still produces a WanInfo, holding an empty list.
        List<ConnectWanInfo> infos = new ArrayList<>();
        for (String value : reply.split("\\|")) {
            String wanName = CommonUtil.getValue("WANNAME", value);
            // For example "WANNAME:a,STATUS:Connected|VLANID:5" gives one entry; the second piece
            // has no WANNAME and is dropped.
            if (wanName == null) {
                continue;
            }
            ConnectWanInfo info = new ConnectWanInfo();
            info.setDesc(wanName);
            info.setConnStatus(CommonUtil.getValue("STATUS", value));
            info.setIpaddress(CommonUtil.getValue("IPADDRESS", value));
            info.setDns(CommonUtil.getValue("DNS", value));
            info.setIpModel(CommonUtil.getValue("IPMODE", value));
            info.setRouteModel(CommonUtil.getValue("ROUTEMODE", value));
            // ROUTEMODE fills both route fields with the same value.
            info.setRealRouteModel(CommonUtil.getValue("ROUTEMODE", value));
            info.setVlanId(CommonUtil.getValue("VLANID", value));
            infos.add(info);
        }
        wanInfo = new WanInfo();
        wanInfo.setConnectWanInfos(infos);
        isSuccess = true;
    }
}
