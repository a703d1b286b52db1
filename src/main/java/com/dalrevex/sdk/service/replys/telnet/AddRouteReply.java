package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to AddRouteSignal ("route add default dev eth0").
 */
public class AddRouteReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("route add")) {
            isSuccess = true;
        }
    }
}
