/*
 * Matches "> percent", the redirection in the echoed command, since the written value varies.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to WritePercentSignal ("echo -e <v> > percent").
 */
public class WritePercentReply extends EchoReply {
    public WritePercentReply() {
        super("> percent");
    }
}
