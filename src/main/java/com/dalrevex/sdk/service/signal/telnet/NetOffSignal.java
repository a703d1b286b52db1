/*
 * Takes the board's eth0 interface down; NetOnSignal brings it back up.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 关闭网络接口
 */
public class NetOffSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "ifconfig eth0 down";
    }
}
