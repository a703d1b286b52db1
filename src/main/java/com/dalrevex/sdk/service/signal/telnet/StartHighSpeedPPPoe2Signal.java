/*
 * Telnet form of startHighSpeedPPPoe2; pppd runs in the background, so the prompt returns at once.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * PPPoE拨号第二步：启动pppd
 */
public class StartHighSpeedPPPoe2Signal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "pppd file /etc/eth0.pppoe &";
    }
}
