/*
 * Completes when the output contains "reboot", which the echoed command line holds.
 */
package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to RebootSignal ("reboot"); the link drops soon after the echo.
 */
public class RebootReply extends EchoReply {
    public RebootReply() {
        super("reboot");
    }
}
