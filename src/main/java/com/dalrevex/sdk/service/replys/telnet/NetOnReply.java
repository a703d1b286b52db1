package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to NetOnSignal ("ifconfig eth0 up"), which brings the board's test port back up.
 */
public class NetOnReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("ifconfig eth0 up")) {
            isSuccess = true;
        }
    }
}
