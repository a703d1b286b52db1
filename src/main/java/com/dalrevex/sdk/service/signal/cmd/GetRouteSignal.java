/*
 * Asks for the routing table as "CMD:" followed by the MSG_ROUTE_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取路由表
 */
public class GetRouteSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_ROUTE_GET.getValue();
    }
}
