/*
 * Produces "mkdir " followed by dir verbatim, without quoting or escaping spaces.
 */
package com.dalrevex.sdk.service.signal.telnet;

public class MKdirSignal extends BaseTelnetSignal {
    private String dir;

    public MKdirSignal(String dir) {
        this.dir = dir;
    }
    @Override
    public String getSignal() {
        return "mkdir "+dir;
    }
}
