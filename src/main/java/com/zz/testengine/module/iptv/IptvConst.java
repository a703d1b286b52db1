/*
 * Holds static state shared by the IPTV setup activity and its waiting view: the live handler and
 * view, the countdown length and the handler's message codes.
 */
package com.zz.testengine.module.iptv;

import android.os.Handler;

public class IptvConst {
	
	public static IptvWaitStartView waitStartView;
	
	public static Handler showHandler;
	
	public static void showWaitingStatus(String statusText) {
		if (waitStartView != null) {
			waitStartView.showStatus(statusText); 
		}
	}
	
	public static int WAIT_SECONDS = 30;
	
	public static final int HIGH_INIT_SUCCESS = 201;
	public static final int HIGH_INIT_FAIL = 202;
	
	public static final int USER_STOP = 500;

}
