/*
 * Keeps the raw chunk in data and scans it line by line, so currentSpeed ends up as the last Mbps
 * figure found.
 */
package com.dalrevex.sdk.service.replys;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Progress lines of the board's http-bin test, such as "current speed: 93.5 Mbps".
 */
public class HighSpeedResultReply extends CMDReplyBase {
    private static final Pattern SPEED = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*Mbps");

    public String data;
    /**
     * The last speed in data, as "93.5 Mbps"; null when there is none.
     */
    public String currentSpeed;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        data = sourceData;
        if (sourceData == null) {
            return;
        }
        for (String line : sourceData.split("\n")) {
            // A line naming the current speed is read from that word on.
            int from = line.toLowerCase().indexOf("current");
            // For example, "avg 80 Mbps, current 93.5 Mbps" is searched from "current", giving
            // "93.5 Mbps". A line without that word is searched whole, and later lines overwrite
            // earlier ones.
            Matcher matcher = SPEED.matcher(from < 0 ? line : line.substring(from));
            if (matcher.find()) {
                currentSpeed = matcher.group(1) + " Mbps";
            }
        }
    }
}
