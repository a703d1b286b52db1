/*
 * Holds one speed-test account report and turns it into a query-string fragment for upload.
 * Setters fill the fields, and getUrl encodes account, city, downstream bandwidth, local IP,
 * average speed and the per-second speeds as "&name=value" pairs; serverIpDown and bandwidthUp are
 * stored but not included in that fragment.
 */
package com.zz.testengine.module.gzzhuangwei.vo;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 上报账户信息
 */
public class AccountVo {
    /**
     * 本次平均速度
     */
    private String avgSpeed;
    /**
     * 每秒速度（15个）
     */
    private List<String> speeds = new ArrayList<>();

    private String account;
    private String city;
    private String localIp;
    private String serverIpDown;
    private String bandwidthDown;
    private String bandwidthUp;
    /**
     * Formats each per-second speed with one decimal and at least one integer digit. For example,
     * "12.34" becomes "12.3" and ".5" becomes "0.5".
     */
    private DecimalFormat df1 = new DecimalFormat("##0.0");

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public List<String> getSpeeds() {
        return speeds;
    }

    public void setSpeeds(List<String> speeds) {
        this.speeds = speeds;
    }

    public String getBandwidthDown() {
        return bandwidthDown;
    }

    public void setBandwidthDown(String bandwidthDown) {
        this.bandwidthDown = bandwidthDown;
    }

    public String getBandwidthUp() {
        return bandwidthUp;
    }

    public void setBandwidthUp(String bandwidthUp) {
        this.bandwidthUp = bandwidthUp;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getServerIpDown() {
        return serverIpDown;
    }

    public void setServerIpDown(String serverIpDown) {
        this.serverIpDown = serverIpDown;
    }

    /**
     * The result begins with "&", so the caller appends it to a URL that already has its other
     * parameters. Null fields are sent as empty values.
     */
    public String getUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("&account=").append(URLEncoder.encode(getAccount() != null ? getAccount() : ""));
        urlBuilder.append("&city=").append(URLEncoder.encode(getCity() != null ? getCity() : ""));
        urlBuilder.append("&bandwidth=").append(URLEncoder.encode(getBandwidthDown() != null ? getBandwidthDown() : ""));
        urlBuilder.append("&IP=").append(URLEncoder.encode(getLocalIp() != null ? getLocalIp() : ""));
        urlBuilder.append("&downloadSpeed=").append(URLEncoder.encode(getAvgSpeed() != null ? getAvgSpeed() : ""));
        StringBuilder logBuilder = null;
        // Reads exactly the first 15 entries. A list with fewer entries throws
        // IndexOutOfBoundsException, a non-numeric entry throws NumberFormatException, and any
        // entries beyond 15 are ignored.
        for (int j = 0; j < 15; j++) {
            String speed = df1.format(Double.valueOf(speeds.get(j)));
            if (null == logBuilder) {
                logBuilder = new StringBuilder();
                logBuilder.append(speed);
            } else {
                logBuilder.append("|").append(speed);
            }
        }
        // The speeds are joined with "|", for example "12.3|11.8|…", and the whole joined string
        // is URL-encoded as one value, so the separators become "%7C".
        urlBuilder.append("&logs=").append(URLEncoder.encode(logBuilder.toString()));
        return urlBuilder.toString();
    }
}
