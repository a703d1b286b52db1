/*
 * A plain holder for one speed test result. It keeps an id, average and peak speeds, their
 * up-prefixed counterparts, and the terminal compliance result. All values are strings with get
 * and set pairs and no checks, so any field never set stays null.
 */
package com.zz.testengine.module.shanghai.bean;

public class SpeedTestBean {
    private String id;
    private String avgSpeed;
    private String peakSpeed;
    private String upAvgSpeed;
    private String upPeakSpeed;
    // 终端测试结果
    private String isCompliance;

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getPeakSpeed() {

        return peakSpeed;
    }

    public void setPeakSpeed(String peakSpeed) {
        this.peakSpeed = peakSpeed;
    }

    public String getUpAvgSpeed() {
        return upAvgSpeed;
    }

    public void setUpAvgSpeed(String upAvgSpeed) {
        this.upAvgSpeed = upAvgSpeed;
    }

    public String getUpPeakSpeed() {
        return upPeakSpeed;
    }

    public void setUpPeakSpeed(String upPeakSpeed) {
        this.upPeakSpeed = upPeakSpeed;
    }

    public String getIsCompliance() {
        return isCompliance;
    }

    public void setIsCompliance(String isCompliance) {
        this.isCompliance = isCompliance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
