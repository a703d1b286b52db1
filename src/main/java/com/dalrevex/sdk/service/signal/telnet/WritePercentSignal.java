/*
 * Produces an echo -e line that writes mac, unquoted, into a file named percent in the shell's
 * current directory, replacing its contents.
 */
package com.dalrevex.sdk.service.signal.telnet;

public class WritePercentSignal extends BaseTelnetSignal{
    private String mac;

    public WritePercentSignal(String mac) {

        this.mac = mac;
    }

    @Override
    public String getSignal() {
        return "echo -e "+mac+" > percent";
    }
}
