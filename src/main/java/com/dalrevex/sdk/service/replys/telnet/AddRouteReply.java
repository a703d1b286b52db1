/*
 * Passes the fixed text "route add" to EchoReply's constructor.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to AddRouteSignal ("route add default dev eth0").
 */
public class AddRouteReply extends EchoReply {
    public AddRouteReply() {
        super("route add");
    }
}
