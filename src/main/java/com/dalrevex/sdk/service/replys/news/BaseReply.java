/*
 * Marks the probe reply complete as soon as the received text contains "CMD:0,".
 */
package com.dalrevex.sdk.service.replys.news;

/**
 * The reply to a queued plain BaseSignal (the probe "CMD:0").
 */
public class BaseReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        isSuccess = msg.contains("CMD:0,");
    }
}
