/*
 * Returns a fixed device command: "CMD:" then the MSG_STOP_FTP_SPEEDTEST value, with no line end
 * added here.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 停止FTP测速
 */
public class StopFtpSpeedTestSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_STOP_FTP_SPEEDTEST.getValue();
    }
}
