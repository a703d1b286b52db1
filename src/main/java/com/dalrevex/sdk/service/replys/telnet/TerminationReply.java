/*
 * Completes on the echo of "killall" within EchoReply's 3000 ms, whatever hxbox prints when it is
 * stopped.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TerminationSignal (Ctrl-C, "killall hxbox"), which stops a running test. NewTelnetClient
 * sends it at once, even while another command is waiting for its reply.
 */
public class TerminationReply extends EchoReply {
    public TerminationReply() {
        super("killall");
    }
}
