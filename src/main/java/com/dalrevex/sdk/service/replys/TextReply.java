/*
 * Stores the whole chunk in data after the base class has set isSuccess, so subclasses that add
 * nothing still expose the raw text.
 */
package com.dalrevex.sdk.service.replys;

/**
 * A reply whose data is the received text as it came.
 */
public abstract class TextReply extends CMDReplyBase {
    public String data;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        data = sourceData;
    }
}
