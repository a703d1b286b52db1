/*
 * Produces "cd " followed by dir with no quoting, so a null dir yields "cd null".
 */
package com.dalrevex.sdk.service.signal.telnet;

public class CDSignal extends BaseTelnetSignal {
    private String dir;

    public CDSignal(String dir) {
        this.dir = dir;
    }
    @Override
    public String getSignal() {
        return "cd " +dir;
    }
}
