/*
 * Gives a PPPoE dial 30000 ms and ends the wait on either outcome, so isSuccess only means the
 * dial finished, not that it connected.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to StartHighSpeedPPPoe1Signal ("pppoe.sh <user> <password> eth0"), a PPPoE dial
 * on the board that prints the pppd output.
 */
public class StartHighSpeedPPPoe1Reply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        // Discovery and authentication can take a while.
        timeOut = 30000;
        // Finished when pppd reports the DNS servers (connected) or one of its failures.
        if (msg.contains("secondary DNS") || msg.contains("PAP authentication failed")
                || msg.contains("Unable to complete PPPoE Discovery")) {
            isSuccess = true;
        }
    }
}
