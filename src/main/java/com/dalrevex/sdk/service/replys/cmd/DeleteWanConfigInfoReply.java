package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * The reply to DeleteWanConfigInfoSignal, "CMD:20,INFO:0" or "CMD:20,INFO:1,MESSAGE:<text>".
 */
public class DeleteWanConfigInfoReply extends CMDReplyBase {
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

    /**
     * The text to show for this reply: "删除成功！" on success, else the device's MESSAGE.
     */
    public String errMsg() {
        if (retObject == null || retObject.isSuccess()) {
            return "删除成功！";
        }
        String message = retObject.getMessage();
        return message == null || message.length() == 0 ? "删除失败！" : message;
    }
}
