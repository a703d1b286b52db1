/*
 * Returns a fixed device command: "CMD:" then the MSG_IFCONFIG value, with no line end added here.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 开始ifconfig
 */
public class StartIfConfigSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_IFCONFIG.getValue();
    }
}
