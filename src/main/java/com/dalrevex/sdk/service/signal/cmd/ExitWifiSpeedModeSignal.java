/*
 * Sends only the stop code of the HTTP speed test, with nothing appended.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 退出wifi测速界面：停止HTTP测速
 */
public class ExitWifiSpeedModeSignal extends BaseSignal {
    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_STOP_HTTP_SPEEDTEST.getValue();
    }
}
