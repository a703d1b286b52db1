package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.util.SocketUtil;

/**
 * The reply to UpdateWanConfigInfoSignal, "CMD:19,INFO:0" or "CMD:19,INFO:1,MESSAGE:<text>".
 */
public class UpdateWanConfigInfoReply extends CMDReplyBase {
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
     * The text to show for this reply: "修改成功！" on success, else the device's MESSAGE.
     */
    public String errMsg() {
        if (retObject == null || retObject.isSuccess()) {
            return "修改成功！";
        }
        String message = retObject.getMessage();
        return message == null || message.length() == 0 ? "修改失败！" : message;
    }
}
