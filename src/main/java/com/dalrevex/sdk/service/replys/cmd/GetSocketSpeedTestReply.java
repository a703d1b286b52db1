/*
 * Keeps a command reply's raw text with its newlines removed, exposed through getData; null or
 * empty input leaves data null.
 */
package com.dalrevex.sdk.service.replys.cmd;

import android.text.TextUtils;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

public class GetSocketSpeedTestReply extends CMDReplyBase {
    private String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        if (!TextUtils.isEmpty(sourceData)) {
            this.data = sourceData.replace("\n", "");
        }
    }

    public String getData() {
        return data;
    }
}
