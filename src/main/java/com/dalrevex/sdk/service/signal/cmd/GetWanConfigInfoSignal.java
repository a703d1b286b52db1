/*
 * Reads the WAN configuration list with "CMD:" followed by the MSG_WAN_INFO_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取WAN配置信息
 */
public class GetWanConfigInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_WAN_INFO_GET.getValue();
    }
}
