/*
 * Telnet form of HighSpeedTestSignal.startHighSpeedPPPoe1: the same command without the leading
 * comma; send it before StartHighSpeedPPPoe2Signal.
 */
package com.dalrevex.sdk.service.signal.telnet;

import static com.dalrevex.sdk.util.CommonUtil.quote;

/**
 * PPPoE拨号第一步：写入账号和密码
 */
public class StartHighSpeedPPPoe1Signal extends BaseTelnetSignal {
    private String user;
    private String password;

    public StartHighSpeedPPPoe1Signal(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public String getSignal() {
        // quote keeps each value one shell word, e.g. password a'b becomes 'a'\''b'.
        return "pppoe.sh " + quote(user) + " " + quote(password) + " eth0";
    }
}
