package com.dalrevex.sdk.service.replys;

/**
 * Stage 4 of the speed-test server flow: the JSON of the pushDownResult request (avgDownRate,
 * reachState), as "cat /udisk/qh4.txt" prints it.
 */
public class PushDownResultReply extends TextReply {
}
