/*
 * Completes once the shell echoes "ifconfig eth0 down", within EchoReply's 3000 ms timeout.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to NetOffSignal ("ifconfig eth0 down"), which takes the board's test port down.
 */
public class NetOffReply extends EchoReply {
    public NetOffReply() {
        super("ifconfig eth0 down");
    }
}
