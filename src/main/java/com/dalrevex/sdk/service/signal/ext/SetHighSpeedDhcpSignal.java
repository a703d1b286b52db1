package com.dalrevex.sdk.service.signal.ext;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * 设置为动态IP：udhcpc -i eth0 自动获取ip
 */
public class SetHighSpeedDhcpSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // A shell line for the test board, as StartHighSpeedFTPTest sends it.
        return "EXT:" + ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue() + ",udhcpc -i eth0" + "\r\n";
    }
}
