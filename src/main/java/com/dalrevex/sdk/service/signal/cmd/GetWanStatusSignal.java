/*
 * Reads the WAN connection state with "CMD:" followed by the MSG_WAN_STATUS_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取WAN连接状态
 */
public class GetWanStatusSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_WAN_STATUS_GET.getValue();
    }
}
