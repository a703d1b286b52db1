/*
 * Turns the parsed result of deleting a WAN configuration into user-facing text.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.RetObjectReplyBase;

/**
 * The reply to DeleteWanConfigInfoSignal, "CMD:20,INFO:0" or "CMD:20,INFO:1,MESSAGE:<text>".
 */
public class DeleteWanConfigInfoReply extends RetObjectReplyBase {
    /**
     * The text to show for this reply: "删除成功！" on success, else the device's MESSAGE.
     */
    public String errMsg() {
        // "删除失败！" is used when the failure carries no MESSAGE or an empty one.
        return resultText("删除成功！", "删除失败！");
    }
}
