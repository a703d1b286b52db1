/*
 * Completes when the echoed line contains "tcp_timestamps", the name of the written proc file.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to CloseTcpSignal ("echo 0 > /proc/sys/net/ipv4/tcp_timestamps").
 */
public class CloseTcpReply extends EchoReply {
    public CloseTcpReply() {
        super("tcp_timestamps");
    }
}
