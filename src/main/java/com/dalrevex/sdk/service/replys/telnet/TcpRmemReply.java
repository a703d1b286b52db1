/*
 * Succeeds only when the output echoes the exact command that writes 32768 131072 16777216 to
 * tcp_rmem.
 */
package com.dalrevex.sdk.service.replys.telnet;

public class TcpRmemReply extends NewTelnetReplyBase{
    @Override
    public void initData(String msg) {
        super.initData(msg);
        if(msg.contains("echo 32768 131072 16777216 > /proc/sys/net/ipv4/tcp_rmem")){
            isSuccess = true;
        }
    }
}
