package com.dalrevex.sdk.service.replys;

/**
 * pppd on the board was stopped: "Terminating on signal 15".
 */
public class StopPPPoeReply extends CMDReplyBase {
}
