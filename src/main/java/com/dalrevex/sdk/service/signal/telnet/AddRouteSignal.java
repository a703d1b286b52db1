/*
 * Makes eth0 the board's default route by device, with no gateway address, unlike addDefaule.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 添加默认路由
 */
public class AddRouteSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "route add default dev eth0";
    }
}
