/*
 * Each subclass passes a fixed piece of its own command line, and every initData call checks the
 * whole shell output so far for it.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * A reply that is complete once the shell has echoed the command line, found by a piece of its
 * text. It grants the next command 3000 ms.
 */
public abstract class EchoReply extends NewTelnetReplyBase {
    private final String echo;

    protected EchoReply(String echo) {
        this.echo = echo;
    }

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // This is a plain substring test, so any output line that holds the text counts, not only
        // the echo.
        if (msg.contains(echo)) {
            isSuccess = true;
        }
    }
}
