/*
 * Gives eth0 a fixed address and netmask, both supplied by the caller and inserted unquoted.
 */
package com.dalrevex.sdk.service.signal.telnet;

/**
 * 设置静态IP地址
 */
public class SetStaticConfigSignal extends BaseTelnetSignal {
    private String ipaddress;
    private String netmask;

    public SetStaticConfigSignal(String ipaddress, String netmask) {
        this.ipaddress = ipaddress;
        this.netmask = netmask;
    }

    @Override
    public String getSignal() {
        return "ifconfig eth0 " + ipaddress + " netmask " + netmask;
    }
}
