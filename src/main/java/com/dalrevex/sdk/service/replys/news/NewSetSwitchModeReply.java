/*
 * Completes once the switch-mode-set CMD line has ended, granting the next queued command a longer
 * wait of 8000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to SetSwitchModeSignal ("CMD:4,INFO:0"); the device may take seconds to switch.
 */
public class NewSetSwitchModeReply extends NewHeadReply {
    public NewSetSwitchModeReply() {
        super("CMD:" + CmdMessage.MSG_SWITCH_MODE_SET.getValue(), 8000);
    }
}
