/*
 * Sets the board's tcp_low_latency to 1; the setting holds until the board reboots.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * tcp内存参数：低延迟
 */
public class TcpLowSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "echo 1 > /proc/sys/net/ipv4/tcp_low_latency";
    }
}
