/*
 * Produces "ifconfig " followed by dir verbatim, so dir holds the interface and any further
 * arguments.
 */
package com.dalrevex.sdk.service.signal.telnet;

public class IfconfigSignal extends BaseTelnetSignal {
    private String dir;

    public IfconfigSignal(String dir) {
        this.dir = dir;
    }

    @Override
    public String getSignal() {
        return "ifconfig " +dir;
    }
}
