package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to StartHighSpeedPPPoe2Signal ("pppd file /etc/eth0.pppoe &"). pppd runs in the
 * background and logs to syslog, so only the echoed command line can be waited for.
 */
public class StartHighSpeedPPPoe2Reply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        if (msg.contains("pppd file")) {
            isSuccess = true;
        }
    }
}
