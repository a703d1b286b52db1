package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to SetSwitchModeSignal ("CMD:4,INFO:0"); the device may take seconds to switch.
 */
public class NewSetSwitchModeReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 8000;
        // Complete once the "CMD:<code>" reply line has ended, whatever its INFO.
        isSuccess = CommonUtil.getReply("CMD:" + CmdMessage.MSG_SWITCH_MODE_SET.getValue(), msg) != null;
    }
}
