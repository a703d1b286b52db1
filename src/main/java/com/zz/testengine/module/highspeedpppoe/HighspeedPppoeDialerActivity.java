package com.zz.testengine.module.highspeedpppoe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.AddDefaultRouteReply;
import com.dalrevex.sdk.service.replys.PPPoeSuccessReply;
import com.dalrevex.sdk.service.replys.StopPPPoeReply;
import com.dalrevex.sdk.service.signal.ext.HighSpeedTestSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.pppoe.PasswordObject;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class HighspeedPppoeDialerActivity extends BaseActivity {

	private Spinner spinner;
	private EditText etusername;
	private EditText etpassword;
	private EditText etData;
	private PasswordObject[] passwordObjects;
	public final String splitChar = "|";
	private StringBuffer sb = new StringBuffer();
	private boolean isGetIPAddress=false;

	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.highspeedpppoe_main);
        ServiceEngine.getServiceEngine().addHandler(mhandler);
		etData = findViewById(R.id.etData);
		etusername = findViewById(R.id.etusername);
		etpassword = findViewById(R.id.etpassword);
		
		this.passwordObjects = getConfigInfo();

		spinner = findViewById(R.id.sphistory);
		// 简单列表样式
	     ArrayAdapter<PasswordObject> adapter = new ArrayAdapter<PasswordObject>(this,
	                android.R.layout.simple_spinner_item, this.passwordObjects);
	        // 简单列表样式
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
	        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
	        spinner.setVisibility(View.VISIBLE);
		((Button) this.findViewById(R.id.connect)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isGetIPAddress=true;
				sb.setLength(0);
				final String u = etusername.getText().toString();
				final String p = etpassword.getText().toString();
				saveUserName(u, p);
				if ((u.length() < 1) || (p.length() < 1)) {
					Toast.makeText(HighspeedPppoeDialerActivity.this, R.string.input, Toast.LENGTH_SHORT).show();
					return;
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							//开始拨号前先停止测试
							ServiceEngine.getServiceEngine()
									.sendDataToService(HighSpeedTestSignal.stopHighSpeedHttpTest());
							SystemClock.sleep(1000);
									ServiceEngine.getServiceEngine()
											.sendDataToService(HighSpeedTestSignal.startHighSpeedPPPoe1(u, p));
								SystemClock.sleep(1000);
								ServiceEngine.getServiceEngine()
										.sendDataToService(HighSpeedTestSignal.startHighSpeedPPPoe2());
						}
					}).start();
				}
			}
		});
		((Button) this.findViewById(R.id.disconnect)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGetIPAddress=false;
				hangUp();
			}
		});
		((Button) this.findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String u = etusername.getText().toString();
				String p = etpassword.getText().toString();
				if (CommonUtil.isEmpty(u) || CommonUtil.isEmpty(p)) {// 为空则返回
					Toast.makeText(HighspeedPppoeDialerActivity.this, "请输入用户名和密码!", Toast.LENGTH_LONG).show();
					return;
				}
				// 最多只能存储5条历史记录，超过则覆盖最后一行
				PasswordObject password = new PasswordObject();
				password.setUsername(u);
				password.setPassword(p);
				if (passwordObjects.length >= 5) {// 超过5个则不再新增，覆盖最后一条
					// 最后一条
					passwordObjects[passwordObjects.length - 1] = password;
				} else {// 将数据扩张一位
					PasswordObject[] oldArr = passwordObjects;
					PasswordObject[] newArr = new PasswordObject[oldArr.length + 1];
					int index = 0;
					for (PasswordObject password2 : oldArr) {
						newArr[index++] = password2;
					}
					newArr[index] = password;
					passwordObjects = newArr;
				}
				// 更新到spinner中
				 ArrayAdapter<PasswordObject> adapter = new ArrayAdapter<PasswordObject>(HighspeedPppoeDialerActivity.this,
						 android.R.layout.simple_spinner_item, passwordObjects);
				        // 简单列表样式
				        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        spinner.setAdapter(adapter);
				        spinner.setSelection(passwordObjects.length - 1);// 选择最后一个
				// 保存到磁盘
				List<String> strList = new ArrayList<String>();
				for (PasswordObject password2 : passwordObjects) {
					strList.add(password2.getUsername() + splitChar + password2.getPassword());
				}
				String con = getFilesDir() + "/config/highspeedpppoedialer/config.txt";
				FileUtil.writeFile(con, strList);
				Toast.makeText(HighspeedPppoeDialerActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			}
		});
		((Button) this.findViewById(R.id.btnRemove)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (spinner.getSelectedItem() == null) {
					return;
				}
				PasswordObject password = (PasswordObject) spinner.getSelectedItem();
				// 移除资源
				PasswordObject[] oldArr = passwordObjects;
				PasswordObject[] newArr = new PasswordObject[oldArr.length - 1];
				int index = 0;
				for (PasswordObject password2 : oldArr) {
					if (password2 == password) {
						continue;
					}
					newArr[index++] = password2;
				}
				passwordObjects = newArr;
				// 更新到spinner中
				ArrayAdapter<PasswordObject>  adapter = new ArrayAdapter<PasswordObject>(HighspeedPppoeDialerActivity.this,
						android.R.layout.simple_spinner_item, passwordObjects);
				// 简单列表样式
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				// 保存到磁盘
				List<String> strList = new ArrayList<String>();
				for (PasswordObject password2 : passwordObjects) {
					strList.add(password2.getUsername() + splitChar + password2.getPassword());
				}
				String con = getFilesDir() + "/config/highspeedpppoedialer/config.txt";
				FileUtil.writeFile(con, strList);
				Toast.makeText(HighspeedPppoeDialerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			}
		});
		((Button) this.findViewById(R.id.quit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}

	@SuppressLint("WrongConstant")
	private void saveUserName(String u, String p) {
		if (CommonUtil.isEmpty(u) || CommonUtil.isEmpty(p)) {// 为空则返回
			Toast.makeText(HighspeedPppoeDialerActivity.this, "请输入用户名和密码!", Toast.LENGTH_LONG).show();
			return;
		}
		// 最多只能存储5条历史记录，超过则覆盖最后一行
		PasswordObject password = new PasswordObject();
		password.setUsername(u);
		password.setPassword(p);
		if (this.passwordObjects.length >= 5) {// 超过5个则不再新增，覆盖最后一条
			// 最后一条
			this.passwordObjects[this.passwordObjects.length - 1] = password;
		} else {// 将数据扩张一位
			PasswordObject[] oldArr = this.passwordObjects;
			PasswordObject[] newArr = new PasswordObject[oldArr.length + 1];
			int index = 0;
			for (PasswordObject password2 : oldArr) {
				newArr[index++] = password2;
			}
			newArr[index] = password;
			this.passwordObjects = newArr;
		}
		// 更新到spinner中
        ArrayAdapter<PasswordObject> adapter = new ArrayAdapter<PasswordObject>(HighspeedPppoeDialerActivity.this,
                android.R.layout.simple_spinner_item, passwordObjects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(passwordObjects.length - 1);
		// 保存到磁盘
		List<String> strList = new ArrayList<String>();
		for (PasswordObject password2 : this.passwordObjects) {
			strList.add(password2.getUsername() + splitChar + password2.getPassword());
		}
		String con = getFilesDir() + "/config/highspeedpppoedialer/config.txt";
		FileUtil.writeFile(con, strList);
	}

	@Override
	protected void doQuit() {
		finish();
		finish();
	}

	private void show(PasswordObject userInfo) {
		if (userInfo == null || userInfo.getUsername().trim().equals("")) {
			return;
		} else {
			etusername.setText(userInfo.getUsername());
			etpassword.setText(userInfo.getPassword());
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			show(passwordObjects[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	private PasswordObject[] getConfigInfo() {
		String fileName = getFilesDir() + "/config/highspeedpppoedialer/config.txt";
		List<String> sList = FileUtil.readFileByLines(fileName);
		if (sList != null && sList.size() > 0) {
			List<PasswordObject> passwordObjectList = new ArrayList<PasswordObject>();
			for (String item : sList) {
				String[] split = item.split("\\" + this.splitChar);
				if (split.length >= 2) {
					PasswordObject password = new PasswordObject();
					password.setUsername(split[0]);
					password.setPassword(split[1]);
					passwordObjectList.add(password);
				}
			}
			return passwordObjectList.toArray(new PasswordObject[passwordObjectList.size()]);
		} else {
			return new PasswordObject[0];
		}
	}

	private void hangUp() {
		ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.stopHighSpeedHttpTest());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1:

			break;

		case Menu.FIRST + 2:
			doQuit();

			break;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public void onBackPressed() {
		if(isGetIPAddress){
			ToastUtil.getInstance().toastShowS("正在拨号中！");
			return;
		}
		dialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceEngine.getServiceEngine().removeHandler(mhandler);
	}
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(Thread.currentThread().isInterrupted()){
				return;
			}
			if(msg.obj instanceof AddDefaultRouteReply){
				LogcatUtil.d("PPPOE拨号成功");
				etData.append("\nPPPoE拨号成功！");
			}else if(msg.obj instanceof PPPoeSuccessReply){//将自带的PPPOE拨号得到的IP设为默认网关
				PPPoeSuccessReply rep = (PPPoeSuccessReply) msg.obj;
				etData.append(rep.data);
				sb.append(rep.data);
				if(!TextUtils.isEmpty(rep.ipAddress)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							ServiceEngine.getServiceEngine()
							     .sendDataToService(HighSpeedTestSignal.delDefualt());
							SystemClock.sleep(2000);
							ServiceEngine.getServiceEngine()
							   .sendDataToService(HighSpeedTestSignal.addDefaule(rep.ipAddress));
						}
					}).start();
				isGetIPAddress=false;
				}else{
				isGetIPAddress=true;//尚未获取到IP地址，仍在拨号中
				}
			}else if(msg.obj instanceof StopPPPoeReply){
				ToastUtil.getInstance().toastShowS("PPPoe已断开连接！");
				etData.setText("");
			}
		}
	};
}
