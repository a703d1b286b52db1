/*
 * Holds one config string, given to the constructor, in a public field.
 */
package com.dalrevex.sdk.pojo;

/**
 * A Wi-Fi connection config line as kept by the device.
 */
public class WifiConfigDTO {
    public String config;

    public WifiConfigDTO(String config) {
        this.config = config;
    }
}
