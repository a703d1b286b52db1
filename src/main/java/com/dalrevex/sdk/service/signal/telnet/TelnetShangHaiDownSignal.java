package com.dalrevex.sdk.service.signal.telnet;

/**
 * 上海测速：只测下行。参数和 TelnetShangHaiSignal 相同，多一个 --mode down
 */
public class TelnetShangHaiDownSignal extends BaseTelnetSignal {
    private String name;
    private String password;
    private String userid;
    private String type;
    private String worksheetnum;

    public TelnetShangHaiDownSignal(String name, String password, String userid, String type, String worksheetnum) {
        this.name = name;
        this.password = password;
        this.userid = userid;
        this.type = type;
        this.worksheetnum = worksheetnum;
    }

    @Override
    public String getSignal() {
        // Runs in the foreground like TelnetShangHaiSignal, no trailing &.
        return "./hxbox -n " + quote(name)
                + " -p " + quote(password)
                + " -u " + quote(userid)
                + " -t " + quote(type)
                + " -s " + quote(worksheetnum)
                + " --mode down --curl-buffer-size 512";
    }

    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
