/*
 * Asks for the FTP speed-test result as "CMD:" followed by the MSG_GET_FTP_SPEEDTEST value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取FTP测速结果
 */
public class GetFtpSpeedTestSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_GET_FTP_SPEEDTEST.getValue();
    }
}
