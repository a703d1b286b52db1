package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TcpLowSignal ("echo 1 > /proc/sys/net/ipv4/tcp_low_latency").
 */
public class TcpLowReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("tcp_low_latency")) {
            isSuccess = true;
        }
    }
}
