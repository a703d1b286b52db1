package com.dalrevex.sdk.service.replys;

/**
 * Stage 4 of the speed-test server flow: the JSON of the pushDownResult request (avgDownRate,
 * reachState), as "cat /udisk/qh4.txt" prints it.
 */
public class PushDownResultReply extends CMDReplyBase {
    public String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        data = sourceData;
    }
}
