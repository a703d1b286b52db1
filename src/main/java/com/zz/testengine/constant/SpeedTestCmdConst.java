/*
 * Integer command codes for starting (11) and stopping (12) a speed test.
 */
package com.zz.testengine.constant;

public class SpeedTestCmdConst {
	public static final int SEND_START_SPEEDTEST = 11;
	public static final int SEND_STOP_SPEEDTEST = 12;
}
