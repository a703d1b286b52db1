package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetPPPoeStatusSignal ("CMD:31,INFO:0" or "CMD:31,INFO:1,...").
 */
public class NewGetPPPoeStatusReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        // Complete once the "CMD:<code>" reply line has ended, whatever its INFO.
        isSuccess = CommonUtil.getReply("CMD:" + CmdMessage.MSG_PPPOE_STATUS_GET.getValue(), msg) != null;
    }
}
