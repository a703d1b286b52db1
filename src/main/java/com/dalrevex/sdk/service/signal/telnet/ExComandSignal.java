/*
 * Produces "./" followed by dir, running a program from the shell's current directory, unquoted.
 */
package com.dalrevex.sdk.service.signal.telnet;

public class ExComandSignal extends BaseTelnetSignal {
    private String dir;

    public ExComandSignal(String dir) {
        this.dir = dir;
    }
    @Override
    public String getSignal() {
        return "./"+dir;
    }
}
