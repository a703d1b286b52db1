/*
 * Accepts any telnet output as a successful copy reply, without checking its text.
 */
package com.dalrevex.sdk.service.replys.telnet;

public class CopyReply extends NewTelnetReplyBase{
    @Override
    public void initData(String msg) {
        super.initData(msg);
        isSuccess = true;
    }
}
