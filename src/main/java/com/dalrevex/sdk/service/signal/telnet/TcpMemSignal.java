/*
 * Overwrites the board's tcp_mem with three fixed values; the setting holds until the board
 * reboots.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * tcp内存参数
 */
public class TcpMemSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "echo 32768 131072 16777216 > /proc/sys/net/ipv4/tcp_mem";
    }
}
