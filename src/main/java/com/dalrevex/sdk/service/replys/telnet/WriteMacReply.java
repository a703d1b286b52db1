/*
 * Completes when the echoed command line contains the target file "mac.inc".
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to WriteMacSignal ("echo <hex> > mac.inc").
 */
public class WriteMacReply extends EchoReply {
    public WriteMacReply() {
        super("mac.inc");
    }
}
