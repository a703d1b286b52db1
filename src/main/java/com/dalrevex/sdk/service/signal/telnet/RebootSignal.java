/*
 * Reboots the board, which drops the Telnet connection and every shell setting made since boot.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 重启
 */
public class RebootSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "reboot";
    }
}
