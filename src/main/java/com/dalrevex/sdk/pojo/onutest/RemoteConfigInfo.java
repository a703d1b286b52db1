/*
 * Holds three remote-management status strings with plain getters and setters, and no checks or
 * defaults.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * Remote management state (CMD 10).
 */
public class RemoteConfigInfo {
    private String infoReport;
    /**
     * It is text, not an enum, so any value the device reports is accepted as is.
     */
    private String itmsConnectType;
    private String serviceConfigType;

    public String getInfoReport() {
        return infoReport;
    }

    public void setInfoReport(String infoReport) {
        this.infoReport = infoReport;
    }

    public String getItmsConnectType() {
        return itmsConnectType;
    }

    public void setItmsConnectType(String itmsConnectType) {
        this.itmsConnectType = itmsConnectType;
    }

    public String getServiceConfigType() {
        return serviceConfigType;
    }

    public void setServiceConfigType(String serviceConfigType) {
        this.serviceConfigType = serviceConfigType;
    }
}
