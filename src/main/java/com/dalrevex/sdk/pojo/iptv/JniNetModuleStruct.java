/*
 * Carries one sample as public fields with no methods. Native code can write them straight in, and
 * Java code reads them afterwards.
 */
package com.dalrevex.sdk.pojo.iptv;

/**
 * One IPTV analysis sample. The native library iptvtest fills these public fields by name, so
 * names and types must not change.
 */
public class JniNetModuleStruct {
    /**
     * This is an int flag whose meaning comes from the native writer and is not decided here.
     */
    public int dataValid;
    public int rtpPacketLost;
    public int rtpPacketJitter;
    public int tsPacketLost;
    public int mdidf;
    public int tsPacketPcrInterval;
    public int tsPacketPcrJitter;
    public int bps_perSecond;
    /**
     * The addressing and header fields are strings, so the native side must supply text, not
     * numbers.
     */
    public String destMac;
    public String sourceMac;
    public String IPTos;
    public String IPTTl;
    public String sourceIP;
    public String destIP;
    public String sourcePort;
    public String destPort;
    public String rtp_pt;
    public String packetFormat;
    public int tsPacketCount;
    public int TsSyncLoss;
    public int SyncByteError;
    public int PatError;
    public int PtsError;
}
