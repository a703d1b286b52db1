package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to CloseTcpSignal ("echo 0 > /proc/sys/net/ipv4/tcp_timestamps").
 */
public class CloseTcpReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("tcp_timestamps")) {
            isSuccess = true;
        }
    }
}
