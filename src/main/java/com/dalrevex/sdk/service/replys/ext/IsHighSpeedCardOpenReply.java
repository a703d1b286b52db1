/*
 * Decides from one piece of board output whether the high-speed board is up, and isOpen reports
 * the result.
 */
package com.dalrevex.sdk.service.replys.ext;

import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * The answer to the empty board command of HighSpeedTestSignal.isHighSpeedCardOpen(): the board's
 * shell prompt "/ #" when the board is up, or "EXT:1,INFO:<n>" from the device, where only INFO 0
 * means up.
 */
public class IsHighSpeedCardOpenReply extends CMDReplyBase {
    private boolean open;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // A prompt carries no INFO and means the board answered.
        String info = CommonUtil.getValue("INFO", sourceData);
        // For example "/ #" has no INFO and gives true, "EXT:1,INFO:0" gives true, and
        // "EXT:1,INFO:3" gives false.
        open = info == null || "0".equals(info);
    }

    public boolean isOpen() {
        return open;
    }
}
