/*
 * Waits a fixed time for a device to come up. start() ignores repeat calls while starting or on,
 * calls doStartDevice and launches run(), which counts WAIT_SECONDS (40) down on the waiting
 * status, then marks the device on and calls the listener's onDeviceUp. stop() sets stoped, so a
 * countdown in progress ends without reporting the device up, and calls onDeviceDown.
 */
package com.zz.testengine.module.adsl;

import android.app.Activity;
import android.os.SystemClock;

import java.text.MessageFormat;

public class ComcDevice	implements Runnable{
 
	
	interface DeviceListener{
		public void onDeviceUp();
		public void onDeviceDown();
	}
	public static final int WAIT_SECONDS = 40; 
	private final long PORT = 1;
	private DeviceListener listener = null;
	private boolean deviceOn = false;
	private boolean starting = false;
	private boolean stoped = false;
	private Activity activity;

	public ComcDevice(DeviceListener listener,Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}
	public void start(){
		if(this.starting || this.deviceOn) return; //正在启动或已经启动 
		this.starting = true;
		this.doStartDevice();
		(new Thread(this)).start();
	}
	public void stop(){
		this.stoped = true;
		this.doStopDevice();
		this.deviceOn = false;
		if(this.listener != null)
			this.listener.onDeviceDown();
	}
	private void doStopDevice() {
		this.deviceOn = false;
		if(this.listener != null)
			this.listener.onDeviceDown();
	}
	private void doStartDevice() { 
		 
	}

	@Override
	public void run() {
		long tm = System.currentTimeMillis();

		AdslConst.showWaitingStatus(MessageFormat.format("等待设备启动，请稍候...{0,number,integer}",
				WAIT_SECONDS));
		int count = 0;
		while(count < WAIT_SECONDS){
			
			 
			// Checked every 500 ms, count advances once per full elapsed second, so the status
			// shows 40, 39 … 0 over about 40 s.
			if(System.currentTimeMillis() - tm >= 1000){
				count++;
				AdslConst.showWaitingStatus(MessageFormat.format("等待设备启动，请稍候...{0,number,integer}",
						WAIT_SECONDS-count));
				 
				tm = System.currentTimeMillis();
			}
			SystemClock.sleep(500);
		} 
		this.starting = false;
		if(this.stoped) return;
		this.deviceOn = true;
		  
		
		if(this.listener != null)
			this.listener.onDeviceUp();
	}
	public boolean isDeviceOn() {
		return deviceOn;
	}
	public boolean isStarting() {
		return starting;
	}
	 
}
