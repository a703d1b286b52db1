/*
 * Writes the given MAC as one line into mac.inc in the shell's current directory, replacing the
 * file's content.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 写入信息：把mac写入 mac.inc
 */
public class WriteMacSignal extends BaseTelnetSignal {
    private String mac;

    public WriteMacSignal(String mac) {
        this.mac = mac;
    }

    @Override
    public String getSignal() {
        return "echo " + mac + " > mac.inc";
    }
}
