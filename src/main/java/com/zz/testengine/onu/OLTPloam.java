/*
 * Plain data holder for one PON identifier, kept both as text and in hex form, with a class type
 * and a transmit power; the public fields are also reachable through getter and setter pairs that
 * do no checking or conversion.
 */
package com.zz.testengine.onu;

public class OLTPloam {
    public String ponId;
    public String ponIdHex;
    public int classicType;
    public float txPower;

    public String getPonId() {
        return ponId;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    public String getPonIdHex() {
        return ponIdHex;
    }

    public void setPonIdHex(String ponIdHex) {
        this.ponIdHex = ponIdHex;
    }

    public int getClassicType() {
        return classicType;
    }

    public void setClassicType(int classicType) {
        this.classicType = classicType;
    }

    public float getTxPower() {
        return txPower;
    }

    public void setTxPower(float txPower) {
        this.txPower = txPower;
    }
}
