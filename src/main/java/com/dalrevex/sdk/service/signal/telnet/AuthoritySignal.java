/*
 * Marks the given file executable; the path goes in unquoted and resolves against the shell's
 * current directory, e.g. after CDUdiskSignal.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 新的开发板需要赋予授权
 */
public class AuthoritySignal extends BaseTelnetSignal {
    private String file;

    public AuthoritySignal(String file) {
        this.file = file;
    }

    @Override
    public String getSignal() {
        return "chmod +x " + file;
    }
}
