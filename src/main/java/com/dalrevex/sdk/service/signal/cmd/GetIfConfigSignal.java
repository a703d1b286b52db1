/*
 * Asks for the ifconfig output as "CMD:" followed by the MSG_IFCONFIG_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取ifconfig结果
 */
public class GetIfConfigSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_IFCONFIG_GET.getValue();
    }
}
