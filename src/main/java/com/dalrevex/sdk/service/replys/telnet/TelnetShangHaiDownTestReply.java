package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to TelnetShangHaiDownSignal, the download half of a test. Same output as
 * TelnetStartSHTestReply: one JSON result line, or the shell's "hxbox: not found". It is no
 * TelnetStartSHTestReply, so the operation can tell the two apart.
 */
public class TelnetShangHaiDownTestReply extends HxboxResultReply {
}
