package com.dalrevex.sdk.service.replys;

/**
 * udhcpc on the board got a lease: "Lease of <ip> obtained, lease time <n>".
 */
public class GetIpReply extends CMDReplyBase {
}
