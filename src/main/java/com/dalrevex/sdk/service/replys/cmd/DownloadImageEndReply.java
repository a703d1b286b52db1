/*
 * Keeps the raw INFO value alongside the base class's success flag, so callers can tell failure
 * types apart.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The reply to DownloadImageEndSignal, "CMD:26,INFO:<n>": 0 means the image was taken and the
 * device reboots; any other n is the failure type.
 */
public class DownloadImageEndReply extends CMDReplyBase {
    /**
     * The INFO value, never null ("" when the reply has none).
     */
    public String info;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        info = CommonUtil.getValue("INFO", sourceData);
        // Replacing null with "" lets callers use equals or switch on info without a null check.
        if (info == null) {
            info = "";
        }
    }
}
