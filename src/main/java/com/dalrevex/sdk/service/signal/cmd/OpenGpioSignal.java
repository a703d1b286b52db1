/*
 * Uses the same format as CloseGpioSignal but with the open code; for example, port 2 gives
 * "CMD:<code>,PORT:2".
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 拉高gpio，port 取 GpioConst 中的口号
 */
public class OpenGpioSignal extends BaseSignal {
    private int port;

    public OpenGpioSignal(int port) {
        this.port = port;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_OPEN_GPIO.getValue() + ",PORT:" + port;
    }
}
