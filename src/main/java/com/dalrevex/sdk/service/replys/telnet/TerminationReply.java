package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TerminationSignal (Ctrl-C, "killall hxbox"), which stops a running test. NewTelnetClient
 * sends it at once, even while another command is waiting for its reply.
 */
public class TerminationReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed the command line.
        if (msg.contains("killall")) {
            isSuccess = true;
        }
    }
}
