package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to WriteMacSignal ("echo <hex> > mac.inc").
 */
public class WriteMacReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("mac.inc")) {
            isSuccess = true;
        }
    }
}
