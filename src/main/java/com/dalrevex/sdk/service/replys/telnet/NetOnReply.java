/*
 * Completes once the shell echoes "ifconfig eth0 up", within EchoReply's 3000 ms timeout.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to NetOnSignal ("ifconfig eth0 up"), which brings the board's test port back up.
 */
public class NetOnReply extends EchoReply {
    public NetOnReply() {
        super("ifconfig eth0 up");
    }
}
