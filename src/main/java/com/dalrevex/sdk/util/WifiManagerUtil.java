/*
 * Wraps the system WifiManager, fetched once from the application context when getInstance first
 * runs. getInfo turns getWifiInfo into display text, getScanResults pairs a scan request with the
 * latest list, and connectWifi removes saved networks of the same name, adds the new one and
 * switches to it.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's own Wi-Fi: scan results, the current connection and connecting to a network.
 */
public class WifiManagerUtil {
    // security types for connectWifi
    public static final int SECURITY_NONE = 0;
    /**
     * connectWifi treats every type other than SECURITY_WPA as open.
     */
    public static final int SECURITY_WPA = 1;

    private static WifiManagerUtil wifiManagerUtil;
    private WifiManager wifiManager;

    private WifiManagerUtil() {
        wifiManager = (WifiManager) Utils.getApp().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiManagerUtil getInstance() {
        if (wifiManagerUtil == null) {
            wifiManagerUtil = new WifiManagerUtil();
        }
        return wifiManagerUtil;
    }

    /**
     * The current connection; its SSID is quoted, e.g. "\"Office\"".
     */
    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The latest scan results, and a new scan is asked for so the next call sees fresh ones.
     * Never null.
     */
    public List<ScanResult> getScanResults() {
        // startScan only requests a scan that finishes later, so the list returned now comes from
        // an earlier scan.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * The current connection as HTML lines (SSID, IP address, signal and link speed), or "" when
     * not connected.
     */
    public String getInfo() {
        WifiInfo info = getWifiInfo();
        // getNetworkId is -1 when the phone is not connected to any network.
        if (info == null || info.getNetworkId() == -1) {
            return "";
        }
        int ip = info.getIpAddress();
        // The int holds the address lowest byte first, so it is read from the low end: bytes 10,
        // 0, 0, 7 from low to high print as 10.0.0.7.
        String ipText = String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        // Quotes around the SSID are stripped for display.
        return "当前连接的WiFi：" + info.getSSID().replace("\"", "")
                + "<br />IP地址：" + ipText
                + "<br />信号强度：" + info.getRssi() + " dBm"
                + "<br />连接速度：" + info.getLinkSpeed() + " Mbps";
    }

    /**
     * Connects to ssid, an open network for SECURITY_NONE or a WPA/WPA2 personal one with password
     * for SECURITY_WPA. A stored config of the same name is replaced.
     */
    public void connectWifi(String ssid, String password, int type) {
        // Saved configurations keep SSIDs in quotes, so both the match below and the new entry use
        // the quoted form.
        String quoted = "\"" + ssid + "\"";
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            // Every saved entry with this name is removed, so an old password or security type
            // cannot be used in place of the new one.
            for (WifiConfiguration existing : configs) {
                if (quoted.equals(existing.SSID)) {
                    wifiManager.removeNetwork(existing.networkId);
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted;
        if (type == SECURITY_WPA) {
            // The passphrase is quoted because WifiConfiguration reads a quoted preSharedKey as
            // ASCII text.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // -1 means the system refused the configuration; the old entries are already removed at
        // this point and nothing else is changed.
        if (networkId == -1) {
            LogcatUtil.e("添加WiFi配置失败：" + ssid);
            return;
        }
        wifiManager.disconnect();
        // enableNetwork with true disables the other saved networks, so the reconnect that follows
        // can only pick this one.
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}
