/*
 * Completes when the echoed line contains "tcp_low_latency", the name of the written proc file.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TcpLowSignal ("echo 1 > /proc/sys/net/ipv4/tcp_low_latency").
 */
public class TcpLowReply extends EchoReply {
    public TcpLowReply() {
        super("tcp_low_latency");
    }
}
