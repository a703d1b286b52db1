/*
 * Adds a RetObject parsed from the same reply line, and a helper that turns it into display text.
 */
package com.dalrevex.sdk.service.replys;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * A CMD reply that only says how a request went: "CMD:<n>,INFO:0" on success, or
 * "CMD:<n>,INFO:1,MESSAGE:<text>" on failure.
 */
public abstract class RetObjectReplyBase extends CMDReplyBase {
    private RetObject retObject;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // This runs after the base class has set isSuccess, and its result replaces any earlier
        // parse.
        retObject = SocketUtil.parseLine(sourceData);
    }

    public RetObject getRetObject() {
        return retObject;
    }

    /**
     * success when the request went through, else the device's MESSAGE, or failure without one.
     */
    protected String resultText(String success, String failure) {
        // A null retObject counts as success here, just as isSuccess true does, so the success
        // text is returned.
        if (retObject == null || retObject.isSuccess()) {
            return success;
        }
        String message = retObject.getMessage();
        return message == null || message.length() == 0 ? failure : message;
    }
}
