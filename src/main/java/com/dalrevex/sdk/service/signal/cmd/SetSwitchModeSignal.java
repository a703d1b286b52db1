/*
 * Sends the mode number in decimal after ",MODE:" without a range check; for example, mode 4 gives
 * "CMD:<code>,MODE:4".
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * 设置工作模式，1 ONU, 2 WAN, 3 ADSL, 4 高速
 */
public class SetSwitchModeSignal extends BaseSignal {
    private int mode;

    public SetSwitchModeSignal(int mode) {
        this.mode = mode;
    }

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_SWITCH_MODE_SET.getValue() + ",MODE:" + mode;
    }
}
