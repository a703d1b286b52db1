/*
 * Adds only a second name for the success flag that the base class holds.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The reply to StartHttpSpeedTestSignal, "CMD:35,INFO:0".
 */
public class StartHttpSpeedTestReply extends CMDReplyBase {

    /**
     * Same as isSuccess(); the spelling is the one callers use.
     */
    public boolean isSucess() {
        return isSuccess;
    }
}
