/*
 * Moves the shell into /tmp; later relative paths in the same session resolve there.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 进入/tmp
 */
public class CDTmpSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "cd /tmp";
    }
}
