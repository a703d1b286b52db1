/*
 * Answers the board's login prompt with the user name root; this line carries no password.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 登录测试板
 */
public class LoginSignal extends BaseTelnetSignal {
    @Override
    public String getSignal() {
        return "root";
    }
}
