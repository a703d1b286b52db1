/*
 * Completes once the shell echoes "cd /udisk", within EchoReply's 3000 ms timeout.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to CDUdiskSignal ("cd /udisk").
 */
public class CDUdiskReply extends EchoReply {
    public CDUdiskReply() {
        super("cd /udisk");
    }
}
