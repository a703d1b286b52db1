package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.RetObjectReplyBase;

/**
 * The reply to AddWanConfigInfoSignal, "CMD:18,INFO:0" or "CMD:18,INFO:1,MESSAGE:<text>".
 */
public class AddWanConfigInfoReply extends RetObjectReplyBase {
}
