package com.dalrevex.sdk.service.replys;

/**
 * Stage 1 of the speed-test server flow: the JSON of the appTsOperAct request (serverInfos,
 * nodeSession), as "cat /udisk/qh1.txt" prints it.
 */
public class AppTsOperAct extends TextReply {
}
