package com.dalrevex.sdk.service.signal;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * Removes the answer file of speed-test stage 1-4 (see CatQh) before that stage's request is
 * sent, so an old answer is never read.
 */
public class DeleteFileSignal extends BaseSignal {
    private int stage;

    public DeleteFileSignal(int stage) {
        this.stage = stage;
    }

    @Override
    public String getSignal() {
        return "EXT:" + ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue() + ",rm -f /udisk/qh" + stage + ".txt" + "\r\n";
    }
}
