/*
 * Asks for the PON port details as "CMD:" followed by the MSG_PON_INFO_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取PON口的信息
 */
public class GetXPonInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_PON_INFO_GET.getValue();
    }
}
