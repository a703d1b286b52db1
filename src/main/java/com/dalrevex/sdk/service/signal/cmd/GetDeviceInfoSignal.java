/*
 * Requests device information with "CMD:" followed by the MSG_DEVICE_INFO_GET value alone.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 获取设备信息
 */
public class GetDeviceInfoSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_DEVICE_INFO_GET.getValue();
    }
}
