/*
 * One check serves two commands: the reply completes, within 3000 ms, as soon as the echo of
 * either one appears, whatever the command prints afterwards.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to RmSignal ("rm <args>") and to TelnetSetHighSpeedDhcpSignal ("udhcpc ...").
 */
public class RmReply extends NewTelnetReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 3000;
        // Success once the shell has echoed either command line; rm of a missing file only
        // prints an error, which does not matter here.
        if (msg.contains("rm ") || msg.contains("udhcpc")) {
            isSuccess = true;
        }
    }
}
