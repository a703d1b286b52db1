/*
 * Treats any reply to the PON id delete command as success, with a zero timeout.
 */
package com.dalrevex.sdk.service.replys.news;

public class NewDeletePonIdReply extends NewReplyBase {
    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 0;
        isSuccess = true;
    }
}
