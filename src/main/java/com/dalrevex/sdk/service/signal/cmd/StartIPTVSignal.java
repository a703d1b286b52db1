/*
 * Returns a fixed device command: "CMD:" then the MSG_START_IPTV value, with no line end added
 * here.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 开始组播iptv测试
 */
public class StartIPTVSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_START_IPTV.getValue();
    }
}
