package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.ext.OpenDslReply;
import com.dalrevex.sdk.service.signal.cmd.CloseGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.dalrevex.sdk.service.signal.ext.OpenDslSignal;
import com.zz.testengine.R;

import java.text.MessageFormat;

public class ComcDevice2 {
	private final long PORT = 1;
	public static final int WAIT_SECONDS = 40;
	private TextView textView;
	private Context context;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this object must be
	 * built on a thread that has one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// deviceOn is set only by the reply to OpenDslSignal, not by start().
			if (msg.obj instanceof OpenDslReply) {
				OpenDslReply openDslReply = (OpenDslReply) msg.obj;
				if (openDslReply.isSuccess()) {
					deviceOn = true;
				}
			}
			// Countdown ticks carry the remaining seconds as a Long. The bare number replaces the
			// whole text, prefix included.
			if (msg.what == 1000)
				textView.setText(String.valueOf(msg.obj));
		}
	};

	private boolean deviceOn = false;

	public ComcDevice2(Context context) {
		this.context = context;
		// Registered here so that replies to the signal sent in start() reach this handler; the
		// countdown's end removes it.
		ServiceEngine.getServiceEngine().addHandler(handler);
	}

	public void start() {
		if(!starting && !deviceOn) {
			starting = true;
			ServiceEngine.getServiceEngine().sendDataToService(new OpenDslSignal());
			// textView is assigned here before the timer starts, so tick messages never see it
			// null.
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_text, null).findViewById(R.id.msg);
			textView.setText("等待设备启动，请稍候..." + WAIT_SECONDS);
			// shown on the screen until the countdown ends
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(textView);
			dialog.show();
			CountDownTimer countDownTimer = new CountDownTimer(WAIT_SECONDS * 1000L, 1000) {
				@Override
				public void onTick(long l) {
					// millisUntilFinished is divided down to whole seconds. For example, 39980
					// shows 39.
					handler.sendMessage(Message.obtain(null, 1000, l / 1000L));
				}

				@Override
				public void onFinish() {
					// a screen that is closing takes its dialog with it
					if (!((Activity) context).isFinishing()) dialog.dismiss();
					ServiceEngine.getServiceEngine().removeHandler(handler);
				}
			};
			countDownTimer.start();

			// starting is cleared straight after the timer starts, not when it finishes. Until the
			// reply sets deviceOn, another start() sends a new signal and starts a new countdown.
			starting = false;
		}
	}

	private boolean starting = false, stoped = false;
	public void stop() {
		this.stoped = true;
		AdslEnvironment.EqTesting = false;
		doStopDevice();
		deviceOn = false;
	}
	
	private boolean setAdslEnable(int v) {
		if (v == 1) {
			ServiceEngine.getServiceEngine().sendDataToService(new OpenGpioSignal(1));
		} else {
			ServiceEngine.getServiceEngine().sendDataToService(new CloseGpioSignal(1));
		}
		return false;
	}
	
	private void doStopDevice() {
		try {
			setAdslEnable(0);
		}
		catch (Exception e) {
			Log.e("---->error setting device on-->", e.getMessage(), e);
		}		
		deviceOn = false;
	}

	public void run() {
		long beginTime = System.currentTimeMillis(), curTime;
		AdslEnvironment.showHomeStatus(MessageFormat.format(
				"等待设备启动，请稍候...{0,number,integer}",
				WAIT_SECONDS));
		int waitedTime = 0;
		// Counts whole seconds by polling every 100 ms, stopping early once stop() sets stoped.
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
	}

	public boolean isDeviceOn() {
		return deviceOn;
	}
	
	public boolean isStarting() {
		return this.starting;
	}

	private void doStartDevice() {
	}

	interface DeviceListener {
		void onDeviceUp();
		void onDeviceDown();
	}
}
