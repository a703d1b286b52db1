package com.dalrevex.sdk.service.replys;

/**
 * pppd on the board failed; data is exactly "PAP authentication failed" or "Unable to complete
 * PPPoE Discovery".
 */
public class StartPPPOEFailReply extends TextReply {
}
