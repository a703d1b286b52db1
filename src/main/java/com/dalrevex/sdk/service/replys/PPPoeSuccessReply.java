package com.dalrevex.sdk.service.replys;

/**
 * pppd output on the board while dialing. The dial has succeeded once the text holds
 * "secondary DNS address"; only that reply carries ipAddress, the "local  IP address" pppd
 * reported.
 */
public class PPPoeSuccessReply extends TextReply {
    /**
     * "" until the dial has succeeded.
     */
    public String ipAddress = "";
}
