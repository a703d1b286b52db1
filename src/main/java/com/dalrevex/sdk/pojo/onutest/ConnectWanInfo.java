/*
 * Holds the status of one WAN connection as ten strings, each behind a plain getter and setter
 * with no check, conversion or default, so any field never set reads null. WanInfo keeps a list of
 * these, one per connection, and callers fill each one field by field before handing the list on.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * Status of one WAN connection, as shown in the WAN status lists.
 */
public class ConnectWanInfo {
    private String desc;
    private String connStatus;
    private String ipModel;
    private String ipaddress;
    /**
     * This is a single string, so any list of several servers has to be packed into it by whoever
     * sets it.
     */
    private String dns;
    /**
     * The VLAN id is kept as text, so no numeric range check happens here; WanConfigInfo also
     * stores its VLAN id as a string.
     */
    private String vlanId;
    private String routeModel;
    /**
     * This is set apart from routeModel, and nothing here keeps the two in step or compares them.
     */
    private String realRouteModel;
    private String pppoeStatus;
    private String voipStatus;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getConnStatus() {
        return connStatus;
    }

    public void setConnStatus(String connStatus) {
        this.connStatus = connStatus;
    }

    public String getIpModel() {
        return ipModel;
    }

    public void setIpModel(String ipModel) {
        this.ipModel = ipModel;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getVlanId() {
        return vlanId;
    }

    public void setVlanId(String vlanId) {
        this.vlanId = vlanId;
    }

    public String getRouteModel() {
        return routeModel;
    }

    public void setRouteModel(String routeModel) {
        this.routeModel = routeModel;
    }

    public String getRealRouteModel() {
        return realRouteModel;
    }

    public void setRealRouteModel(String realRouteModel) {
        this.realRouteModel = realRouteModel;
    }

    public String getPppoeStatus() {
        return pppoeStatus;
    }

    public void setPppoeStatus(String pppoeStatus) {
        this.pppoeStatus = pppoeStatus;
    }

    public String getVoipStatus() {
        return voipStatus;
    }

    public void setVoipStatus(String voipStatus) {
        this.voipStatus = voipStatus;
    }
}
