/*
 * Brings the board's eth0 interface up; NetOffSignal takes it down.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 开启网络接口
 */
public class NetOnSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "ifconfig eth0 up";
    }
}
