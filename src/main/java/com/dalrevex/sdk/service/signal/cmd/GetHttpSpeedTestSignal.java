/*
 * Appends ",WIFI:1" when isWifi is true and ",WIFI:0" otherwise; for example, new
 * GetHttpSpeedTestSignal(false) sends "CMD:<code>,WIFI:0".
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取HTTP测速结果；isWifi 表示测速走的是设备的wifi
 */
public class GetHttpSpeedTestSignal extends BaseSignal {
    private boolean isWifi;

    public GetHttpSpeedTestSignal(boolean isWifi) {
        this.isWifi = isWifi;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_HTTP_SPEEDTEST.getValue() + ",WIFI:" + (isWifi ? 1 : 0);
    }
}
