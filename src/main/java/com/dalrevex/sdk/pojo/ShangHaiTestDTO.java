/*
 * Public-field holder: the four speed texts start null, while isCompliance and
 * Auth_lineman_configTestDesc start empty.
 */
package com.dalrevex.sdk.pojo;

/**
 * Result of a Shanghai speed test, filled from the hxbox output (speeds in kbps).
 */
public class ShangHaiTestDTO {
    public String avgSpeed;
    public String peakSpeed;
    public String upAvgSpeed;
    public String upPeakSpeed;
    // "1" = compliant
    public String isCompliance = "";
    // failure description from the platform
    public String Auth_lineman_configTestDesc = "";
}
