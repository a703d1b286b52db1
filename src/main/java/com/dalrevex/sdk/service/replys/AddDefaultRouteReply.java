package com.dalrevex.sdk.service.replys;

/**
 * The board took "route add default gw <ip>": its echo of that command line.
 */
public class AddDefaultRouteReply extends CMDReplyBase {
}
