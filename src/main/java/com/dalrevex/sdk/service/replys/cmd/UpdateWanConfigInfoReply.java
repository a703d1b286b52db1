/*
 * Gives the text to show after a WAN-config update by passing resultText a success text and a
 * failure text.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.RetObjectReplyBase;

/**
 * The reply to UpdateWanConfigInfoSignal, "CMD:19,INFO:0" or "CMD:19,INFO:1,MESSAGE:<text>".
 */
public class UpdateWanConfigInfoReply extends RetObjectReplyBase {
    /**
     * The text to show for this reply: "修改成功！" on success, else the device's MESSAGE.
     */
    public String errMsg() {
        return resultText("修改成功！", "修改失败！");
    }
}
