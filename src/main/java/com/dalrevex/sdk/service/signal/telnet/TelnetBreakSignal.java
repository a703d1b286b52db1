package com.dalrevex.sdk.service.signal.telnet;

/**
 * Ctrl-C: breaks the command running in the foreground.
 */
public class TelnetBreakSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "\u0003";
    }
}
