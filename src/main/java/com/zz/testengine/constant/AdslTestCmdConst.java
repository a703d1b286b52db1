/*
 * Integer command codes for starting (71) and stopping (72) the ADSL test.
 */
package com.zz.testengine.constant;

public class AdslTestCmdConst {
	public static final int SEND_START_ADSLTEST = 71;
	public static final int SEND_STOP_ADSLTEST = 72;
}
