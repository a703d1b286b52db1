package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to CloseGpioSignal ("CMD:7,INFO:0").
 */
public class NewCloseGpioReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        // Complete once the "CMD:<code>" reply line has ended, whatever its INFO.
        isSuccess = CommonUtil.getReply("CMD:" + CmdMessage.MSG_CLOSE_GPIO.getValue(), msg) != null;
    }
}
