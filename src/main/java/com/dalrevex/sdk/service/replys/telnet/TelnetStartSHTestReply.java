package com.dalrevex.sdk.service.replys.telnet;

/**
 * The reply to a single hxbox run (TelnetShangHaiSignal, TelnetShangHaiBJSSignal,
 * TelnetShangHaiJSSignal), read as HxboxResultReply describes.
 */
public class TelnetStartSHTestReply extends HxboxResultReply {
}
