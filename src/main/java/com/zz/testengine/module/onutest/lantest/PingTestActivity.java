/*
 * Pings a user-entered IP address or domain through the service engine and streams the text output
 * into an EditText. Up to five saved addresses are kept in a config file that feeds the address
 * field's dropdown. Start validates the address, sets isRunning, clears LanTestEnv.forceStop and
 * sends a start signal; the start reply then launches a thread that sends a get signal each second
 * while isRunning holds. String replies are cleaned and appended, and a reply containing "max"
 * ends the run. Stop, quit, doQuit and error messages set forceStop, while stop, doQuit and
 * onDestroy clear isRunning.
 */
package com.zz.testengine.module.onutest.lantest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.StartPingReply;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetPingSignal;
import com.dalrevex.sdk.service.signal.cmd.StartPingSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class PingTestActivity extends BaseActivity {
	private final int ERROR_MESSAGE = -1;
	/**
	 * Volatile because the polling thread reads it while the main thread clears it; while true it
	 * also blocks a second start.
	 */
	private volatile boolean isRunning = false;
	private EditText etData = null;
	private AutoCompleteTextView etIp = null;
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Prefix built from the get-command value and stripped from lines of what=10001 text.
	 */
	private final String IGNORE = "CMD:" + CmdMessage.MSG_PING_GET.getValue() + ",";


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		mhandler.removeCallbacksAndMessages(null);
		ServiceEngine.getServiceEngine().removeHandler(mhandler);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lantest_pingtest);
		ServiceEngine.getServiceEngine().addHandler(mhandler);

		etData = (EditText) findViewById(R.id.etData);

		// Each line of this file becomes one saved address; the file is rewritten on every save or
		// remove.
		urlList = FileUtil.readFileByLines("/sdcard/zznew/config/pingtest/config.txt");

		etIp = (AutoCompleteTextView) findViewById(R.id.ipaddress);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(PingTestActivity.this,
				android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
		etIp.setAdapter(adapter);

		etIp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the saved-address list on a tap, without waiting for typed text.
				etIp.showDropDown();
			}

		});

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtil.isEmpty(etIp)) {
					ToastUtil.getInstance().toastShowS("地址输入栏为空！");
					return;
				}
				String urlStr = etIp.getText().toString();
				// An address already saved is neither added again nor written back to the file.
				if (urlList.contains(urlStr)) {
					return;
				} else {
					// Keeps at most five entries by dropping the last one first; with five saved,
					// the fifth is removed and the new address becomes the new fifth.
					if (urlList.size() >= 5) {
						urlList.remove(urlList.size() - 1);
					}
				}
				urlList.add(urlStr);
				FileUtil.writeFile("/sdcard/zznew/config/pingtest/config.txt", urlList);
				// The adapter was built from an array snapshot, so it is rebuilt to show the
				// changed list.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(PingTestActivity.this,
						android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
				etIp.setAdapter(adapter);
				ToastUtil.getInstance().toastShowS("保存成功！");
			}
		});

		Button remove = (Button) findViewById(R.id.remove);
		remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtil.isEmpty(etIp)) {
					return;
				} else {
					String urlStr = etIp.getText().toString();
					// Removes the typed text only if it equals a saved entry, but the file is
					// rewritten and the field cleared in every case.
					urlList.remove(urlStr);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(PingTestActivity.this,
							android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
					etIp.setAdapter(adapter);
					FileUtil.writeFile("/sdcard/zznew/config/pingtest/config.txt", urlList);
					etIp.setText("");
					ToastUtil.getInstance().toastShowS("删除成功！");
				}
			}
		});

		Button btn = (Button) findViewById(R.id.start);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRunning) {
					ToastUtil.getInstance().toastShowS("正在测试中。。");
					return;
				}
				// 检测地址框
				if (CommonUtil.isEmpty(etIp)) {
					ToastUtil.getInstance().toastShowS("地址输入栏为空！");
					return;
				}
				// Input that is neither an IP address nor a domain is reported through the handler
				// as ERROR_MESSAGE, which also sets forceStop.
				if (!CommonUtil.isIpAddress(etIp.getText().toString()) && !CommonUtil.isNetworkDomain(etIp.getText().toString())) {
					String errorStr = "ping: unknown host " + etIp.getText().toString() + "\n";
					mhandler.obtainMessage(ERROR_MESSAGE, errorStr).sendToTarget();
					return;
				}

				etData.setText("");
				String localIp = etIp.getText().toString();
				startCommandThread(localIp);
			}
		});

		btn = (Button) findViewById(com.grandway.pmt200_en.R.id.stop);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping ends the polling loop and posts a 10001 message so the stop notice
				// appears in the output.
				isRunning = false;
				LogcatUtil.d("forceStop");
				LanTestEnv.forceStop = true;
				mhandler.obtainMessage(10001, "人工停止测试！").sendToTarget();
			}

		});
		btn = (Button) findViewById(R.id.quit);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogcatUtil.d("forceStop");
				// Quit leaves isRunning as it is; onDestroy clears it after finish().
				LanTestEnv.forceStop = true;
				finish();
			}

		});
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				if (msg.obj instanceof StringReply) {
					StringReply mm = (StringReply) msg.obj;
					// Strips literal echo markers, and blank leftovers are skipped so that polls
					// without new output add nothing.
					String data = mm.getData().replace("CMD:38,INFO:0", "").replace("CMD:39,", "").replace("INFO:0", "");
					if (!TextUtils.isEmpty(data.trim())) {
						etData.append(data);
					}
					// The raw reply is tested, and any reply containing "max" ends the run by
					// stopping polling and setting forceStop.
					if (mm.getData().contains("max")) {
						LanTestEnv.forceStop = true;
						isRunning = false;
					}
				} else if (msg.obj instanceof StartPingReply) {
					// 启动ping测试成功，开线程获取数据
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								while (isRunning) {
									ServiceEngine.getServiceEngine().sendDataToService(new GetPingSignal());
									SystemClock.sleep(1000);
								}
							} catch (Exception e) {
							}
						}
					}).start();
				}
				switch (msg.what) {
				case ERROR_MESSAGE:
					etData.append(msg.obj.toString() + "\n");
					LogcatUtil.d("forceStop");
					LanTestEnv.forceStop = true;
					break;
				case 10001:
					// Splits 10001 text into lines, drops empty lines and short lines that start
					// with IGNORE plus INFO:0 (shorter than that prefix's length plus five), and
					// strips the markers from the rest.
					String[] all = msg.obj.toString().split("\n");
					for (String str : all) {
						if (str != null && !"".equals(str.trim()) && !(str.startsWith(IGNORE + "INFO:0") && str.length() < (IGNORE + "INFO:0").length() + 5)) {
							etData.append(str.replace(IGNORE, "").replace("END", "").replace(",INFO:0", "") + "\n");
						}
					}
					// Moves the cursor to the end so the newest output stays in view.
					etData.setSelection(etData.getText().length());
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void startCommandThread(String ipaddress) {
		// isRunning is set before the start signal is sent, so the polling thread launched by the
		// start reply finds it true.
		isRunning = true;
		LogcatUtil.d("forceStop");
		LanTestEnv.forceStop = false;
		ServiceEngine.getServiceEngine().sendDataToService(new StartPingSignal(ipaddress, 10));
	}
	
	@Override
	protected void doQuit(){
		// Sets the shared stop flag and ends polling before closing the screen.
		LogcatUtil.d("forceStop");
		LanTestEnv.forceStop = true;
		isRunning = false;
		finish();
	}
}
