/*
 * Completes on the echo of "pppd file" within EchoReply's 3000 ms; the result of the dial is not
 * checked.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to StartHighSpeedPPPoe2Signal ("pppd file /etc/eth0.pppoe &"). pppd runs in the
 * background and logs to syslog, so only the echoed command line can be waited for.
 */
public class StartHighSpeedPPPoe2Reply extends EchoReply {
    public StartHighSpeedPPPoe2Reply() {
        super("pppd file");
    }
}
