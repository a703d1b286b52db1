/*
 * Returns "", so the only thing written is the line end TelnetClient adds.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 换行：an empty line, so the shell answers with its prompt.
 */
public class TestTelnetSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "";
    }
}
