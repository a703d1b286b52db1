package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to NetOffSignal ("ifconfig eth0 down"), which takes the board's test port down.
 */
public class NetOffReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("ifconfig eth0 down")) {
            isSuccess = true;
        }
    }
}
