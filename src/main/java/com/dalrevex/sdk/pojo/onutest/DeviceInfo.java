/*
 * Holds five identity strings for one ONU, each set and read through a plain accessor pair with no
 * validation. Any field that was never set reads null.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * ONU device identity (CMD 8).
 */
public class DeviceInfo {
    /**
     * It is kept as a string, so its exact text form, including leading zeros, passes through
     * unchanged.
     */
    private String manufacturerOUI;
    private String productClass;
    private String hardwareVersion;
    private String softwareVersion;
    /**
     * This is set independently of softwareVersion; nothing ties the two together or fills one
     * from the other.
     */
    private String additionalsoftwareVersion;

    public String getManufacturerOUI() {
        return manufacturerOUI;
    }

    public void setManufacturerOUI(String manufacturerOUI) {
        this.manufacturerOUI = manufacturerOUI;
    }

    public String getProductClass() {
        return productClass;
    }

    public void setProductClass(String productClass) {
        this.productClass = productClass;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getAdditionalsoftwareVersion() {
        return additionalsoftwareVersion;
    }

    public void setAdditionalsoftwareVersion(String additionalsoftwareVersion) {
        this.additionalsoftwareVersion = additionalsoftwareVersion;
    }
}
