/*
 * Picks the kernel version line out of the output of cat, stores it trimmed in version, and allows
 * 5000 ms for it.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TelnetHighVersionSignal ("cat /proc/version"). version is the kernel line, e.g.
 * "Linux version 3.10.14 (build@host) (gcc version 4.6.3) #1122 PREEMPT ...", whose '#' part the
 * caller shows.
 */
public class TelnetHighVersionReply extends NewTelnetReplyBase {
    public String version;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 5000;
        // The echoed command line says "/proc/version", never "Linux version".
        for (String line : msg.split("\n")) {
            // Requiring '#' as well skips lines that say "Linux version" but carry no build
            // number; the first line that matches wins and ends the loop.
            if (line.contains("Linux version") && line.contains("#")) {
                version = line.trim();
                isSuccess = true;
                return;
            }
        }
    }
}
