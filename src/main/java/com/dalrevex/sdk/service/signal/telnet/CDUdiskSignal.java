/*
 * Moves the shell into /udisk; relative names such as WriteMacSignal's mac.inc then land there.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * u盘的路径
 */
public class CDUdiskSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "cd /udisk";
    }
}
