/*
 * Holds the two fields that subclasses fill in initData: isSuccess marks the reply as complete,
 * and timeOut is its wait in milliseconds.
 */
package com.dalrevex.sdk.service.replys.telnet;

import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;

/**
 * A reply to a queued telnet command, built by NewTelnetClient from the shell output so far.
 */
public class NewTelnetReplyBase implements IServiceSendMsg {
    public boolean isSuccess;
    public int timeOut;

    /**
     * Does nothing here; subclasses call it first and then set timeOut and isSuccess.
     */
    public void initData(String msg) {
    }

    public boolean getSuccess() {
        return isSuccess;
    }
}
