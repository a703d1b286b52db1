/*
 * Holds the integer command code for the IPTV test action.
 */
package com.zz.testengine.constant;

public class IptvCmdConst {
	public static final int SEND_ACTION_IPTVTEST = 1;
}
