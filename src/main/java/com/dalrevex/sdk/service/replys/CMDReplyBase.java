/*
 * Parses a reply by looking up its INFO value with CommonUtil.getValue and comparing it to
 * Const.SUCCESS. Subclasses override initData, call this version first, and then read more from
 * the same text.
 */
package com.dalrevex.sdk.service.replys;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * A reply to a CMD command, "CMD:<code>,INFO:<n>[,KEY:value…]". INFO 0 is success.
 */
public class CMDReplyBase implements IServiceSendMsg {
    /**
     * The field is public and also readable through isSuccess(); it is false until initData has
     * run.
     */
    public boolean isSuccess;

    public void initData(String sourceData) {
        // With the constant on the left, a null result from getValue gives false rather than an
        // exception.
        isSuccess = Const.SUCCESS.equals(CommonUtil.getValue(Const.KEY_INFO, sourceData));
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
