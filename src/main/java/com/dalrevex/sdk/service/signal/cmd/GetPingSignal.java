/*
 * Asks for the ping result as "CMD:" followed by the MSG_PING_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取ping结果
 */
public class GetPingSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_PING_GET.getValue();
    }
}
