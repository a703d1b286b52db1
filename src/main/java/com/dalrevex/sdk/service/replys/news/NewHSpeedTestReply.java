package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to HSpeedTest, powering the high-speed board on ("EXT:7,INFO:0").
 */
public class NewHSpeedTestReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        // Complete once the "EXT:<code>" reply line has ended, whatever its INFO.
        isSuccess = CommonUtil.getReply("EXT:" + ExtCmdMessage.EXT_TEST_ON_HSPEED.getValue(), msg) != null;
    }
}
