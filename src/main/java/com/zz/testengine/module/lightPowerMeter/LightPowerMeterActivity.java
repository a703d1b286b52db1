package com.zz.testengine.module.lightPowerMeter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.zz.testengine.util.ByteUtil;

public class LightPowerMeterActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "LightPowerMeterActivity";
	private TextView mTextV_wavelength, mTextV_wavelength_name; // 波长
	private TextView mTextV_rate, mTextV_rate_name; // 功率
	private Button mBtn_rate;
	private EditText mEditT_rate;
	private Spinner mSpin_wavelengthSelect; // 波长选择下拉框

	private String mCmdReadPower;

	private final int SHOW_READ_POWER = -1;
	private final int EXIT_READ_POWER = 2;
	private final int PAUSE_READ_POWER = 3;

	private int mInt_wavelengthSelect = 0; // 当前选中的波长
	private Boolean mISOver = false;
	private boolean mContinueReadPower = true;
	private boolean mbReadPower = true;

	private String mCurStrWavelength = "" + 10000 + ""; // 当前的波长
	private String[] mWavelengths = { "850", "1300", "1310", "1490", "1550",
			"1625" };
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.light_powermeter);
		intiView();
		mbShowExitDialog = true; // 显示退出
		mCmdReadPower = String.format("EXT:%d", ExtCmdMessage.EXT_TEST_GET_OPTICALPOWER.getValue());
		doInitPort();

	}

	// 点击输入框以外的区域时隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		boolean isDispatch = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
							|| y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return isDispatch;
	}




	private void intiView() {
		mTextV_wavelength = (TextView) findViewById(R.id.TextV_wavelength); // 波长数值
		mTextV_wavelength_name = (TextView) findViewById(R.id.TextV_wavelength_name); // 波长文字
		mTextV_rate = (TextView) findViewById(R.id.TextV_rate); // 功率数值
		mTextV_rate_name = (TextView) findViewById(R.id.TextV_rate_name); // 功率文字
		mEditT_rate = (EditText) findViewById(R.id.EditV_rate); // 标准功率值
		mBtn_rate = (Button) findViewById(R.id.Button_rate); // 校准按钮
		mSpin_wavelengthSelect = (Spinner) findViewById(R.id.Spin_wavelength); // 波长选择下拉框
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		mEditT_rate.setOnClickListener(this);
		mBtn_rate.setOnClickListener(this);
		mEditT_rate.setVisibility(View.GONE);
		mBtn_rate.setText("");

		mTextV_wavelength_name.setTextSize(18);
		mTextV_wavelength.setTextSize(28);
		mTextV_rate_name.setTextSize(18);
		mTextV_rate.setTextSize(28);
		mBtn_rate.setTextSize(20);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mWavelengths); // 选项下拉菜单适配器
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置下拉菜单样式
		mSpin_wavelengthSelect.setAdapter(adapter);
		mSpin_wavelengthSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// 首次进入界面时的选中事件不处理
				if (mSpinnerFirst) {
					mSpinnerFirst = false;
					return;
				}

				// 如果波长相等，不切换
				if (position == getWaveLevel(mCurStrWavelength)) {
					return;
				}

				if (position < mWavelengths.length && position >= 0) {
					mTextV_wavelength
							.setText(mWavelengths[position]);
					changeWavelength(position); // 切换到指定的波长
				}
				mCurStrWavelength = mWavelengths[position]; // 改变当前波长
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mTextV_wavelength.setText("--");
		mTextV_rate.setText("--");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mISOver = true;
		mContinueReadPower = false;
		mbReadPower = false;
	}

	@Override
	public void onBackPressed() {
		mISOver = true;
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Environment.closeSocket();
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
				doFinish();
			}
		}).start();
	}

	private void doFinish() {
		this.finish();

	}
	private void doInitPort(){
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Environment.initSocket();
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
				readPowerDetail();
			}
		}).start();
	}
	public void startReadPower() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// ***** 开启读波长功率线程 *****//
				readPowerDetail();
			}
		}).start();
	}

	protected void readPowerDetail() {
		while (mContinueReadPower) {
			if (!mbReadPower) {
				if (mContinueReadPower) {
					// 暂停读取时等待
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			try {
				if (mISOver)
					break;
				// 每隔0.2s读取一次数据
				Thread.sleep(200);
				Log.d(TAG, "");
				Environment.socketOut.writeBytes(mCmdReadPower + "\n");
				String strs = Environment.socketIn.readLine();
				Log.d(TAG, "readPowerDetail: " + strs);
				if (null == strs) {
					throw new RuntimeException("");
				}
				showHandler.obtainMessage(SHOW_READ_POWER, strs)
						.sendToTarget();
			} catch (Exception ex) {// 防止 阻塞异常
				Log.d(TAG, "readPowerDetail: Exception");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button_rate) {
			String StrRate = mEditT_rate.getText().toString();
			if (mEditT_rate.getVisibility() == View.VISIBLE
					&& (StrRate == null || StrRate.equals(""))) {
				mEditT_rate.setVisibility(View.GONE);
				mBtn_rate.setText("");
				mbReadPower = true;
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				return;
			}
			mEditT_rate.setVisibility(mEditT_rate.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			mBtn_rate.setText(mEditT_rate.getVisibility() == View.GONE ? "" : "");
			if (mEditT_rate.getVisibility() == View.VISIBLE) {
				mbReadPower = false;
			} else {
				if (mEditT_rate.getVisibility() == View.GONE) {
					mTextV_rate.setText(StrRate);
					mEditT_rate.setText("");
					mbReadPower = true;
				}
				// *********** 10000波长不校准 ************//
				if (!("10000".equals(mCurStrWavelength))) {
					float rate;
					try {
						rate = Float.parseFloat(StrRate);
					} catch (NumberFormatException e) {// 非数字不校准
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
						return;
					}
					char[] calibrateCmd = getCalibrateCmd(dBmToMw(-rate));
					if (calibrateCmd == null) {
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
						return;
					}
					// its "XX|XX|XX|XX" sent as a reading's RESULT carries the bytes
					sendCmd(String.format("EXT:%d,%s", ExtCmdMessage.EXT_TEST_ADJUST_OPTICALPOWER.getValue(),
							new String(calibrateCmd, 13, 11).replace('|', ',')));
				}
			}
		}
	}

	public float dBmToMw(float dBm) {
		return (float) (Math.pow(10, dBm / 10));
	}

	public float mwToDBm(float fMw) {
		return (float) (10 * Math.log10(fMw));
	}

	public char[] getCalibrateCmd(float fMw) {
		char[] strcmd = new char[24];
		Log.d(TAG, "getCalibrateCmd: fMw " + fMw);
		byte[] bytes = ByteUtil.getBytes(fMw);

		if (bytes.length < 0 || bytes.length > 4) {
			return null;
		}

		char[] cmdValue = byte2Int16(bytes);
		if (cmdValue.length < 0 || cmdValue.length > 8) {
			return null;
		}
		// 从第13位起写入十六进制字符，每两个字符之间插入'|'
		int addCount = 0;
		for (int i = 0; i < cmdValue.length; i++) {
			strcmd[13 + addCount + i]= cmdValue[i];
			if (i % 2 == 1 && i < (cmdValue.length - 1)) {
				strcmd[14 + addCount + i]= '|';
				addCount++;
			}
		}

		Log.d(TAG, "getCalibrateCmd: " + strcmd.toString());

		return strcmd;

	}

	private char[] byte2Int16(byte[] bytes) {

        char[] buf = new char[bytes.length * 2];
        char digital[] = "0123456789ABCDEF".toCharArray();
        //bit运算符
        for (int i = 0; i < bytes.length; i++)
        {
            byte b = bytes[i];
            int bt = (b & 0xf0) >> 4;
            buf[i * 2] = digital[bt];
            bt = b & 0xf;
            buf[i * 2 + 1] = digital[bt];
        }
        return buf;
	}

	protected void showPower(String sPower) {
		// 没能读到功率值
		if ((sPower == null) || sPower.equals("")) {
			return;
		}
		if (sPower.indexOf("") == -1)
			return;

		int signIndex = sPower.indexOf("") + 4;
		String signResult = sPower.substring(signIndex, signIndex + 2);
		if (!signResult.equals("12"))
			return;
		int resultIndex = sPower.indexOf("RESULT:");
		if (-1 == resultIndex)
			return;
		resultIndex += 7;
		String strPower = sPower.substring(resultIndex, sPower.length());
		String[] strs = strPower.split(",");

		if (strs.length < 5) {
			mTextV_wavelength.setText("--");
			mTextV_rate.setText("--");
			return;
		}

		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			if (strs[i].length() > 2) {
				strs[i] = strs[i].substring(strs[i].length() - 2,
						strs[i].length());
			}
			bytes[i] = (byte) Integer.parseInt(strs[i], 16);
		}
		float power = ByteUtil.getFloat(bytes);
		if (power > 0) {
			mTextV_rate.setText(String.format("%.2f", mwToDBm(power)));
		} else {
			mTextV_rate.setText("");
		}
		if (!mCurStrWavelength.equals(getWaveLenght((Integer
				.parseInt(strs[4]))))) {
			mCurStrWavelength = getWaveLenght((Integer
					.parseInt(strs[4])));
			mSpin_wavelengthSelect.setSelection((Integer
					.parseInt(strs[4]))
					% mWavelengths.length);
		}

		mTextV_wavelength.setText(mCurStrWavelength);
	}

	private String getWaveLenght(int pos) {
		if (pos >= 0 && pos < mWavelengths.length) {
			return mWavelengths[pos];
		} else {
			return 10000 + "";
		}
	}

	private int getWaveLevel(String sWave) {
		for (int i = 0; i < mWavelengths.length; i++) {
			if (mWavelengths[i].equals(sWave)) {
				return i;
			}
		}
		return -1;
	}

	public void changeWavelength(int newWave) {
		if (mCurStrWavelength.equals(mWavelengths[newWave]))
			return;
		sendCmd(String.format("EXT:%d,%d",
				ExtCmdMessage.EXT_TEST_SWITCH_WAVELENGTH.getValue(), newWave));
	}

	// off the main thread; the answer comes to the reading loop, which shows only EXT:12 lines
	private void sendCmd(final String command) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Environment.sendLine(command)) {
					Log.d(TAG, "sendCmd: Exception");
				}
			}
		}).start();
	}

	Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted() == false) {
				switch (msg.what) {
				case SHOW_READ_POWER: {
					if (msg.obj != null && mTextV_rate != null) {
						showPower(msg.obj.toString());
					}
					break;
				}
				case EXIT_READ_POWER:
					mContinueReadPower = false;
					mbReadPower = false;
					break;
				case PAUSE_READ_POWER:
					mbReadPower = false;
					break;
				case 10000:
					Toast.makeText(LightPowerMeterActivity.this,
							msg.obj.toString(), Toast.LENGTH_LONG).show();
					mTextV_wavelength.setText("--");
					mTextV_rate.setText("--");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private boolean mSpinnerFirst = true; // 第一次进来
}
