/*
 * Matches " netmask " with its spaces, because the address and the mask change from call to call.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to SetStaticConfigSignal ("ifconfig eth0 <ip> netmask <mask>").
 */
public class SetStaticConfigReply extends EchoReply {
    public SetStaticConfigReply() {
        super(" netmask ");
    }
}
