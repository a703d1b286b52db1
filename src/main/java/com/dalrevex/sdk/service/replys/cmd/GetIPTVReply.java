/*
 * Keeps the IPTV poll reply as trimmed text with no parsing; data is null for a null source and
 * otherwise holds the reply whatever its INFO.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to GetIPTVSignal: "CMD:49,INFO:0," then the 19 "label: value" fields from dataValid
 * to tsPacketCount, comma-separated, on one or more lines.
 */
public class GetIPTVReply extends CMDReplyBase {
    private String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // The whole reply; callers drop everything before "dataValid".
        data = sourceData == null ? null : sourceData.trim();
    }

    public String getData() {
        return data;
    }
}
