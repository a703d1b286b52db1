/*
 * Holds one WAN configuration as strings and booleans with plain getters and setters. Nothing here
 * checks that the fields agree with each other, such as an address given while ipMode asks for
 * automatic addressing, or a VLAN id given while vlanEnable is false. The string fields read null
 * until set, the booleans read false. A caller builds one of these field by field and then passes
 * it on as a whole.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * One WAN configuration (CMD 17-20).
 */
public class WanConfigInfo {
    /**
     * This is the name of the WAN interface and is used as given, with no check here that it is
     * unique among configurations.
     */
    private String wanIfName;
    private String serviceType;
    private String routeModel;
    /**
     * ipMode and ipver are free text; no values are enumerated or checked in this class.
     */
    private String ipMode;
    private String ipver;
    /**
     * The address fields (ipaddress, mask, gate, dns, backDns) are text, with no format or subnet
     * check.
     */
    private String ipaddress;
    private String mask;
    private String gate;
    private String dns;
    private String backDns;
    /**
     * userName, password and serverName are kept whatever ipMode says; clearing them when they do
     * not apply is left to the caller.
     */
    private String userName;
    private String password;
    private String serverName;
    /**
     * This defaults to false, and vlanId and vlan8021p keep their values whether or not it is set.
     */
    private boolean vlanEnable;
    private String vlanId;
    /**
     * The priority value is text, so no range check happens here.
     */
    private String vlan8021p;
    /**
     * This is a primitive boolean and reads false until set.
     */
    private boolean nat;
    /**
     * The four port-binding flags are independent booleans, all false by default, so a new object
     * binds no port until a setter says otherwise.
     */
    private boolean bindPort1;
    private boolean bindPort2;
    private boolean bindPort3;
    private boolean bindPort4;

    public String getWanIfName() {
        return wanIfName;
    }

    public void setWanIfName(String wanIfName) {
        this.wanIfName = wanIfName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getRouteModel() {
        return routeModel;
    }

    public void setRouteModel(String routeModel) {
        this.routeModel = routeModel;
    }

    public String getIpMode() {
        return ipMode;
    }

    public void setIpMode(String ipMode) {
        this.ipMode = ipMode;
    }

    public String getIpver() {
        return ipver;
    }

    public void setIpver(String ipver) {
        this.ipver = ipver;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getBackDns() {
        return backDns;
    }

    public void setBackDns(String backDns) {
        this.backDns = backDns;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isVlanEnable() {
        return vlanEnable;
    }

    public void setVlanEnable(boolean vlanEnable) {
        this.vlanEnable = vlanEnable;
    }

    public String getVlanId() {
        return vlanId;
    }

    public void setVlanId(String vlanId) {
        this.vlanId = vlanId;
    }

    public String getVlan8021p() {
        return vlan8021p;
    }

    public void setVlan8021p(String vlan8021p) {
        this.vlan8021p = vlan8021p;
    }

    public boolean isNat() {
        return nat;
    }

    public void setNat(boolean nat) {
        this.nat = nat;
    }

    public boolean isBindPort1() {
        return bindPort1;
    }

    public void setBindPort1(boolean bindPort1) {
        this.bindPort1 = bindPort1;
    }

    public boolean isBindPort2() {
        return bindPort2;
    }

    public void setBindPort2(boolean bindPort2) {
        this.bindPort2 = bindPort2;
    }

    public boolean isBindPort3() {
        return bindPort3;
    }

    public void setBindPort3(boolean bindPort3) {
        this.bindPort3 = bindPort3;
    }

    public boolean isBindPort4() {
        return bindPort4;
    }

    public void setBindPort4(boolean bindPort4) {
        this.bindPort4 = bindPort4;
    }
}
