/*
 * Wraps received text unchanged so it can be passed on as an IServiceSendMsg; data is set once, at
 * construction.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;

/**
 * Every chunk of text received from the device, as it came.
 */
public class StringReply implements IServiceSendMsg {
    private String data;

    public StringReply(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
