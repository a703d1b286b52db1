/*
 * Treats the reply as complete once the shell echoes "cd /tmp".
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to CDTmpSignal ("cd /tmp").
 */
public class CDTmpReply extends EchoReply {
    public CDTmpReply() {
        super("cd /tmp");
    }
}
