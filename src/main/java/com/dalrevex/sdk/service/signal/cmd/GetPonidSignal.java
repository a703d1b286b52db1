/*
 * Builds the get-PON-id command string as CMD: followed by the CmdMessage value.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

public class GetPonidSignal extends BaseSignal {
    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_PONID.getValue();
    }
}
