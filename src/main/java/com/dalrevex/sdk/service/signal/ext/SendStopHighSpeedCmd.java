/*
 * Builds the EXT line with the EXT_TEST_BOARD_STOP value and "\r\n", the same text
 * StopSpeedTestSignal returns.
 */
package com.dalrevex.sdk.service.signal.ext;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * 结束测试板上正在执行的命令
 */
public class SendStopHighSpeedCmd extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the code, ended like StartHighSpeedFTPTest.
        return "EXT:" + ExtCmdMessage.EXT_TEST_BOARD_STOP.getValue() + "\r\n";
    }
}
