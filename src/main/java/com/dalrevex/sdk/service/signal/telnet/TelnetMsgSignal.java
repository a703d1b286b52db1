/*
 * Like DownSignal, returns the caller's line unchanged; the caller does any quoting the shell
 * needs.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 任意一行命令，原样发送
 */
public class TelnetMsgSignal extends BaseTelnetSignal {
    private String command;

    public TelnetMsgSignal(String command) {
        this.command = command;
    }

    @Override
    public String getSignal() {
        return command;
    }
}
