/*
 * Holds one scan entry in public fields and builds entries from tokenised rows. getWifis maps each
 * row by column position, derives encryption from the security text through toEncryption, and
 * parses the last column as the level.
 */
package com.dalrevex.sdk.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One network from the device's Wi-Fi scan.
 */
public class WifiDTO {
    public String mac;
    public String ESSID;
    public String channel;
    public String Frequency;
    public String Protocol;
    public String bitRates;
    // as shown to the user
    public String security;
    // "NONE", "WPA_PSK", "WPA2_PSK" or "EAP"
    public String encryption = "NONE";
    // signal level in dBm
    public int dBm;

    /** True when the network needs a password or other authentication. */
    public boolean getEncryption() {
        // A null encryption counts as open, just like "NONE".
        return encryption != null && !"NONE".equals(encryption);
    }

    /**
     * Builds one WifiDTO per scan row. A row is
     * {mac, ESSID, channel, Frequency, Protocol, bitRates, security, dBm}; the last element is
     * always the level, missing middle columns stay null. Rows with fewer than 2 columns are
     * skipped.
     */
    public static List<WifiDTO> getWifis(ArrayList<String[]> rows) {
        List<WifiDTO> wifis = new ArrayList<>();
        if (rows == null) {
            return wifis;
        }
        for (String[] row : rows) {
            if (row == null || row.length < 2) {
                continue;
            }
            // For the row {mac, ESSID, "-60"}, last is 2, so mac and ESSID are set, channel
            // through security stay null, encryption is NONE and dBm is -60.
            int last = row.length - 1;
            WifiDTO dto = new WifiDTO();
            dto.mac = column(row, 0, last);
            dto.ESSID = column(row, 1, last);
            dto.channel = column(row, 2, last);
            dto.Frequency = column(row, 3, last);
            dto.Protocol = column(row, 4, last);
            dto.bitRates = column(row, 5, last);
            dto.security = column(row, 6, last);
            dto.encryption = toEncryption(dto.security);
            // Both a null and a non-numeric last column end with dBm -100.
            try {
                // a record without DBM has no level
                dto.dBm = row[last] == null ? -100 : Integer.parseInt(row[last].trim());
            } catch (NumberFormatException e) {
                dto.dBm = -100;
            }
            wifis.add(dto);
        }
        return wifis;
    }

    private static String column(String[] row, int index, int last) {
        // Indexes at or past last return null, because the last element is always the level.
        if (index >= last) {
            return null;
        }
        return row[index] == null ? null : row[index].trim();
    }

    /** Maps a security text (e.g. "WPA2-PSK", "WPA/WPA2 PSK", "802.1X", "OPEN") to the encryption code. */
    static String toEncryption(String security) {
        if (security == null) {
            return "NONE";
        }
        String s = security.toUpperCase();
        // Order matters: checking EAP first makes "WPA2-EAP" EAP, and checking WPA2 before WPA
        // makes "WPA/WPA2 PSK" WPA2_PSK.
        if (s.contains("EAP") || s.contains("802.1X")) {
            return "EAP";
        }
        if (s.contains("WPA2") || s.contains("RSN")) {
            return "WPA2_PSK";
        }
        if (s.contains("WPA")) {
            return "WPA_PSK";
        }
        return "NONE";
    }
}
