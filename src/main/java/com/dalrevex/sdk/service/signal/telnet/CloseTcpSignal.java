/*
 * Writes 0 to the board's tcp_timestamps setting, which holds until the board reboots.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 关闭tcp参数
 */
public class CloseTcpSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "echo 0 > /proc/sys/net/ipv4/tcp_timestamps";
    }
}
