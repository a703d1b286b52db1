package com.dalrevex.sdk.service.replys;

/**
 * Stage 3 of the speed-test server flow: the JSON of the getDownIndexParam request (downAddress,
 * thredNum), as "cat /udisk/qh3.txt" prints it.
 */
public class GetDownIndexParamReply extends TextReply {
}
