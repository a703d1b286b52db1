/*
 * Integer command codes for ONU operations, numbered 41 through 53. They cover get operations for
 * device, PON and remote info, get and set pairs for ITMS, DHCP and LOID, and get, create, update
 * and delete for the WAN configuration.
 */
package com.zz.testengine.constant;

public class OnuCmdConst {
	//获取GPON设备信息
	public static final int SEND_GET_DEVICEINFO = 41;
	public static final int SEND_GET_PONINFO = 42;
	//device info opereation relative.
	public static final int SEND_GET_REMOTEINFO = 43;

	public static final int SEND_GET_ITMSINFO = 44;
	public static final int SEND_SET_ITMSINFO = 45;
	public static final int SEND_GET_DHCPINFO = 46;
	public static final int SEND_SET_DHCPINFO = 47;
	public static final int SEND_GET_LOIDINFO = 48;
	public static final int SEND_SET_LOIDINFO = 49;
	
	public static final int SEND_GET_WANCONFIGINFO = 50;
	public static final int SEND_CREATE_WANCONFIGINFO = 51;
	public static final int SEND_UPDATE_WANCONFIGINFO = 52;
	public static final int SEND_DELETE_WANCONFIGINFO = 53;
}
