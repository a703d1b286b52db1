/*
 * Builds "CMD:<code>,TYPE:<type>", where type is normally one of the three constants below and is
 * sent as given.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取设备wlan信息：TYPE_SCAN扫描周边WiFi，TYPE_STATUS当前连接的WiFi，TYPE_CONFIG当前连接的IP配置
 */
public class GetWlanSignal extends BaseSignal {
    /**
     * The text of each constant is what follows ",TYPE:"; for example, TYPE_SCAN gives
     * ",TYPE:SCAN".
     */
    public static final String TYPE_SCAN = "SCAN";
    public static final String TYPE_STATUS = "STATUS";
    public static final String TYPE_CONFIG = "CONFIG";

    private String type;

    public GetWlanSignal(String type) {
        this.type = type;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_WLAN.getValue() + ",TYPE:" + type;
    }
}
