/*
 * Produces "killall " followed by dir verbatim, naming the process or processes to stop, unquoted.
 */
package com.dalrevex.sdk.service.signal.telnet;

public class KillallSignal extends BaseTelnetSignal {
    private String dir;

    public KillallSignal(String dir) {
        this.dir = dir;
    }
    @Override
    public String getSignal() {
        return "killall "+dir;
    }
}
