/*
 * Subclasses pass a head and a wait to the constructor. initData then copies the wait into timeOut
 * and marks success when CommonUtil.getReply finds a reply under that head.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.util.CommonUtil;

/**
 * A reply that is complete once its "CMD:<code>" or "EXT:<code>" line has ended, whatever its
 * INFO. Each subclass names the head and the extra wait, in ms, it grants the next command.
 */
public abstract class NewHeadReply extends NewReplyBase {
    private final String head;
    private final int replyTimeOut;

    protected NewHeadReply(String head, int timeOut) {
        this.head = head;
        this.replyTimeOut = timeOut;
    }

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = replyTimeOut;
        isSuccess = CommonUtil.getReply(head, msg) != null;
    }
}
