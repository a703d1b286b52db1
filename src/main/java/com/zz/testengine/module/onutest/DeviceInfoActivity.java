/*
 * Shows static device information for the ONU. onCreate registers replyHandler, sends
 * GetDeviceInfoSignal from a background thread, and labels the PON type from OnuEverionment.
 * replyHandler unwraps a GetDeviceInfoReply and forwards its DeviceInfo to showHandler, which
 * fills the text fields and hides the progress bar.
 */
package com.zz.testengine.module.onutest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;

public class DeviceInfoActivity extends BaseActivity {

	public DeviceInfoActivity() {
	}

	private ProgressBar progressBar;
	// 是否第一次加载
	public boolean first = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onu_deviceinfo);
		addReplyHandler(replyHandler);
		doGetData();
		// Only ponType 2 reads as EPON; any other value, -1 included, shows GPON.
		String poponType = OnuEverionment.ponType == 2 ? "EPON"
				: "GPON";
		display(R.id.tvPonType, poponType);
	}

	public void doGetData() {
		//打开进度条
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
			// The send runs off the UI thread, and first is cleared once the signal has been
			// handed over.
			new Thread(new Runnable() {
				
				public void run() {
					ServiceEngine.getServiceEngine().sendDataToService(new GetDeviceInfoSignal());
					first = false;
				}
			}).start();
		

	}

	// Hands the device's reply to showHandler.
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof GetDeviceInfoReply) {
				showHandler.obtainMessage(0, ((GetDeviceInfoReply) msg.obj).getDeviceInfo()).sendToTarget();
			}
		}
	};

	private Handler showHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A what of 10000 carries error text in obj. Any other what is treated as a
			// DeviceInfo, as with the 0 that replyHandler sends.
			if (!Thread.currentThread().isInterrupted()) {
				if (msg.what == 10000) {
					// 统一提示框显示错误
					Toast.makeText(DeviceInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				} else {
					DeviceInfo obj = (DeviceInfo) msg.obj;
					show(obj);
                    // Runs even when show returned early on a null info, so the bar hides either
                    // way.
                    progressBar.setVisibility(View.INVISIBLE);
				}
			}
			super.handleMessage(msg);
		}
	};

	private void show(DeviceInfo obj) {
		if (obj == null) {
			return;
		}
		display(R.id.productClass, obj.getProductClass());
		// The serial-number field is filled with the manufacturer OUI value.
		display(R.id.deviceSerialNum, obj.getManufacturerOUI());
		display(R.id.hardwareVersion, obj.getHardwareVersion());
		display(R.id.softwareVersion, obj.getSoftwareVersion());
		display(R.id.additionalsoftwareVersion, obj.getAdditionalsoftwareVersion());
	}

	private void display(int resId, String value) {
		TextView textView = (TextView) findViewById(resId);
		textView.setText(value);
	}

	/**
	 * 返回时退出当前的Activity
	 */
	public void quitAll() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
