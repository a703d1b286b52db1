/*
 * Telnet form of SetHighSpeedDhcpSignal; it runs in the foreground, unlike GetIpSignal.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 设置为动态IP
 */
public class TelnetSetHighSpeedDhcpSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "udhcpc -i eth0";
    }
}
