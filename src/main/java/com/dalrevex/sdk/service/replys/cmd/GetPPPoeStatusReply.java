/*
 * Turns a PPPoE-status reply into a PppoeStatusObject that always exists after initData: it
 * carries the base class's success flag and, on failure, an error code. For example
 * "CMD:31,INFO:1,ERRORCODE:691" gives success false and code "691".
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.PppoeStatusObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetPPPoeStatusSignal: "CMD:31,INFO:0" when the dial-up succeeded, else
 * "CMD:31,INFO:1,ERRORCODE:<code>" (691 = wrong account or password).
 */
public class GetPPPoeStatusReply extends CMDReplyBase {
    public PppoeStatusObject pppoeStatusObject;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // Built even for a failed reply, so callers can read the error code from it.
        pppoeStatusObject = new PppoeStatusObject();
        pppoeStatusObject.setSuccess(isSuccess);
        if (!isSuccess) {
            // MESSAGE stands in when the device gives no ERRORCODE.
            String errorCode = CommonUtil.getValue("ERRORCODE", sourceData);
            if (errorCode == null) {
                errorCode = CommonUtil.getValue("MESSAGE", sourceData);
            }
            pppoeStatusObject.setErrorCode(errorCode);
        }
    }
}
