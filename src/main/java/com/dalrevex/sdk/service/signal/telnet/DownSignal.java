/*
 * Sends the caller's command line unchanged, so the caller must quote anything the shell would
 * split.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 下载程序，参数是完整的命令行
 */
public class DownSignal extends BaseTelnetSignal {
    private String command;

    public DownSignal(String command) {
        this.command = command;
    }

    @Override
    public String getSignal() {
        return command;
    }
}
