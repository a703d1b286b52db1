package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to RebootSignal ("reboot").
 */
public class RebootReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line; the link drops soon after.
        if (msg.contains("reboot")) {
            isSuccess = true;
        }
    }
}
