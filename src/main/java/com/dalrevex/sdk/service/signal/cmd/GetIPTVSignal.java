/*
 * Asks for the IPTV result as "CMD:" followed by the MSG_GET_IPTV value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取iptv结果
 */
public class GetIPTVSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_GET_IPTV.getValue();
    }
}
