package com.dalrevex.sdk.service.replys;

/**
 * pppd on the board failed; data is exactly "PAP authentication failed" or "Unable to complete
 * PPPoE Discovery".
 */
public class StartPPPOEFailReply extends CMDReplyBase {
    public String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        data = sourceData;
    }
}
