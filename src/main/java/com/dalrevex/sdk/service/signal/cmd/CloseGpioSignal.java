/*
 * Builds "CMD:<code>,PORT:<port>" with the port in decimal as given; for example, port 3 gives
 * ",PORT:3".
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 拉低gpio，port 取 GpioConst 中的口号
 */
public class CloseGpioSignal extends BaseSignal {
    private int port;

    public CloseGpioSignal(int port) {
        this.port = port;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_CLOSE_GPIO.getValue() + ",PORT:" + port;
    }
}
