package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TcpMemSignal ("echo 32768 131072 16777216 > /proc/sys/net/ipv4/tcp_mem").
 */
public class TcpMemReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("tcp_mem")) {
            isSuccess = true;
        }
    }
}
