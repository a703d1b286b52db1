/*
 * Integer command codes for switching mode and for raising or lowering a GPIO line.
 */
package com.zz.testengine.constant;

public class CommCmdConst {
	public static final int SEND_SWITCH_MODE = 21;
	//拉高gpio
	public static final int SEND_OPEN_GPIO = 31;
	//拉低gpio
	public static final int SEND_CLOSE_GPIO = 32;
}
