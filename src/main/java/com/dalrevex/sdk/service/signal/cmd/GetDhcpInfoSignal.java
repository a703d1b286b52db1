/*
 * Requests LAN and DHCP details as "CMD:" followed by the MSG_LAN_INFO_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取LAN/DHCP信息
 */
public class GetDhcpInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_LAN_INFO_GET.getValue();
    }
}
