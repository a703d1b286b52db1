/*
 * The argument follows "rm " unquoted, so it may hold options and several names, resolved in the
 * current directory.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 清空udisk，参数原样跟在 rm 后面，如 "-rf lib"
 */
public class RmSignal extends BaseTelnetSignal {
    private String file;

    public RmSignal(String file) {
        this.file = file;
    }

    @Override
    public String getSignal() {
        return "rm " + file;
    }
}
