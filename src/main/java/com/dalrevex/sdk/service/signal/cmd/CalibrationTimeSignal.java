/*
 * Builds "CMD:<code>,DATE:<ymd>,TIME:<hms>" from the two texts without checking them, so their
 * format is up to the caller.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 同步时间，日期和时间都按调用方给出的文本原样发送
 */
public class CalibrationTimeSignal extends BaseSignal {
    private String ymd;
    private String hms;

    public CalibrationTimeSignal(String ymd, String hms) {
        this.ymd = ymd;
        this.hms = hms;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_SET_TIME.getValue() + ",DATE:" + ymd + ",TIME:" + hms;
    }
}
