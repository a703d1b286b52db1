/*
 * Wraps one LLID row as a single free-form string, which is null until set.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * One EPON LLID row.
 */
public class LLidInfo {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
