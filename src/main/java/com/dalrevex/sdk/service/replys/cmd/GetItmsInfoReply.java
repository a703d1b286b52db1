/*
 * Parses an ITMS-info reply into an ItmsInfo. Each of the five fields is read by key from the raw
 * text only after the base initData reports success; a failed reply leaves getItmsInfo returning
 * null.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.ItmsInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetItmsInfoSignal, in the keys SetItmsInfoSignal sends:
 * "CMD:11,INFO:0,ACSURL:..,ACSUSER:..,ACSPWD:..,CONNREQUSER:..,CONNREQPWD:..".
 */
public class GetItmsInfoReply extends CMDReplyBase {
    private ItmsInfo itmsInfo;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        if (!isSuccess) {
            return;
        }
        // Each field is read on its own, so one missing key does not stop the others from being
        // filled.
        itmsInfo = new ItmsInfo();
        itmsInfo.setAcsURL(CommonUtil.getValue("ACSURL", sourceData));
        itmsInfo.setAcsUser(CommonUtil.getValue("ACSUSER", sourceData));
        itmsInfo.setAcsPwd(CommonUtil.getValue("ACSPWD", sourceData));
        itmsInfo.setConnReqUser(CommonUtil.getValue("CONNREQUSER", sourceData));
        itmsInfo.setConnReqPwd(CommonUtil.getValue("CONNREQPWD", sourceData));
    }

    public ItmsInfo getItmsInfo() {
        return itmsInfo;
    }
}
