/*
 * Returns "CMD:" then the MSG_STOP_HTTP_SPEEDTEST value, the same text StopHttpSpeed returns, with
 * no line end.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 停止HTTP测速
 */
public class StopHttpSpeedTestSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_STOP_HTTP_SPEEDTEST.getValue();
    }
}
