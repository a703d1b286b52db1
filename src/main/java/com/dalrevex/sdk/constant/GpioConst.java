/*
 * Three GPIO pin numbers, kept as mutable statics that any caller can reassign.
 */
package com.dalrevex.sdk.constant;

public class GpioConst {
	public static int HIGH_SPEED = 17;
	public static int HIGH_SPEED_UART0 = 8;
	public static int HIGH_SPEED_UART1 = 9;
}
