/*
 * Reads the PONTYPE number from the reply text whatever its INFO, and getPonType returns it.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetPonTypeSignal, "CMD:45,INFO:0,PONTYPE:<n>": 1 GPON, 2 EPON.
 */
public class GetPonTypeReply extends CMDReplyBase {
    private int ponType;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A missing or non-numeric PONTYPE leaves 0, which is neither type.
        try {
            // Integer.parseInt throws on null as well as on text such as "G", so both cases end in
            // the catch.
            ponType = Integer.parseInt(CommonUtil.getValue("PONTYPE", sourceData));
        } catch (Exception e) {
            ponType = 0;
        }
    }

    public int getPonType() {
        return ponType;
    }
}
