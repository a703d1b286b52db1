/*
 * Reads the average and current speed values out of a command reply after removing its newlines,
 * using CommonUtil.getValue with the AVERAGESPEED and CURRENTSPEED keys.
 */
package com.dalrevex.sdk.service.replys.cmd;

import android.text.TextUtils;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

public class GetHttpSpeedTestReply extends CMDReplyBase {

    private String data;
    private String averageSpeed;
    private String currentSpeed;

    public String getAverageSpeed() {
        // A missing or empty average comes back as "-1", including when initData got null or empty
        // input.
        if (TextUtils.isEmpty(averageSpeed)) {
            return "-1";
        }
        return averageSpeed;
    }

    public String getCurrentSpeed() {
        return currentSpeed;
    }

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        if (!TextUtils.isEmpty(sourceData)) {
            this.data = sourceData.replace("\n", "");
            averageSpeed = CommonUtil.getValue("AVERAGESPEED", data);
            currentSpeed = CommonUtil.getValue("CURRENTSPEED", data);
        }
    }
}
