/*
 * Telnet form of GetVersionSignal: the same command, sent straight to the shell.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 读取测试板版本，回复里有 "#"
 */
public class TelnetHighVersionSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "cat /proc/version";
    }
}
