/*
 * Copies the base class's INFO-0 check into upgradeSuccess, so the two fields always agree after
 * initData.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.CMDReplyBase;

/**
 * The device's report on the image packets received so far, "CMD:27,INFO:0" when they arrived
 * intact. It is sent after every 132 packets.
 */
public class FileByteArrayReply extends CMDReplyBase {
    public boolean upgradeSuccess;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // This must come after super.initData, which sets isSuccess.
        upgradeSuccess = isSuccess;
    }
}
