package com.zz.testengine.module.phonewifi.wifilist.phonewifi;

import android.net.wifi.ScanResult;

import com.zz.testengine.R;

public class WifiDTO {
    private String SECURITY_WEP = "WEP";
    private String SECURITY_WPA = "WPA";
    private String SECURITY_PSK = "PSK";
    private String SECURITY_EAP = "EAP";
    private String SECURITY_NONE = "NONE";

    public ScanResult scanResult;
    //加密类型
    public String encryption;
    //ssid
    public String ssid;
    public boolean isEncryption;
    /** ip地址 */
    public String ipAddress;
    //ssid是否已连接
    public boolean isConnect;
    //wifi图标
    private int iconWifiLevel;

    public WifiDTO(ScanResult result) {
        this.scanResult = result;
        this.encryption = getSecurity();
        this.iconWifiLevel = getIcon();
        ssid = result.SSID.replace("\"","");
    }

    public int getIcon() {
        if (this.scanResult.level < 0 && this.scanResult.level > -55) {
            return getEncryption() ? R.drawable.icon_wifi_encryption_strength4 : R.drawable.icon_wifi_no_encryption_strength4;
        } else if (this.scanResult.level > -70) {
            return getEncryption() ? R.drawable.icon_wifi_encryption_strength3 : R.drawable.icon_wifi_no_encryption_strength3;
        } else if (this.scanResult.level > -85) {
            return getEncryption() ? R.drawable.icon_wifi_encryption_strength2 : R.drawable.icon_wifi_no_encryption_strength2;
        } else {
            return getEncryption() ? R.drawable.icon_wifi_encryption_strength1 : R.drawable.icon_wifi_no_encryption_strength1;
        }
    }

    /**
     * @return true表示为有密码，false表示为无密码
     */
    public boolean getEncryption() {
        return !this.encryption.equals(SECURITY_NONE);
    }

    /**
     * 判断wifi的加密类型
     */
    public String getSecurity() {
        if (this.scanResult.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        } else if (this.scanResult.capabilities.contains("PSK") || this.scanResult.capabilities.contains("SAE")) {
            if (this.scanResult.capabilities.contains("WPA2")) {
                return "WPA2_PSK";
            } else if(this.scanResult.capabilities.contains("WPA")) {
                return "WPA_PSK";
            } else {
                return SECURITY_PSK;
            }
        } else if (this.scanResult.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (this.scanResult.capabilities.contains("WPA")) {
            return SECURITY_WPA;
        } else {
            return SECURITY_NONE;
        }
    }

    public int getChannelByFrequency() {
        int channel = -1;
        switch (scanResult.frequency) {
            case 2412: // 2.4GHz band
                channel = 1;
                break;
            case 2417: // 2.4GHz band
                channel = 2;
                break;
            case 2422: // 2.4GHz band
                channel = 3;
                break;
            case 2427: // 2.4GHz band
                channel = 4;
                break;
            case 2432: // 2.4GHz band
                channel = 5;
                break;
            case 2437: // 2.4GHz band
                channel = 6;
                break;
            case 2442: // 2.4GHz band
                channel = 7;
                break;
            case 2447: // 2.4GHz band
                channel = 8;
                break;
            case 2452: // 2.4GHz band
                channel = 9;
                break;
            case 2457: // 2.4GHz band
                channel = 10;
                break;
            case 2462: // 2.4GHz band
                channel = 11;
                break;
            case 2467: // 2.4GHz band
                channel = 12;
                break;
            case 2472: // 2.4GHz band
                channel = 13;
                break;
            case 2484: // 2.4GHz band
                channel = 14;
                break;
            case 5745:
                channel = 149;
                break;
            case 5765:
                channel = 153;
                break;
            case 5785:
                channel = 157;
                break;
            case 5805:
                channel = 161;
                break;
            case 5825:
                channel = 165;
                break;
            default: // other 5GHz band channels
                if (scanResult.frequency > 5000 && scanResult.frequency < 5900) channel = (scanResult.frequency - 5000) / 5;
        }
        return channel;
    }

}
