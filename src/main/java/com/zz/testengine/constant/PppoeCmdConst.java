/*
 * Integer codes to start (1), stop (2) and query (3) PPPoE dialing, matching the first three
 * CmdMessage values.
 */
package com.zz.testengine.constant;

public class PppoeCmdConst {
	public static final int SEND_START_PPPOE = 1;//开始拨号
	public static final int SEND_STOP_PPPOE = 2;//终止拨号
    public static final int SEND_QUERYSTATUS_PPPOE = 3;
}
