/*
 * Queries the ONU's remote service information with "CMD:" and the MSG_REMOTE_INFO_GET code.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * ONU远程服务信息
 */
public class GetRemoteConfigInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_REMOTE_INFO_GET.getValue();
    }
}
