/*
 * Process-wide shared state for the ADSL test screens. It holds key names for upstream and
 * downstream line readings, handler message codes, static references to the current views,
 * activity, provider and handlers, and flags for the test run. The show and hide helpers forward
 * to statusView or mainActivity only when those are set, so they do nothing before registration.
 * initStates resets the per-run flags and counters but leaves every view, handler and provider
 * reference, and useIp, as they are.
 */
package com.zz.testengine.module.adsltest;

import android.app.LocalActivityManager;
import android.os.Handler;
import android.view.View;

import com.dalrevex.sdk.constant.Const;

public class AdslEnvironment {
	public static final String UPSNR = "upSnr";
	public static final String UPATTN = "upAttn";
	public static final String UPSPEED = "upSpeed";
	public static final String MAXUPSPEED = "maxUpSpeed";
	public static final String UPSTINTV = "upStIntv";
	public static final String UPSTFAST = "upStFast";

	public static final String DOWNSNR = "downSnr";
	public static final String DOWNATTN = "downAttn";
	public static final String DOWNSPEED = "downSpeed";
	public static final String MAXDOWNSPEED = "maxDownSpeed";
	public static final String DOWNSTINTV = "downStIntv";
	public static final String DOWNSTFAST = "downStFast";
	
	/**
	 * Declared volatile so that a write from one thread is seen by readers on other threads
	 * without extra locking; the non-volatile flags below have no such guarantee.
	 */
	public static volatile boolean programExited = false;
	
	public static volatile boolean EqTesting = false;
	public static volatile boolean firstDrawGraphics = true;
	
	public static boolean sendDataToOther;//空包测试的方式 true为上报--false为不上报

	public static final int MSG_LOAD_HISTORY = 1001;
	public static final int MSG_SHOW_HISTORY = 1002;
	public static final int MSG_CLOSE_ACTIVITY = 1003;
	public static final int MSG_HIDE_ACTIVITY = 1004;
	public static final int MSG_SHOW_HISBUTTON = 1005;
	public static final int MSG_SHOW_TIPINFO = 2000;
	
	/**
	 * These start as null and are assigned by the components that create them, such as
	 * BitChartView for bitsShowView; nothing in this class clears them.
	 */
	public static LineDataProvider dataProvider;
	public static LineDataListener pLineListener;
	public static Handler mainThreadHandler;
	public static Handler enforceFinishHandler;
	public static View curveShowView;
	public static View bitsShowView;
	public static StatusView statusView;
	public static MoreInfoView moreInfoView;
	public static SummaryView summaryView;
	public static RtDataView rtDataView;
	public static ComcADSLActivity mainActivity;
	public static LocalActivityManager activityGroup;
	
	public static long sampleCount = 0;

	public static volatile boolean hisOnStartup = false;

	public static ComcDevice device;
	
	/**
	 * Starts as Const.MODEMADDRESS and may be reassigned; initStates does not restore it.
	 */
	public static String useIp = Const.MODEMADDRESS;
	public static final int telnetLoopTime = 3;
	
	public static boolean saving = false;
	
	public static int loginErrorNum = 0;
	
	public static boolean isSendPassward = false;
	
	public static void showHomeStatus(String statusText) {
        if(statusView != null) {
        	statusView.showStatus(statusText);
        }
    }
    
	public static void showMainStatus(final String statusText) {
        if(mainActivity != null) {
        	mainActivity.showStatus(statusText);
        }
    }
    
	public static void showStatus2(final String statusText) {
        if(mainActivity != null) {
        	mainActivity.showStatus2(statusText);
        }
    }
	
    public static void hideHisButton() {
    	if(statusView != null) {
    		statusView.hideHisButton();
    	}
    }

    public static void showHisButton() {
    	if(statusView != null) {
    		statusView.showHisButton();
    	}
    }
	
    /**
     * Returns false while no statusView has been registered, so callers cannot show history before
     * the home view exists.
     */
    public static boolean isCanshowHistory(){
    	if(statusView != null) {
    		return statusView.isCanShowHistory();
    	}
    	return false;
    }
    
	public static void initStates() {
		programExited = false;
		hisOnStartup = false;
		sampleCount = 0;
		device = null;
		loginErrorNum = 0;
		EqTesting = false;
		saving = false;
		isSendPassward = false;
	}

}
