/*
 * Reads the current work mode with "CMD:" followed by the MSG_SWITCH_MODE_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获得工作模式
 */
public class GetSwitchModeTypeSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_SWITCH_MODE_GET.getValue();
    }
}
