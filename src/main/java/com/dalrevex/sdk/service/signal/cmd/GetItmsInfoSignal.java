/*
 * Reads the TR069 settings with "CMD:" followed by the MSG_TR069_INFO_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取TR069信息
 */
public class GetItmsInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_TR069_INFO_GET.getValue();
    }
}
