/*
 * Holds ITMS connection settings as five strings with plain getters and setters, and no check on
 * the URL form or on empty values.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * ITMS (ACS) settings (CMD 11/12).
 */
public class ItmsInfo {
    private String acsURL;
    private String acsUser;
    /**
     * The password stays as given in memory, and getAcsPwd returns it unchanged; the same holds
     * for connReqPwd.
     */
    private String acsPwd;
    private String connReqUser;
    private String connReqPwd;

    public String getAcsURL() {
        return acsURL;
    }

    public void setAcsURL(String acsURL) {
        this.acsURL = acsURL;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public String getAcsPwd() {
        return acsPwd;
    }

    public void setAcsPwd(String acsPwd) {
        this.acsPwd = acsPwd;
    }

    public String getConnReqUser() {
        return connReqUser;
    }

    public void setConnReqUser(String connReqUser) {
        this.connReqUser = connReqUser;
    }

    public String getConnReqPwd() {
        return connReqPwd;
    }

    public void setConnReqPwd(String connReqPwd) {
        this.connReqPwd = connReqPwd;
    }
}
