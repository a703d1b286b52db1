/*
 * Keeps a WAN-status reply as one trimmed line with carriage returns and line feeds removed,
 * whatever its INFO; a null source leaves data null.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to GetWanStatusSignal: "CMD:29,INFO:0,WANNAME:..,STATUS:..,IPADDRESS:..,DNS:..,
 * ROUTEMODE:..,IPMODE:..,VLANID:..|WANNAME:..,...", one '|'-separated record per WAN.
 */
public class GetWanStatusReply extends CMDReplyBase {
    /**
     * The reply text on one line; callers split it on '|' and read each record by key.
     */
    public String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        data = sourceData == null ? null : sourceData.replace("\r", "").replace("\n", "").trim();
    }
}
