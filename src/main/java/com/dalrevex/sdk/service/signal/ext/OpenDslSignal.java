/*
 * Builds the EXT line with the EXT_TEST_ON_DSL value; unlike the CMD signals it carries its own
 * "\r\n".
 */
package com.dalrevex.sdk.service.signal.ext;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * 打开adsl
 */
public class OpenDslSignal extends BaseSignal {
    @Override
    public String getSignal() {
        // Only the code, ended like StartHighSpeedFTPTest.
        return "EXT:" + ExtCmdMessage.EXT_TEST_ON_DSL.getValue() + "\r\n";
    }
}
