/*
 * Holds the two values a queued reply reports, a completion flag and an extra wait. The base
 * initData sets neither, so both stay false and 0 unless a subclass sets them.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;

/**
 * A reply to a queued command. NewSocketClient builds one for the text received so far and
 * releases the next command once it reports success.
 */
public class NewReplyBase implements IServiceSendMsg {
    public boolean isSuccess;
    /**
     * Extra wait, in ms, that this reply grants the next queued command.
     */
    public int timeOut;

    public void initData(String msg) {
    }

    public boolean getSuccess() {
        return isSuccess;
    }
}
