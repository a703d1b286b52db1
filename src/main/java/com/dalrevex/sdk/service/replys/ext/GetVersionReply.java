/*
 * Keeps the board's kernel version line as trimmed text in the public field version; a null source
 * leaves it null.
 */
package com.dalrevex.sdk.service.replys.ext;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to GetVersionSignal ("cat /proc/version" on the board): the "Linux version ..." line.
 */
public class GetVersionReply extends CMDReplyBase {
    public String version;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        version = sourceData == null ? null : sourceData.trim();
    }
}
