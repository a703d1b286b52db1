/*
 * Completes once the switch-mode-get CMD line has ended, granting the next queued command 2000 ms.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * The reply to GetSwitchModeTypeSignal ("CMD:5,INFO:0,MODE:<n>").
 */
public class NewGetSwitchModeTypeReply extends NewHeadReply {
    public NewGetSwitchModeTypeReply() {
        super("CMD:" + CmdMessage.MSG_SWITCH_MODE_GET.getValue(), 2000);
    }
}
