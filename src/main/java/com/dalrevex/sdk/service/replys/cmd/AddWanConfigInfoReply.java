package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * The reply to AddWanConfigInfoSignal, "CMD:18,INFO:0" or "CMD:18,INFO:1,MESSAGE:<text>".
 */
public class AddWanConfigInfoReply extends CMDReplyBase {
    private RetObject retObject;

    @Override
    public void initData(String sourceData) {
        super.initData(sourceData);
        // INFO 0 is success; any other INFO is a failure carrying MESSAGE.
        retObject = SocketUtil.parseLine(sourceData);
    }

    public RetObject getRetObject() {
        return retObject;
    }
}
