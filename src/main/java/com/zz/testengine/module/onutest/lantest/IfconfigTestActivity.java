/*
 * Runs an interface-configuration query through the shared service engine and streams its text
 * output into an EditText. The start button sends a start signal. When mhandler receives the start
 * reply, a background thread sends a get signal once a second for as long as isRunin is true. Each
 * string reply has its echo prefixes stripped and is appended to the output, and polling stops
 * once the accumulated text contains "END". The handler is registered in onCreate and removed in
 * onDestroy, so replies reach it only while the activity exists.
 */
package com.zz.testengine.module.onutest.lantest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.StartIfConfigReply;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetIfConfigSignal;
import com.dalrevex.sdk.service.signal.cmd.StartIfConfigSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;

public class IfconfigTestActivity extends BaseActivity {

	
	private final int ERROR_MESSAGE = -1;
	private final int FORCESTOP_MESSAGE = 0;
	private final int NORMAL_MESSAGE = 1;
	private EditText etData = null;// 命令返回信息
	/**
	 * Prefix built from the get-command value; it is removed, along with END, from the text of
	 * what=10001 messages before that text is shown.
	 */
	private final String IGNORE = "CMD:" + CmdMessage.MSG_IFCONFIG_GET.getValue() + ",";// 回显数据忽略的关键字符串
	private volatile boolean findEnd = false;// 是否发现“END”标识位


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lantest_ifconfigtest);
		// Registering mhandler lets the engine deliver its replies here; onDestroy unregisters it.
		ServiceEngine.getServiceEngine().addHandler(mhandler);
		etData = (EditText)findViewById(R.id.etData);
		Button btn = (Button)findViewById(R.id.start);
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears the previous run's output because the END check scans the whole text; a
				// leftover END would stop the next polling loop at its first reply.
				etData.setText("");
				startCommandThread();
			}
			
		});
		btn = (Button)findViewById(R.id.quit);
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing isRunin ends the polling thread's loop once its current sleep finishes.
				isRunin = false;
				finish();
			}
			
		});
		
	}
	/**
	 * 开始命令状态
	 */
	private void startCommandThread() {
		findEnd = false;
		// Only the start request is sent here; polling begins when the StartIfConfigReply arrives
		// in mhandler.
		ServiceEngine.getServiceEngine().sendDataToService(new StartIfConfigSignal());
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunin = false;
		// Dropping queued messages and unregistering keeps later replies from reaching etData
		// after the activity is gone.
		mhandler.removeCallbacksAndMessages(null);
		ServiceEngine.getServiceEngine().removeHandler(mhandler);
	}

	
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message is dispatched first by the type of its object and then by msg.what, so
			// one message can pass through both branches.
			if(!Thread.currentThread().isInterrupted()){
				if((msg.obj instanceof StartIfConfigReply)){
					//启动成功，开始循环获取数据
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							isRunin = true;
							while (isRunin) {
								ServiceEngine.getServiceEngine().sendDataToService(new GetIfConfigSignal());
								SystemClock.sleep(1000);
							}
						}
					}).start();
				}else if((msg.obj instanceof StringReply)){
					String temp = ((StringReply)msg.obj).getData();
					// Removes literal echo markers before appending; END itself stays in the text
					// because the check below looks for it.
					String temps = temp.replace("CMD:46,", "").replace("CMD:43,", "").replace("INFO:0", "");
					etData.append(temps);
					// The whole accumulated text is checked, not just this reply, so an END split
					// across two replies still stops polling.
					if (etData.getText().toString().contains("END")) {
						isRunin = false;
					}
				}
				switch (msg.what) {
				case ERROR_MESSAGE:
					etData.append(msg.obj.toString()+"\n");
					break;
				case NORMAL_MESSAGE:
					etData.append(msg.obj.toString()+"\n");
					break;
				case FORCESTOP_MESSAGE:

					break;
				// 10000 replaces the output, while 10001 appends with IGNORE and END removed and
				// then moves the cursor to the end.
				case 10000:
					etData.setText(msg.obj.toString()+"\n");
					break;
				case 10001:
					etData.append(msg.obj.toString().replace(IGNORE, "").replace("END", "")+"\n");
					etData.setSelection(etData.getText().length());
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	private boolean isGet = true;
	/**
	 * Loop flag for the polling thread; it is set true when the thread starts and false by END,
	 * quit or onDestroy.
	 */
	private boolean isRunin = false;


	@Override
	protected void doQuit() {
		
	}
}
