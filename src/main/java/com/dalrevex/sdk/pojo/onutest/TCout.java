/*
 * Holds one T-CONT row as three strings with plain accessor pairs.
 */
package com.dalrevex.sdk.pojo.onutest;

/**
 * One GPON T-CONT row.
 */
public class TCout {
    private String tcont;
    private String allocid;
    /**
     * valid is text, not a boolean, so callers compare its content themselves.
     */
    private String valid;

    public String getTcont() {
        return tcont;
    }

    public void setTcont(String tcont) {
        this.tcont = tcont;
    }

    public String getAllocid() {
        return allocid;
    }

    public void setAllocid(String allocid) {
        this.allocid = allocid;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }
}
