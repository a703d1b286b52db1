package com.dalrevex.sdk.service.replys;

/**
 * The device stopped the running board command: "EXT:2,INFO:0".
 */
public class StopHighSpeedTestReply extends CMDReplyBase {
}
