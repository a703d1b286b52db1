package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * Reads the answer of speed-test stage 1-4, which the HighSpeedTestSignal request of that stage
 * wrote to /udisk/qh<stage>.txt on the test board.
 */
public class CatQh extends BaseSignal {
    private int stage;

    public CatQh(int stage) {
        this.stage = stage;
    }

    @Override
    public String getSignal() {
        return "EXT:" + ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue() + ",cat /udisk/qh" + stage + ".txt" + "\r\n";
    }
}
