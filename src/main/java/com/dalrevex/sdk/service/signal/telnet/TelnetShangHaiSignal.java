/*
 * Builds the hxbox launch line with all five values quoted and always present, in the order -n,
 * -p, -u, -t, -s, followed by a fixed buffer-size option. Unlike the multi variant, it passes no
 * settings file or timeout and runs in the foreground.
 */
package com.dalrevex.sdk.service.signal.telnet;

import static com.dalrevex.sdk.util.CommonUtil.quote;

public class TelnetShangHaiSignal extends BaseTelnetSignal {
    private String name;
    private String password;
    private String userid;
    private String type;

    private String worksheetnum;

    public TelnetShangHaiSignal(String name, String password, String userid, String type, String worksheetnum) {
        this.name = name;
        this.password = password;
        this.userid = userid;
        this.type = type;
        this.worksheetnum = worksheetnum;
    }

    @Override
    public String getSignal() {

//最后没有 ＆
        return "./hxbox -n " + quote(name)
                + " -p " + quote(password)
                + " -u " + quote(userid)
                + " -t " + quote(type)
                + " -s " + quote(worksheetnum)
                + " --curl-buffer-size 512";
    }
}
