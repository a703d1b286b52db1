/*
 * Reuses TelnetShangHaiSignal's whole command line and only adds the up mode to it.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 上海测速：只测上行。参数和 TelnetShangHaiSignal 相同，多一个 --mode up
 */
public class TelnetShangHaiUpSignal extends TelnetShangHaiSignal {

    public TelnetShangHaiUpSignal(String name, String password, String userid, String type, String worksheetnum) {
        super(name, password, userid, type, worksheetnum);
    }

    @Override
    public String getSignal() {
        // Every " --curl-buffer-size" in the parent's line gets the mode in front; a line without
        // one is returned with no mode.
        return super.getSignal().replace(" --curl-buffer-size", " --mode up --curl-buffer-size");
    }
}
