package com.dalrevex.sdk.service.replys;

/**
 * udhcpc on the board is still asking for an address: "Sending discover...". One per chunk.
 */
public class SendingDiscoverReply extends CMDReplyBase {
}
