/*
 * Reuses the set-WLAN code with ",ENABLE:0"; SetWlanSignal sends the same code with ENABLE:1.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 退出wifi功能模块：关闭设备的wlan
 */
public class ExitWifiModeSignal extends BaseSignal {
    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_SET_WLAN.getValue() + ",ENABLE:0";
    }
}
