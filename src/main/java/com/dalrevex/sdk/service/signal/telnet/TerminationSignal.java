package com.dalrevex.sdk.service.signal.telnet;

/**
 * 结束测试：停止上海测速程序
 */
public class TerminationSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "killall hxbox";
    }
}
