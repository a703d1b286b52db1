/*
 * Parses a DHCP-info reply into a DhcpInfo once the base initData has marked it successful,
 * reading each field from the raw text by key and turning the enable flag into a boolean;
 * getDhcpInfo returns null after a failed reply.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.DhcpInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetDhcpInfoSignal: "CMD:13,INFO:0,IPADDRESS:..,MASK:..,DHCPENABLE:1|0,
 * DHCPSTARTIP:..,DHCPENDIP:..,DHCPMASK:..".
 */
public class GetDhcpInfoReply extends CMDReplyBase {
    private DhcpInfo dhcpInfo;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // isSuccess is only meaningful after the base call above, so that call must stay first.
        if (!isSuccess) {
            return;
        }
        dhcpInfo = new DhcpInfo();
        dhcpInfo.setIpAddress(CommonUtil.getValue("IPADDRESS", sourceData));
        dhcpInfo.setMask(CommonUtil.getValue("MASK", sourceData));
        // Only "1" means DHCP is on.
        dhcpInfo.setDhcpEnable("1".equals(CommonUtil.getValue("DHCPENABLE", sourceData)));
        dhcpInfo.setDhcpStartIp(CommonUtil.getValue("DHCPSTARTIP", sourceData));
        dhcpInfo.setDhcpEndIp(CommonUtil.getValue("DHCPENDIP", sourceData));
        dhcpInfo.setDhcpMask(CommonUtil.getValue("DHCPMASK", sourceData));
    }

    public DhcpInfo getDhcpInfo() {
        return dhcpInfo;
    }
}
