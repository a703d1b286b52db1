/*
 * Parses a LOID-info reply into a LoIdInfo, reading the LOID, password, ONU serial, serial
 * password and MAC by key from the raw text. The fields are read only after the base initData has
 * judged the reply successful, and getLoIdInfo hands out the last object built.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetLoIdInfoSignal, in the keys SetLoIdInfoSignal sends:
 * "CMD:15,INFO:0,LOID:..,PASSWORD:..,ONUSN:..,SNPWD:..,MAC:..".
 */
public class GetLoIdInfoReply extends CMDReplyBase {
    private LoIdInfo loIdInfo;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A failed reply leaves loIdInfo null, so callers retry.
        if (!isSuccess) {
            return;
        }
        // Each field is read independently, so one missing key does not stop the rest.
        loIdInfo = new LoIdInfo();
        loIdInfo.setLoId(CommonUtil.getValue("LOID", sourceData));
        loIdInfo.setPassword(CommonUtil.getValue("PASSWORD", sourceData));
        loIdInfo.setOnuSn(CommonUtil.getValue("ONUSN", sourceData));
        loIdInfo.setSnPwd(CommonUtil.getValue("SNPWD", sourceData));
        loIdInfo.setMac(CommonUtil.getValue("MAC", sourceData));
    }

    public LoIdInfo getLoIdInfo() {
        return loIdInfo;
    }
}
