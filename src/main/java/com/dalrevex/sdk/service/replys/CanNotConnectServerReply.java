package com.dalrevex.sdk.service.replys;

/**
 * The speed-test server helper could not reach the server: "Couldn't connect to server" on the
 * board.
 */
public class CanNotConnectServerReply extends CMDReplyBase {
}
