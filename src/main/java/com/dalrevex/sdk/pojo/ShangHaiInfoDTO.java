/*
 * Public-field holder; type and worksheetnum start as "0" and empty, the other three as null.
 */
package com.dalrevex.sdk.pojo;

/**
 * Parameters of one Shanghai speed test (hxbox -n/-p/-u/-t/-s).
 */
public class ShangHaiInfoDTO {
    public String name;
    public String password;
    public String userid;
    // "0" new install, "1" fault ticket
    public String type = "0";
    // P6 work order or fault ticket number; may be empty
    public String worksheetnum = "";
}
