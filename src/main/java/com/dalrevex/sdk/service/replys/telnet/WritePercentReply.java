package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to WritePercentSignal ("echo -e <v> > percent").
 */
public class WritePercentReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("> percent")) {
            isSuccess = true;
        }
    }
}
