package com.dalrevex.sdk.service.replys;

/**
 * Stage 2 of the speed-test server flow: the JSON of the pushServerQuality request (downSession),
 * as "cat /udisk/qh2.txt" prints it.
 */
public class PushServerQualityReply extends TextReply {
}
