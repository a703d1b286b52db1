/*
 * Returns a fixed device command: "CMD:" then the MSG_USB_STATUS value, with no line end added
 * here.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 检测U盘是否就绪
 */
public class USBIsReadySignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the command code, no parameters.
        return "CMD:" + CmdMessage.MSG_USB_STATUS.getValue();
    }
}
