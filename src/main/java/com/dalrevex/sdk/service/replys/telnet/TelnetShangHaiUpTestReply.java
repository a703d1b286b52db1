package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TelnetShangHaiUpSignal, the upload half of a test. Its output is read as the
 * download half's; the class of its own tells the operation which half answered.
 */
public class TelnetShangHaiUpTestReply extends TelnetShangHaiDownTestReply {
}
