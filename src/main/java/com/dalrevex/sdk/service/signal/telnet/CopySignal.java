/*
 * Produces "cp " followed by dir verbatim, so dir carries all of cp's arguments.
 */
package com.dalrevex.sdk.service.signal.telnet;

public class CopySignal extends BaseTelnetSignal {
    private String dir;

    public CopySignal(String dir) {
        this.dir = dir;
    }
    @Override
    public String getSignal() {
        return "cp "+dir;
    }
}
