/*
 * Builds the request from the MSG_PON_TYPE_GET code alone, that is, "CMD:" followed by that value.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取PON类型（GPON/EPON），回复为GetPonTypeReply
 */
public class GetPonTypeSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_PON_TYPE_GET.getValue();
    }
}
