package com.dalrevex.sdk.service.signal.telnet;

/**
 * 结束测试：停止上海测速程序（先 Ctrl-C 打断前台运行的程序，再 killall）
 */
public class TerminationSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "\u0003killall hxbox";
    }
}
