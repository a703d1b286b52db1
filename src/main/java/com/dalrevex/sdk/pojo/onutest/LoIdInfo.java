/*
 * Holds the LOID and serial-number credentials plus a MAC as plain strings with accessor pairs,
 * and no checks.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * LOID / password authentication settings (CMD 15/16).
 */
public class LoIdInfo {
    private String loId;
    /**
     * This is stored and returned unchanged, like snPwd, with no encoding applied here.
     */
    private String password;
    private String onuSn;
    private String snPwd;
    /**
     * The MAC is text in whatever format the setter was given.
     */
    private String mac;

    public String getLoId() {
        return loId;
    }

    public void setLoId(String loId) {
        this.loId = loId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOnuSn() {
        return onuSn;
    }

    public void setOnuSn(String onuSn) {
        this.onuSn = onuSn;
    }

    public String getSnPwd() {
        return snPwd;
    }

    public void setSnPwd(String snPwd) {
        this.snPwd = snPwd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
