/*
 * Starts the DHCP client on eth0 in the background, so the shell prompt returns at once.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 获取IPaddress，TelnetGetIpReply 要求回显中有这一行
 */
public class GetIpSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "udhcpc -i eth0 &";
    }
}
