package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to DeleteWanConfigInfoSignal ("CMD:20,INFO:0"); deleting a WAN can take seconds.
 */
public class NewDeleteWanConfigInfoReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 8000;
        // Complete once the "CMD:<code>" reply line has ended, whatever its INFO.
        isSuccess = CommonUtil.getReply("CMD:" + CmdMessage.MSG_WAN_DELETE.getValue(), msg) != null;
    }
}
