/*
 * Holds the ONU's LAN address and DHCP pool settings through plain accessor pairs, with no
 * validation between the fields.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * ONU LAN address and DHCP server settings (CMD 13).
 */
public class DhcpInfo {
    private String ipAddress;
    private String mask;
    /**
     * This is a primitive boolean, so it reads false until set, while the string fields read null.
     */
    private boolean dhcpEnable;
    /**
     * The pool bounds are plain text, with no check that start comes before end or that both lie
     * in the subnet of mask.
     */
    private String dhcpStartIp;
    private String dhcpEndIp;
    /**
     * This is kept apart from mask, and neither setter copies into the other.
     */
    private String dhcpMask;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean isDhcpEnable() {
        return dhcpEnable;
    }

    public void setDhcpEnable(boolean dhcpEnable) {
        this.dhcpEnable = dhcpEnable;
    }

    public String getDhcpStartIp() {
        return dhcpStartIp;
    }

    public void setDhcpStartIp(String dhcpStartIp) {
        this.dhcpStartIp = dhcpStartIp;
    }

    public String getDhcpEndIp() {
        return dhcpEndIp;
    }

    public void setDhcpEndIp(String dhcpEndIp) {
        this.dhcpEndIp = dhcpEndIp;
    }

    public String getDhcpMask() {
        return dhcpMask;
    }

    public void setDhcpMask(String dhcpMask) {
        this.dhcpMask = dhcpMask;
    }
}
