package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to SetStaticConfigSignal ("ifconfig eth0 <ip> netmask <mask>").
 */
public class SetStaticConfigReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains(" netmask ")) {
            isSuccess = true;
        }
    }
}
