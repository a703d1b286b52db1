package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.RetObjectReplyBase;

/**
 * The reply to SetLoIdInfoSignal, "CMD:16,INFO:0" or "CMD:16,INFO:1,MESSAGE:<text>".
 */
public class SetLoIdInfoReply extends RetObjectReplyBase {
}
