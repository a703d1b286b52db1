/*
 * Completes when the echoed line contains "tcp_mem", the name of the written proc file.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TcpMemSignal ("echo 32768 131072 16777216 > /proc/sys/net/ipv4/tcp_mem").
 */
public class TcpMemReply extends EchoReply {
    public TcpMemReply() {
        super("tcp_mem");
    }
}
