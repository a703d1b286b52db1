package com.dalrevex.sdk.service.replys;

/**
 * ifconfig output from the board ("Link encap", "inet addr", ...), ending with a line end.
 */
public class PPPoeConfigReply extends CMDReplyBase {
    public String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        data = sourceData;
    }
}
