/*
 * Reads hardware addresses through java.net.NetworkInterface and formats them as colon-separated
 * uppercase hex pairs. The loop returns at the first interface named wlan0 and otherwise keeps the
 * first address it formats.
 */
package com.zz.testengine.util;

import java.net.NetworkInterface;
import java.util.Collections;

public class Util {

    /**
     * The phone's Wi-Fi MAC ("AA:BB:CC:DD:EE:FF"), or of the first interface that has one when
     * there is no wlan0; "02:00:00:00:00:00" when none can be read.
     */
    public static String getMac() {
        String fallback = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] bytes = nif.getHardwareAddress();
                // Interfaces with no hardware address, such as loopback, are skipped.
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) sb.append(':');
                    // & 0xff makes a byte above 0x7F print as two hex digits, e.g. (byte) 0xAB
                    // gives "AB", not a negative value.
                    sb.append(String.format("%02X", b & 0xff));
                }
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    return sb.toString();
                }
                if (fallback == null) {
                    fallback = sb.toString();
                }
            }
        } catch (Exception e) {
            // A failure ends the search, but an address already kept is still returned.
            e.printStackTrace();
        }
        return fallback != null ? fallback : "02:00:00:00:00:00";
    }
}
