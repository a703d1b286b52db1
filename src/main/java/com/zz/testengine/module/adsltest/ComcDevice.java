/*
 * Switches the ADSL device on, then waits a fixed 40 seconds on a background thread while counting
 * down a status message, and reports readiness through DeviceListener. start proceeds only when no
 * start is under way and the device is not on; it calls doStartDevice on the caller's thread, then
 * launches run. stop sets the flag that run polls, switches the device off and calls onDeviceDown.
 * deviceOn follows only the enable call, not the countdown.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;

import com.dalrevex.sdk.pojo.socket.RetObject;

import java.text.MessageFormat;

public class ComcDevice implements Runnable {
	private final long PORT = 1;
	public static final int WAIT_SECONDS = 40;
	interface DeviceListener {
		void onDeviceUp();
		void onDeviceDown();
	}
	private Activity activity;
	private DeviceListener listener = null;
	
	public ComcDevice(DeviceListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}
	private boolean deviceOn = false;
	public void start() {
		// Blocks overlapping starts; starting stays true until run has finished its wait.
		if(!starting && !deviceOn) {
			starting = true;
			stoped = false;
			doStartDevice();
			new Thread(ComcDevice.this).start();
		}
	}
	
	/**
	 * stoped is cleared by start(), so a later start() after stop() waits in full and can call
	 * onDeviceUp.
	 */
	private boolean starting = false, stoped = false;
	public void stop() {
		this.stoped = true;
		AdslEnvironment.EqTesting = false;
		doStopDevice();
		deviceOn = false;
		if(listener != null) listener.onDeviceDown();
	}

	private boolean setAdslEnable(int v) {
		return ((RetObject)null).isSuccess();
	}
	
	private void doStopDevice() {
		try {
			setAdslEnable(0);
		}
		catch (Exception e) {
			Log.e("---->error setting device on-->", e.getMessage(), e);
		}		
		deviceOn = false;
		if(listener != null) listener.onDeviceDown();
	}
	
	private void doStartDevice() {
		try {
			if(setAdslEnable(1)) {
				deviceOn = true;
			}
		}
		catch(Exception exp) {
			Log.e("---->error setting device on-->", exp.getMessage(), exp);
		}
	}
	
	@Override
	public void run() {
		long beginTime = System.currentTimeMillis(), curTime;
		AdslEnvironment.showHomeStatus(MessageFormat.format(
				"等待设备启动，请稍候...{0,number,integer}",
				WAIT_SECONDS));
		int waitedTime = 0;
		// Polls every 100 ms so that stop() ends the wait quickly; a second counts once 1000 ms
		// have passed since the last tick, so the first tick shows 39.
		while(!stoped && waitedTime < WAIT_SECONDS) {
			curTime = System.currentTimeMillis();
			if(curTime - beginTime >= 1000) {
				waitedTime++;
				AdslEnvironment.showHomeStatus(
					MessageFormat.format(
						"等待设备启动，请稍候...{0,number,integer}",
						(WAIT_SECONDS - waitedTime)
					)
				);
				beginTime = System.currentTimeMillis();
			}
			try {
				Thread.sleep(100);
			} catch(InterruptedException exp) {
			}
		}
		
		this.starting = false;
		// onDeviceUp fires only when the full wait ran out without stop() being called.
		if(!stoped && listener != null) listener.onDeviceUp();
	}

	public boolean isDeviceOn() {
		return deviceOn;
	}
	
	public boolean isStarting() {
		return this.starting;
	}
}
