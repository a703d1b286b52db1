package com.dalrevex.sdk.service.replys;

/**
 * udhcpc started on the board: "udhcpc (v1.x) started".
 */
public class SetHighSpeedDhcpReply extends CMDReplyBase {
}
