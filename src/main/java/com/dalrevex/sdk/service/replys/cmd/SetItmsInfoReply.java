package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.service.replys.RetObjectReplyBase;

/**
 * The reply to SetItmsInfoSignal, "CMD:12,INFO:0" or "CMD:12,INFO:1,MESSAGE:<text>".
 */
public class SetItmsInfoReply extends RetObjectReplyBase {
}
