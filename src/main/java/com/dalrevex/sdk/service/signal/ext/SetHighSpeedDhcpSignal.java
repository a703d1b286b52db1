/*
 * Runs the DHCP client on eth0 via StartHighSpeedFTPTest, in the foreground, unlike GetIpSignal.
 */
package com.dalrevex.sdk.service.signal.ext;

/**
 * 设置为动态IP：udhcpc -i eth0 自动获取ip
 */
public class SetHighSpeedDhcpSignal extends StartHighSpeedFTPTest {
    public SetHighSpeedDhcpSignal() {
        super(",udhcpc -i eth0");
    }
}
