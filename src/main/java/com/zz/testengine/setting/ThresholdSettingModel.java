/*
 * A plain holder for JSON mapping: lower and upper bound the pass range named by type.
 */
package com.zz.testengine.setting;

/**
 * One pass range of the ONU test, saved as part of the JSON list under the "ThresholdSetting"
 * preference. type is "ONU,ONU", "ONU,SPL", "OLT,ONU" or "OLT,SPL".
 */
public class ThresholdSettingModel {
    public String type;
    public float lower;
    public float upper;
}
