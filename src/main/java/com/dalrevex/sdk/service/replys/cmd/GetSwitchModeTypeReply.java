/*
 * Reads the MODE number from a switch-mode reply whatever its INFO, and getModeType returns it.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to GetSwitchModeTypeSignal, "CMD:5,INFO:0,MODE:<1-5>".
 */
public class GetSwitchModeTypeReply extends CMDReplyBase {
    private int modeType;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A missing or non-numeric MODE leaves 0, which is no mode.
        try {
            // For example "CMD:5,INFO:0,MODE:3" gives 3; Integer.parseInt also throws on a null
            // value.
            modeType = Integer.parseInt(CommonUtil.getValue("MODE", sourceData));
        } catch (Exception e) {
            modeType = 0;
        }
    }

    public int getModeType() {
        return modeType;
    }
}
