/*
 * Holds PON link state, optical readings, FEC settings and traffic counters, every one as a string
 * with a plain getter and setter. No field is parsed, converted or checked here, so units, number
 * formats and flag spellings stay exactly as whoever filled the object wrote them. Any field never
 * set reads null. Callers that need numbers or booleans must parse the text themselves and decide
 * what to do with null, empty or malformed values.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * PON link state, optics and counters (CMD 9).
 */
public class XPonInfo {
    /**
     * The connection type and LOID status are free text, not enums, so unexpected values pass
     * through.
     */
    private String connectType;
    private String loidStatus;
    private String macAddress;
    /**
     * The alarm text is kept whole, with any list of alarms left in whatever form it was given.
     */
    private String alarmInfo;
    /**
     * The optical power readings are text, so a sign, decimals or a unit suffix are kept as given.
     */
    private String receiveDbm;
    private String senddBm;
    /**
     * Temperature, eleV and eleA are plain strings, with no unit added or removed here.
     */
    private String temperature;
    private String eleV;
    private String eleA;
    private String opticalSignal;
    /**
     * The FEC and encryption fields are text rather than booleans, so callers compare their
     * content, and null means never set.
     */
    private String encryptEnable;
    private String upFecEnable;
    private String downFecEnable;
    private String fecAbility;
    private String fecMode;
    /**
     * The traffic counters are strings, so large values cannot overflow here; a caller parsing
     * them must choose a numeric type wide enough for them.
     */
    private String byteReceived;
    private String byteDropped;
    private String packetsReceived;
    private String packetsDropped;
    private String byteSend;
    private String byteSendDropped;
    private String packetSend;
    private String packetSendDropped;
    /**
     * The error counters follow the same rule and are text until a caller parses them.
     */
    private String crcErrors;
    private String fcsErrors;

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getLoidStatus() {
        return loidStatus;
    }

    public void setLoidStatus(String loidStatus) {
        this.loidStatus = loidStatus;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(String alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public String getReceiveDbm() {
        return receiveDbm;
    }

    public void setReceiveDbm(String receiveDbm) {
        this.receiveDbm = receiveDbm;
    }

    public String getSenddBm() {
        return senddBm;
    }

    public void setSenddBm(String senddBm) {
        this.senddBm = senddBm;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getEleV() {
        return eleV;
    }

    public void setEleV(String eleV) {
        this.eleV = eleV;
    }

    public String getEleA() {
        return eleA;
    }

    public void setEleA(String eleA) {
        this.eleA = eleA;
    }

    public String getOpticalSignal() {
        return opticalSignal;
    }

    public void setOpticalSignal(String opticalSignal) {
        this.opticalSignal = opticalSignal;
    }

    public String getEncryptEnable() {
        return encryptEnable;
    }

    public void setEncryptEnable(String encryptEnable) {
        this.encryptEnable = encryptEnable;
    }

    public String getUpFecEnable() {
        return upFecEnable;
    }

    public void setUpFecEnable(String upFecEnable) {
        this.upFecEnable = upFecEnable;
    }

    public String getDownFecEnable() {
        return downFecEnable;
    }

    public void setDownFecEnable(String downFecEnable) {
        this.downFecEnable = downFecEnable;
    }

    public String getFecAbility() {
        return fecAbility;
    }

    public void setFecAbility(String fecAbility) {
        this.fecAbility = fecAbility;
    }

    public String getFecMode() {
        return fecMode;
    }

    public void setFecMode(String fecMode) {
        this.fecMode = fecMode;
    }

    public String getByteReceived() {
        return byteReceived;
    }

    public void setByteReceived(String byteReceived) {
        this.byteReceived = byteReceived;
    }

    public String getByteDropped() {
        return byteDropped;
    }

    public void setByteDropped(String byteDropped) {
        this.byteDropped = byteDropped;
    }

    public String getPacketsReceived() {
        return packetsReceived;
    }

    public void setPacketsReceived(String packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public String getPacketsDropped() {
        return packetsDropped;
    }

    public void setPacketsDropped(String packetsDropped) {
        this.packetsDropped = packetsDropped;
    }

    public String getByteSend() {
        return byteSend;
    }

    public void setByteSend(String byteSend) {
        this.byteSend = byteSend;
    }

    public String getByteSendDropped() {
        return byteSendDropped;
    }

    public void setByteSendDropped(String byteSendDropped) {
        this.byteSendDropped = byteSendDropped;
    }

    public String getPacketSend() {
        return packetSend;
    }

    public void setPacketSend(String packetSend) {
        this.packetSend = packetSend;
    }

    public String getPacketSendDropped() {
        return packetSendDropped;
    }

    public void setPacketSendDropped(String packetSendDropped) {
        this.packetSendDropped = packetSendDropped;
    }

    public String getCrcErrors() {
        return crcErrors;
    }

    public void setCrcErrors(String crcErrors) {
        this.crcErrors = crcErrors;
    }

    public String getFcsErrors() {
        return fcsErrors;
    }

    public void setFcsErrors(String fcsErrors) {
        this.fcsErrors = fcsErrors;
    }
}
