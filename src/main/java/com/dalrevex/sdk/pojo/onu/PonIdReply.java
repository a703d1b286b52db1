/*
 * Plain data holder with public fields and no logic; callers fill and read them directly.
 */
package com.dalrevex.sdk.pojo.onu;

public class PonIdReply {

    public String ponId;
    public String ponIdHex;
    public int oltType;
    public int txPower;
    public int classicType;

}
