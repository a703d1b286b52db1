package com.zz.testengine.module.iptv;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.ext.HSpeedTest;
import com.dalrevex.sdk.service.signal.ext.TestOffHspeed;
import com.zz.testengine.module.main.MyGridView;

import java.text.MessageFormat;

public class IptvTestConfigActivity extends BaseActivity {
	
	private MyGridView gridview;
	/**
	 * Volatile because the worker thread in show() reads and clears it while onActivityResult sets
	 * it on the main thread.
	 */
	private volatile boolean firstTimeIn = true;
	private volatile boolean connectFailed;
	
	private ProgressBar progressBar;
	@Override
	public void doQuit() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on a worker thread, so the Toast and finish() are posted to the UI
				// handler.
				showHandler.obtainMessage(SHOW_INFO, "正在关闭iptv模块电源...").sendToTarget();
				String cmd = "EXT:" + ExtCmdMessage.EXT_TEST_OFF_HSPEED.getValue();
				ServiceEngine.getServiceEngine().sendDataToService(new TestOffHspeed());
				showHandler.obtainMessage(EXIT_HIGHSPEED).sendToTarget();
			}
		}).start();
	}

	private final int SHOW_FIRST_IN = 21;
	private final int EXIT_HIGHSPEED = 22;
	private final int SHOW_INFO = 23;
	/**
	 * Created on the main thread, so every case here runs on the UI thread and may touch views.
	 */
	private Handler showHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case SHOW_FIRST_IN:
						doShowInitInfo();
						break;
					case SHOW_INFO:
						Toast.makeText(IptvTestConfigActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
						break;
					case IptvConst.USER_STOP:
						// waitDlg is only created in doShowInitInfo, so these dismiss cases expect
						// that to have run first.
						waitDlg.dismiss();
						break;
					case EXIT_HIGHSPEED:
						doFinish();
						break;
					case IptvConst.HIGH_INIT_SUCCESS:
						waitDlg.dismiss();
						Toast.makeText(IptvTestConfigActivity.this , "iptv模块连接成功!" , Toast.LENGTH_LONG).show();
						break;
					case IptvConst.HIGH_INIT_FAIL:
						waitDlg.dismiss();
						Toast.makeText(IptvTestConfigActivity.this , "iptv模块无法连接!" , Toast.LENGTH_LONG).show();
						break;
					case 10000:
						Toast.makeText(IptvTestConfigActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onBackPressed() {
		dialog();
	}
	
	private void doFinish() {
		finish();
	}
	
	@Override
	public void onActivityResult(int whichActivity, int resultCode, Intent result) {
		// Any return from a launched test, whatever its code or result, marks the first-run setup
		// as done.
		firstTimeIn = false;
	}
	
	/**
	 * Called from onCreate. After a one-second delay, the first entry shows the init dialog and
	 * later entries only call switchMode.
	 */
	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(1000L);
				if(firstTimeIn) {
					showHandler.obtainMessage(SHOW_FIRST_IN).sendToTarget();
					firstTimeIn = false;
				} else {
					switchMode();
				}
			}
		}).start();
	}
	
	private void doShowInitInfo() {
		// This must be published before the wait view is built, because showStatus and the stop
		// button both post through IptvConst.showHandler.
		IptvConst.showHandler = showHandler;
		// 显示初始化界面
		iniDialog();
		waitDlg.show();
		// the device connection, which the power command below needs
		connectFailed = false;
		new ConnectSocketOperation(new ConnectSocketOperation.ConnectSocketListener() {
			@Override
			public void connectSuccess() {
			}

			@Override
			public void connectFail() {
				connectFailed = true;
			}
		}).start();
		// 倒计时
		new Thread(new Runnable() {
			@Override
			public void run() {
				startTimeCount();
			}
		}).start();
		
		// 开机
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cmd = "EXT:" + ExtCmdMessage.EXT_TEST_ON_HSPEED.getValue();
				SystemClock.sleep(1000L);  // 延迟1s
				ServiceEngine.getServiceEngine().sendDataToService(new HSpeedTest());
				switchMode();  // 切换模式
				SystemClock.sleep(25*1000L);  // 等待25s，看模块是否启动完成
				// 通知初始化结果
				showHandler.obtainMessage(connectFailed ? IptvConst.HIGH_INIT_FAIL : IptvConst.HIGH_INIT_SUCCESS).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Counts down WAIT_SECONDS in whole elapsed seconds, polling every 500 ms. With 30 the label
	 * reads 30, 29, … 0 and then shows the connecting text.
	 */
	private void startTimeCount() {
		long begin = System.currentTimeMillis();
		IptvConst.showWaitingStatus(MessageFormat.format("等待iptv模块启动，请稍候...{0,number,integer}", IptvConst.WAIT_SECONDS - 0));
		for (int i = 0; i < IptvConst.WAIT_SECONDS; ) {
			if (System.currentTimeMillis() - begin >= 1000L) {
				++i;
				IptvConst.showWaitingStatus(MessageFormat.format("等待iptv模块启动，请稍候...{0,number,integer}", IptvConst.WAIT_SECONDS - i));
				// Timing restarts from now instead of adding 1000, so polling delay adds up and
				// each step can take up to about 1.5 s.
				begin = System.currentTimeMillis();
			}
			SystemClock.sleep(500L);
		}
		IptvConst.showWaitingStatus("正在连接中。。");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highspeedtest_main);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.initView();
		show();
	}
	
	private Dialog waitDlg;
	private void iniDialog() {
    	IptvConst.waitStartView = new IptvWaitStartView(this);
    	waitDlg = new Dialog(this);
    	waitDlg.setTitle("等待初始化");
    	waitDlg.setContentView(IptvConst.waitStartView);
    	waitDlg.setCancelable(false);
	}
	
	private void initView() {
		// 1.九宫格部分
		gridview = (MyGridView)findViewById(R.id.gridview);
		gridview.setAdapter(new IptvGridAdapter(this));
	}
	
	
	private void switchMode() {
	}
	
}
