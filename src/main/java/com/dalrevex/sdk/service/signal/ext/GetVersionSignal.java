package com.dalrevex.sdk.service.signal.ext;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * 获取系统版本
 */
public class GetVersionSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // A shell line for the test board, as StartHighSpeedFTPTest sends it.
        return "EXT:" + ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue() + ",cat /proc/version" + "\r\n";
    }
}
