package com.zz.testengine.module.highspeedtest.o;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.HighSpeedFtpResultEndReply;
import com.dalrevex.sdk.service.replys.HighSpeedFtpResultReply;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.replys.ext.BoardReply;
import com.dalrevex.sdk.service.signal.ext.SendStopHighSpeedCmd;
import com.dalrevex.sdk.service.signal.ext.StartHighSpeedFTPTest;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.zz.testengine.module.highspeedtest.vo.FtpObject;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighFtpSpeedTestActivity extends BaseActivity
		implements android.view.View.OnClickListener {

	private EditText etaddress, etport, etusername, etpassword, etBufferSize,
			etFile;
	private Map<String, String> configInfos = new HashMap<String, String>();
	public final String splitChar = "|";
	private Spinner spinner;
	private FtpObject[] ftpObjects = null;

	private EditText etData = null;
	private boolean isShow = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}

	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highspeed_ftptest);

		addReplyHandler(mhandler);

		etData = (EditText) findViewById(R.id.etData);

		etaddress = (EditText) findViewById(R.id.etFtpAddress);
		etport = (EditText) findViewById(R.id.etFtpPort);
		etusername = (EditText) findViewById(R.id.etUserName);
		etpassword = (EditText) findViewById(R.id.etPassword);
		etFile = (EditText) findViewById(R.id.etFile);
		etBufferSize = (EditText) findViewById(R.id.etBufferSize);

		ftpObjects = getConfigInfo();

		spinner = (Spinner) findViewById(R.id.sphistory);
		ArrayAdapter<FtpObject> adapter = new ArrayAdapter<FtpObject>(
				HighFtpSpeedTestActivity.this,
				android.R.layout.simple_spinner_item, ftpObjects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		SpinnerSelectedListener l = new SpinnerSelectedListener();
		spinner.setOnItemSelectedListener(l);
		spinner.setVisibility(View.VISIBLE);

		this.findViewById(R.id.btnStart).setOnClickListener(this);
		this.findViewById(R.id.btnStop).setOnClickListener(this);

		this.findViewById(R.id.btnSaveFtp).setOnClickListener(this);
		this.findViewById(R.id.btnRemoveFtp).setOnClickListener(this);
		this.findViewById(R.id.btnQuitFtp).setOnClickListener(this);
	}

	class SpinnerSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			show(ftpObjects[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnStart) {
			if (isRunning) {
				ToastUtil.getInstance().toastShowS("正在测试中。。");
				return;
			}

			Environment.highspeed_forceStop = false;
			isShow = true;
			etData.append("开始测速,请等待..." + "\n");
			this.doSpeedTest();
		} else if (v.getId() == R.id.btnStop) {
			isRunning = false;
			isShow = false;

			Environment.highspeed_forceStop = true;
			etData.append("人工停止测速！");

			ServiceEngine.getServiceEngine().sendDataToService(
					new SendStopHighSpeedCmd());
		} else if (v.getId() == R.id.btnSaveFtp) {
			doSave();
		} else if (v.getId() == R.id.btnRemoveFtp) {
			if (spinner.getSelectedItem() == null) return;
			FtpObject item = (FtpObject) spinner.getSelectedItem();
			// Rebuild the list without the selected entry
			FtpObject[] objs = new FtpObject[ftpObjects.length - 1];
			int index = 0;
			for (FtpObject obj : ftpObjects) {
				if (obj != item) {
					objs[index++] = obj;
				}
			}

			ftpObjects = objs;
			ArrayAdapter<FtpObject> adapter = new ArrayAdapter<FtpObject>(
					HighFtpSpeedTestActivity.this,
					android.R.layout.simple_spinner_item, ftpObjects);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			configInfos.remove(item.getAddress());
			FileUtil.writeFile(getFilesDir() + "/config/highspeed/ftpconfig.txt", configInfos);

			ToastUtil.getInstance().toastShowS("删除成功");
		} else if (v.getId() == R.id.btnQuitFtp) {
			doQuit();
		}
	}

	private void doSpeedTest() {
		if (!CommonUtil.isEmpty(etaddress) && !CommonUtil.isEmpty(etport)
				&& !CommonUtil.isEmpty(etusername)
				&& !CommonUtil.isEmpty(etpassword)
				&& !CommonUtil.isEmpty(etBufferSize)) {

			String address = etaddress.getText().toString();
			String port = etport.getText().toString();
			String user = etusername.getText().toString();
			String pwd = etpassword.getText().toString();

			String file = etFile.getText().toString();

			String buffersize = CommonUtil.isEmpty(etBufferSize) ? null
					: etBufferSize.getText().toString();

			StartHighSpeedFTPTest st = new StartHighSpeedFTPTest(address, port,
					user, pwd, file, buffersize);

			ServiceEngine.getServiceEngine().sendDataToService(st);
			isRunning = true;

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {


				}
			});

			t.start();

		} else {
			ToastUtil.getInstance().toastShowS("请输入信息!");
		}

	}

	private void show(FtpObject ftpObject) {
		etaddress.setText(ftpObject.getAddress());
		etport.setText(String.valueOf(ftpObject.getPort()));
		etusername.setText(ftpObject.getUsername());
		etpassword.setText(ftpObject.getPassword());
		etFile.setText(ftpObject.getFile());
		etBufferSize.setText(ftpObject.getBufferSize());
	}

	private FtpObject[] getConfigInfo() {
		List<String> records = FileUtil.readFileByLines(getFilesDir() + "/config/highspeed/ftpconfig.txt");
		if (records == null || records.size() <= 0)
			return new FtpObject[0];

		List<FtpObject> objects = new ArrayList<FtpObject>();
		String[] strs = null;
		FtpObject ftpObject = null;
		for (String recd : records) {
			strs = recd.split("\\" + splitChar);
			if (strs.length < 6)
				continue;
			ftpObject = new FtpObject();
			ftpObject.setAddress(strs[0]);
			ftpObject.setPort(Integer.parseInt(strs[1]));
			ftpObject.setUsername(strs[2]);
			ftpObject.setPassword(strs[3]);
			ftpObject.setFile(strs[4]);
			ftpObject.setBufferSize(strs[5]);

			objects.add(ftpObject);

			configInfos.put(strs[0], recd);
		}

		return objects.toArray(new FtpObject[objects.size()]);

	}

	private void doSave() {
		if (!CommonUtil.isEmpty(etaddress) && !CommonUtil.isEmpty(etport)
				&& !CommonUtil.isEmpty(etusername)
				&& !CommonUtil.isEmpty(etpassword)
				&& !CommonUtil.isEmpty(etBufferSize)) {
			String address = etaddress.getText().toString();
			String port = etport.getText().toString();
			String user = etusername.getText().toString();
			String pwd = etpassword.getText().toString();
			String file = etFile.getText().toString();
			String buffersize = etBufferSize.getText().toString();

			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append(address).append(splitChar).append(port)
					.append(splitChar).append(user).append(splitChar)
					.append(pwd).append(splitChar).append(file)
					.append(splitChar).append(buffersize);

			configInfos.put(address, sBuilder.toString());

			FileUtil.writeFile(getFilesDir() + "/config/highspeed/ftpconfig.txt", configInfos);

			ToastUtil.getInstance().toastShowS("保存成功");
		} else {
			ToastUtil.getInstance().toastShowS("请输入信息!");
		}
	}

	/**
	 * 显示消息处理
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
			} else {
				if (msg.obj instanceof HighSpeedFtpResultEndReply) {
					HighSpeedFtpResultEndReply reply = (HighSpeedFtpResultEndReply) msg.obj;
					isRunning = false;
					etData.append(reply.data + "\n");
				} else if (msg.obj instanceof HighSpeedFtpResultReply) {
					HighSpeedFtpResultReply reply = (HighSpeedFtpResultReply) msg.obj;
					etData.append(reply.data + "\n");
				} else if (msg.obj instanceof BoardReply) {
					BoardReply reply = (BoardReply) msg.obj;
				} else if (msg.obj instanceof StringReply) {

				}

				switch (msg.what) {
				case SUCCESS:
					break;
				case FAILURE:
					ToastUtil.getInstance().toastShowS(msg.obj.toString());
					break;
				case THREADTIME:
					etData.append(msg.obj.toString() + "\n");
					etData.setSelection(etData.getText().length());
					break;
				case THREADTIME_ERROR:
					ToastUtil.getInstance().toastShowS(msg.obj.toString());
					isRunning = false;
					break;
				case THREADTIME_FORCE:
					isRunning = false;
					etData.append(msg.obj.toString() + "\n");
					break;
				case 10000:
					isRunning = false;
					ToastUtil.getInstance().toastShowS(msg.obj.toString());
					break;

				}
			}

			super.handleMessage(msg);
		}
	};

	private final int FAILURE = -1;
	private final int SUCCESS = 1;
	private final int THREADTIME = 10001;
	private final int THREADTIME_ERROR = 10002;
	private final int THREADTIME_FORCE = 10003;

	private volatile boolean isRunning = false;
}
