/*
 * Asks for the traceroute result as "CMD:" followed by the MSG_TRACEROUTE_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取traceroute结果
 */
public class GetTraceRouteSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_TRACEROUTE_GET.getValue();
    }
}
