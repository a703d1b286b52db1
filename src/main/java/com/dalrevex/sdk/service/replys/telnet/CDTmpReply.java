package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to CDTmpSignal ("cd /tmp").
 */
public class CDTmpReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("cd /tmp")) {
            isSuccess = true;
        }
    }
}
