/*
 * Lets the user choose automatic addressing or a static IP address, mask and gateway, then sends
 * the matching commands to the ServiceEngine. initView wires the spinner, which enables the three
 * address fields only for static mode. It also wires the set button, which checks those fields in
 * static mode before calling doSetIp. doSetIp sends either one DHCP signal or a list of
 * static-address commands, and the handler then hides the progress bar and re-enables the button.
 */
package com.zz.testengine.module.highspeedtest.o;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.ext.StartHighSpeedFTPTest;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;

import java.util.List;

/**
 * 设置Ip地址
 * 
 */
public class IpSetTestActivity extends BaseActivity {


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}
    @Override
    public void onBackPressed() {
        finish();
        finish();
    }


    private Button btnIpSet;

	private EditText etIpaddress;

	private EditText etMask;

	private EditText etRoute;

	private Spinner spIpMode;

	private ProgressBar progressBar;


	/**
	 * Both cases hide the progress bar and re-enable the set button; what 1 is posted by doSetIp,
	 * and 10000 also shows the message text in a long toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 10000:
				progressBar.setVisibility(View.INVISIBLE);
				btnIpSet.setClickable(true);
					Toast.makeText(IpSetTestActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
				break;
			case 1:
				progressBar.setVisibility(View.INVISIBLE);
				btnIpSet.setClickable(true);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
                setContentView(R.layout.highspeed_ipset_main);
				initView();
				ServiceEngine.getServiceEngine().addHandler(handler);
		}


	/**
	 * 初始化控件
	 */
	private void initView() {
		btnIpSet = (Button) findViewById(R.id.btnIpSet);
		etIpaddress = (EditText) findViewById(R.id.etIpaddress);
		etMask = (EditText) findViewById(R.id.etMask);
		etRoute = (EditText) findViewById(R.id.etRoute);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		btnIpSet.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
                // Position 1 is the static entry in IpType. Only then are the three fields
                // checked, so automatic mode passes on whatever the disabled fields hold.
                if (spIpMode.getSelectedItemPosition() == 1) {
					// 静态IP，检查IP地址的合法性
					if (!CommonUtil.isIpAddress(etIpaddress.getText().toString())) {
						ToastUtil.getInstance().toastShowL("IP地址格式不对！");
						return;
                    }
                    if (!CommonUtil.isIpAddress(etMask.getText().toString())) {
						ToastUtil.getInstance().toastShowL("子网掩码地址格式不对！");
						return;
                    }
                    if (!CommonUtil.isIpAddress(etRoute.getText().toString())) {
						ToastUtil.getInstance().toastShowL("网关地址格式不对！");
						return;
                    }
                }
				// 获取IP地址
				String ipAddress = etIpaddress.getText().toString();
				// 获取子网掩码
				String mask = etMask.getText().toString();
				// 获取网关
				String route = etRoute.getText().toString();
				// 获取IP模式
				int IpMode = spIpMode.getSelectedItemPosition();
				// Stays disabled until the handler gets what 1 or 10000, which prevents a second
				// submission.
				btnIpSet.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				doSetIp(IpMode, ipAddress, mask, route);

			}

		});

		// Looked up after the button listener is set; that listener reads spIpMode only on a
		// click, and by then it has been assigned.
		spIpMode = (Spinner) findViewById(R.id.spIpType);
		// 自动获取，静态IP
		String[] IpType = new String[]{"自动获取","静态IP"};
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, IpType);

		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spIpMode.setAdapter(aa);

		spIpMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectIpMode(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * IP模式选择
	 * 
	 * @param position
	 */
	private void selectIpMode(int position) {
        // Position 0 (automatic) disables the fields, so only the static entry accepts typed
        // addresses.
        if (position == 0) {
			etIpaddress.setEnabled(false);
			etMask.setEnabled(false);
			etRoute.setEnabled(false);
        } else if (position == 1) {
			etIpaddress.setEnabled(true);
			etMask.setEnabled(true);
			etRoute.setEnabled(true);
		}

	}

	/**
	 * 设置IP地址
	 * 
	 * @param IpMode
	 * @param ipAddress
	 */
	private void doSetIp(int IpMode, String ipAddress, String mask, String route) {

		if (IpMode == 1) {
			// 静态设置
		   final List<StartHighSpeedFTPTest> list = StartHighSpeedFTPTest.
			   setHighSpeedStaticIpaddress(ipAddress, mask, route);
			// Sent on a background thread because each command waits 1000 ms first, so three
			// commands go out at about 1 s, 2 s and 3 s.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (StartHighSpeedFTPTest ss : list) {
						SystemClock.sleep(1000);
						ServiceEngine.getServiceEngine().sendDataToService(ss);
					}
				}
			}).start();
			// Posted right away rather than after the thread ends, so the progress bar hides
			// before all the static commands have been sent.
			handler.obtainMessage(1).sendToTarget();
		} else {
			// dhcp设置
			ServiceEngine.getServiceEngine().sendDataToService(StartHighSpeedFTPTest.setHighSpeedDhcpSignal());
			handler.obtainMessage(1).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceEngine.getServiceEngine().removeHandler(handler);
	}
}
