package com.dalrevex.sdk.service.replys;

/**
 * ifconfig output from the board ("Link encap", "inet addr", ...), ending with a line end.
 */
public class PPPoeConfigReply extends TextReply {
}
