/*
 * Holds integer statistics for one IPTV test as plain fields that callers write through setters
 * and read back through getters. Nothing here computes a minimum, average or maximum, so whoever
 * fills the object owns that arithmetic and the order of updates.
 */
package com.dalrevex.sdk.pojo.iptv;

/**
 * Running statistics over the IPTV samples of one test: MDI-DF (min/avg/max), TS bandwidth
 * (min/avg/max), total TS packets lost and total TS packets.
 */
public class CountPOJO {
    private int minDF;
    private int avgDF;
    private int maxDF;
    private int minTS;
    private int avgTS;
    private int maxTS;
    private int TSTotalLost;
    /**
     * This is the only field with no accessor pair; it is public, read and written directly, and
     * reads 0 until set, like the others.
     */
    public int tsTotalPackageCount;

    public int getMinDF() {
        return minDF;
    }

    public void setMinDF(int minDF) {
        this.minDF = minDF;
    }

    public int getAvgDF() {
        return avgDF;
    }

    public void setAvgDF(int avgDF) {
        this.avgDF = avgDF;
    }

    public int getMaxDF() {
        return maxDF;
    }

    public void setMaxDF(int maxDF) {
        this.maxDF = maxDF;
    }

    public int getMinTS() {
        return minTS;
    }

    public void setMinTS(int minTS) {
        this.minTS = minTS;
    }

    public int getAvgTS() {
        return avgTS;
    }

    public void setAvgTS(int avgTS) {
        this.avgTS = avgTS;
    }

    public int getMaxTS() {
        return maxTS;
    }

    public void setMaxTS(int maxTS) {
        this.maxTS = maxTS;
    }

    public int getTSTotalLost() {
        return TSTotalLost;
    }

    public void setTSTotalLost(int TSTotalLost) {
        this.TSTotalLost = TSTotalLost;
    }
}
