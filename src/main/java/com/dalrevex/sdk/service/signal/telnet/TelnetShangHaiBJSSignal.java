/*
 * Reuses TelnetShangHaiSignal's whole command line and only adds the bjs mode to it.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 上海测速：不加速。参数和 TelnetShangHaiSignal 相同，多一个 --mode bjs
 */
public class TelnetShangHaiBJSSignal extends TelnetShangHaiSignal {

    public TelnetShangHaiBJSSignal(String name, String password, String userid, String type, String worksheetnum) {
        super(name, password, userid, type, worksheetnum);
    }

    @Override
    public String getSignal() {
        // Every " --curl-buffer-size" in the parent's line gets the mode in front; a line without
        // one is returned with no mode.
        return super.getSignal().replace(" --curl-buffer-size", " --mode bjs --curl-buffer-size");
    }
}
