/*
 * Returns a fixed device command: "CMD:" then the MSG_STOP_IPTV value, with no line end added
 * here.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 结束组播iptv测试
 */
public class StopNormalSpeedIPTVSpeedTestSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_STOP_IPTV.getValue();
    }
}
