/*
 * Reads the LOID settings with "CMD:" followed by the MSG_LOID_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取loid信息
 */
public class GetLoIdInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_LOID_GET.getValue();
    }
}
