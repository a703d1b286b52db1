/*
 * Collects work-order and login parameters for a line speed test, saves them to preferences, and
 * opens TelnetHighSpeedTestActivity with the values in an Intent bundle. onCreate wires the form,
 * restores earlier values through initParams, starts a socket connection, and probes a previously
 * stored multi-machine test server so its address can be shown again. Before the next screen
 * opens, a static IP or PPPOE choice first shows a dialog that gathers extra fields. These dialogs
 * stay open on incomplete input by toggling Dialog's private showing flag through reflection. The
 * options menu starts a version lookup, a percentage setting and a program upgrade, each through
 * its own operation object that onPause, onDestroy or a cancel button closes.
 */
package com.zz.testengine.module.shanghai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.ShangHaiTestOperation;
import com.dalrevex.sdk.operation.telnet.HighVersionOperation;
import com.dalrevex.sdk.operation.telnet.ShanghaiUpdateOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.DialogUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;

public class WorkSheetActivity extends BaseActivity{
	/**
	 * Started once in onCreate with a listener whose callbacks do nothing.
	 */
	private ConnectSocketOperation operation;
	
	/**
	 * Obtained from ShangHaiTestOperation.getInstance() on the first multi-test click, and closed
	 * in onDestroy or before the next screen is opened directly.
	 */
	private ShangHaiTestOperation shangHaiTestOperation;
	/**
	 * Replaced by a fresh instance each time the version menu item is chosen; the previous one is
	 * closed first.
	 */
	private HighVersionOperation highVersionOperation;
	/**
	 * Replaced on each upgrade menu choice. It is closed on success, on cancel, after the IP
	 * failure prompt, and in onPause and onDestroy.
	 */
	private ShanghaiUpdateOperation shanghaiUpdateOperation;
	
	private EditText mNameET;
	private EditText mPwET;
	private EditText mUseridET;
	private Spinner mTypeET;
	private EditText mWorksheetnumET;
	private Spinner mIpTypeET;
	private Spinner mOnuTypeET;
	
	private TextView mSaveTV;
	private TextView mSCTV;
	private TextView mHighSpeedTV;
	
	/**
	 * Label whose text switches between the two work-order number titles to match the type
	 * spinner.
	 */
	private TextView et_worksheet_no_title;
	/**
	 * Panel that shows the multi-machine test address. A successful start or the startup probe
	 * makes it visible, and opening the next screen directly hides it.
	 */
	private LinearLayout ll_result;
	private TextView tv_result;
	
	/**
	 * Built anew for each upgrade and dismissed by the upgrade listener.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Read from the launching Intent. The value "onu" puts initParams into the ONU layout, and any
	 * non-empty value is forwarded to the next screen.
	 */
	private String startFrom;
	
	/**
	 * These three views are re-inflated each time the version dialog opens, so highVersionListener
	 * writes into the dialog shown last.
	 */
	private	View versionView;
	private ProgressBar progressBar;
	private TextView versionTextView;
	// 版本对话框
	private android.support.v7.app.AlertDialog alertDialog;

	/**
	 * Both callbacks are empty, so the outcome of the connection started in onCreate has no effect
	 * on this screen.
	 */
	ConnectSocketOperation.ConnectSocketListener connectSocketListener = new ConnectSocketOperation.ConnectSocketListener() {
		
		@Override
		public void connectSuccess() {
		}

		@Override
		public void connectFail() {
		}
	};
	
	/**
	 * Updates the version dialog only while it is showing; a result that arrives after the user
	 * pressed cancel is dropped.
	 */
	HighVersionOperation.HighVersionListener highVersionListener = new HighVersionOperation.HighVersionListener() {

		@Override
		public void success(String version) {
			if(alertDialog.isShowing()){
				progressBar.setVisibility(View.GONE);
				versionTextView.setText(version);
			}
		}

		@Override
		public void getVersionFail() {
			if(alertDialog.isShowing()){
				progressBar.setVisibility(View.GONE);
				versionTextView.setText("获取失败，请重试");
			}
		}
	};
	
	/**
	 * Receives the outcome of the upgrade started from the options menu and ends the progress
	 * dialog shown for it.
	 */
	private ShanghaiUpdateOperation.ShangHaiUpdateListener shangHaiUpdateListener = new ShanghaiUpdateOperation.ShangHaiUpdateListener() {
		@Override
		public void success() {
			// The operation is closed at once, but the progress dialog stays up for 3000 ms after
			// success, until the delayed toast and dismiss run together.
			if(null != shanghaiUpdateOperation) {
				shanghaiUpdateOperation.close();
			}
			ToastUtil.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtil.getInstance().toastShowL("升级成功");
					if(null != progressDialog) {
						progressDialog.dismiss();
					}
				}
			}, 3000);
		}
		
		@Override
		public void getIPFail() {
			if(null != progressDialog) {
				progressDialog.dismiss();
			}
			
			// The progress dialog is dismissed first so this prompt is not hidden behind it; the
			// operation is closed only when the user taps the button.
			AlertDialog.Builder builder = new AlertDialog.Builder(WorkSheetActivity.this);
			builder.setTitle("提示");
			builder.setMessage("获取IP地址失败，请检查网络连接是否正常！");
			builder.setCancelable(true);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(null != shanghaiUpdateOperation) {
						shanghaiUpdateOperation.close();
					}
				}
			});
			builder.show();
		}
		
		
		// Left empty, so on this path the progress dialog closes only through its own cancel
		// button.
		@Override
		public void fail() {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worksheet2);
		
		ServiceEngine.getServiceEngine().startService(getApplicationContext());
		// 获取是从哪个界面跳转过来的
		Intent intent2 = getIntent();
		intent2.getStringExtra("startFrom");
		// Kept in a field for the commit handler; initParams reads the same extra again from
		// getIntent().
		startFrom = intent2.getStringExtra("startFrom");
		
		operation = new ConnectSocketOperation();
		operation.setListener(connectSocketListener);
		operation.start();
		
		mNameET = (EditText) findViewById(R.id.et_name);
		mPwET = (EditText) findViewById(R.id.et_pw);
	
		mUseridET = (EditText) findViewById(R.id.et_worker_no);
		
		mTypeET = (Spinner) findViewById(R.id.et_type);
		mWorksheetnumET = (EditText) findViewById(R.id.et_worksheet_no);
		mIpTypeET = (Spinner) findViewById(R.id.ip_type);
		mOnuTypeET = (Spinner) findViewById(R.id.onu_type);
		
		et_worksheet_no_title = (TextView) findViewById(R.id.et_worksheet_no_title);
		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		
		mSaveTV = (TextView) findViewById(R.id.tv_save);
		
		
		mSaveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each spinner choice is stored as a code rather than as its label. Type "新装"
				// becomes "0" and anything else "1". IP type "自动获取" is "0", "静态IP" is "1", and any
				// other label, such as "PPPOE", is "2". ONU type "电脑仿真" is "0" and anything else
				// "1". initParams reads back name, password, user id, type and ONU type, but not
				// the work-order number or the IP type.
				PreferenceManager.getInstance().setValue("name", mNameET.getText().toString().trim());
				PreferenceManager.getInstance().setValue("password", mPwET.getText().toString().trim());
				PreferenceManager.getInstance().setValue("userid", mUseridET.getText().toString().trim());
				if(mTypeET.getSelectedItem().toString().equals("新装")) {
					PreferenceManager.getInstance().setValue("type", "0");
				} else {
					PreferenceManager.getInstance().setValue("type", "1");
				}
				PreferenceManager.getInstance().setValue("worksheetnum", mWorksheetnumET.getText().toString().trim());
				if(mIpTypeET.getSelectedItem().toString().equals("自动获取")) {
					PreferenceManager.getInstance().setValue("iptype", "0");
				} else if(mIpTypeET.getSelectedItem().toString().equals("静态IP")) {
					PreferenceManager.getInstance().setValue("iptype", "1");
				} else {
					PreferenceManager.getInstance().setValue("iptype", "2");
				}
				
				if(mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
					PreferenceManager.getInstance().setValue("onutype", "0");
				} else {
					PreferenceManager.getInstance().setValue("onutype", "1");
				}
				Toast.makeText(WorkSheetActivity.this, "参数已保存", Toast.LENGTH_SHORT).show();
			}
		});
		// 初始化上次的参数
		initParams();
		
		// Position 0 gets the P6 title and any other position the fault-ticket title, matching the
		// mapping initParams and the commit handler apply.
		mTypeET.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0) {
					et_worksheet_no_title.setText("P6工单号：");
				} else {
					et_worksheet_no_title.setText("故障单流水号：");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// 下一步
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkComplete tests untrimmed text, so a field holding only spaces passes even
				// though the trimmed value put in the bundle is empty.
				if(checkComplete()) {
					// The intent is built here but started only when the IP type route below
					// allows it.
					Intent intent = new Intent(WorkSheetActivity.this, TelnetHighSpeedTestActivity.class);
					if(!TextUtils.isEmpty(startFrom)) {
						intent.putExtra("startFrom", startFrom);
					}
					Bundle bundle = new Bundle();
					bundle.putString("name", mNameET.getText().toString().trim());
					bundle.putString("password", mPwET.getText().toString().trim());
					bundle.putString("userid", mUseridET.getText().toString().trim());
					// Uses the same label-to-code mapping as the save button, so the next screen
					// receives "0", "1" or "2" codes rather than spinner labels.
					if(mTypeET.getSelectedItem().toString().equals("新装")) {
						bundle.putString("type", "0");
						et_worksheet_no_title.setText("P6工单号：");
					} else {
						bundle.putString("type", "1");
						et_worksheet_no_title.setText("故障单流水号：");
					}
					bundle.putString("worksheetnum", mWorksheetnumET.getText().toString().trim());
					if(mIpTypeET.getSelectedItem().toString().equals("自动获取")) {
						bundle.putString("iptype", "0");
					} else if(mIpTypeET.getSelectedItem().toString().equals("静态IP")) {
						bundle.putString("iptype", "1");
					} else {
						bundle.putString("iptype", "2");
					}
					
					if(mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
						bundle.putString("onutype", "0");
					} else {
						bundle.putString("onutype", "1");
					}
					
					// Routing by IP type and ONU type: static IP with computer emulation opens
					// showIPDialog. Static IP with any other ONU type only shows a toast and
					// starts nothing. PPPOE opens showPPPOEDialog, and anything else, such as
					// automatic IP, launches at once. For example, "静态IP" with "电脑仿真" defers
					// startActivity until the dialog's OK button finds all three fields filled.
					if(mIpTypeET.getSelectedItem().toString().equals("静态IP")
							&& mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
						showIPDialog(bundle, intent);
					} else if(mIpTypeET.getSelectedItem().toString().equals("静态IP")
							&& !mOnuTypeET.getSelectedItem().toString().equals("电脑仿真")) {
						Toast.makeText(WorkSheetActivity.this, "ONU仿真不可以使用静态IP", Toast.LENGTH_SHORT).show();
					} else if(mIpTypeET.getSelectedItem().toString().equals("PPPOE")) {
						showPPPOEDialog(bundle, intent);
					} else {
						// Only this direct branch closes the multi-test operation, hides the
						// result panel and closes the upgrade operation. The two dialog routes
						// start the activity without doing so.
						intent.putExtras(bundle);
						// close上海测速引擎
						if(null != shangHaiTestOperation) {
							shangHaiTestOperation.close();
						}
						
						// 多机测速效果
						ll_result.setVisibility(View.GONE);
						
						startActivity(intent);
						if(null != shanghaiUpdateOperation) {
							shanghaiUpdateOperation.close();
						}
					}
				} else {
					Toast.makeText(WorkSheetActivity.this, "请填写工单参数", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 多机测速
		findViewById(R.id.btn_mutli_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is shown before validation, so the failure branch below has
				// to dismiss it.
				buildProgressDialog("准备中...");
				showProgressDialog();
				if(checkComplete1()) {
					// The instance is kept across clicks, and each click sets a new listener on
					// it, so callbacks go to the listener of the latest click.
					if(null == shangHaiTestOperation) {
						shangHaiTestOperation = ShangHaiTestOperation.getInstance();
					} 
					
					shangHaiTestOperation.setShangHaiMutliListener(new ShangHaiTestOperation.ShangHaiMutliListener() {
						
						@Override
						public void connectSocket() {
							buildProgressDialog("连接设备...");
							showProgressDialog();
						}
						
						@Override
						public void connectSocketSuccess() {
							buildProgressDialog("连接成功...");
							showProgressDialog();
						}
						
						@Override
						public void startHighSpeedBoard() {
							buildProgressDialog("正在开启高速版...");
							showProgressDialog();
						}
						
						@Override
						public void startHighSpeedBoardSuccess() {
							// Rebuilds the message without calling showProgressDialog, unlike the
							// callbacks around it.
							buildProgressDialog("高速版启动成功，正在获取IP...");
						}
						
						@Override
						public void starting() {
							showProgressDialog();
						}
						
						@Override
						public void startSuccess(String msg) {
							buildProgressDialog("启动多机测速中...");
							showProgressDialog();
						}
						
						@Override
						public void fail(String msg) {
							dismiss();
							ToastUtil.getInstance().toastShowL(msg);
						}
						
						@Override
						public void result(final String msg) {
							// The server address returned in msg is saved under "HxboxServer",
							// which the startup probe in onCreate reads to restore the result
							// panel on a later launch.
							dismiss();
							DialogUtil.showCommonAlertDialog(WorkSheetActivity.this, "启动成功", "请访问："+msg);
	
							// 多机测速效果
							ll_result.setVisibility(View.VISIBLE);
							tv_result.setText("多机测速启动成功："+msg);
							
							PreferenceManager.getInstance().setValue("HxboxServer", msg);
						}

						@Override
						public void startFail() {
							dismiss();
							ToastUtil.getInstance().toastShowL("开启高速版失败");
						}
					});
					
					shangHaiTestOperation.startMutli(mNameET.getText().toString().trim(), mUseridET.getText().toString().trim(), mPwET.getText().toString().trim());
				} else {
					dismiss();
					Toast.makeText(WorkSheetActivity.this, "请填写登录信息", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		
		final String url = PreferenceManager.getInstance().getValue("HxboxServer").replaceAll(" ", "");
		AsyncHttpClient client = new AsyncHttpClient();
		// Any success response, whatever its body, shows the panel with the stored address; a
		// failure leaves the panel as the layout sets it.
		client.get("http://" + url + "/server", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 多机测速效果
				ll_result.setVisibility(View.VISIBLE);
				tv_result.setText("多机测速启动成功：" + url);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * init param
	 */
	private void initParams() {
		// An empty stored type selects the first item without touching the title label. A stored
		// "0" or any other value also sets the matching title.
		if(TextUtils.isEmpty(PreferenceManager.getInstance().getValue("type"))) {
			mTypeET.setSelection(0);
		} else {
			if(PreferenceManager.getInstance().getValue("type").equals("0")) {
				mTypeET.setSelection(0);
				et_worksheet_no_title.setText("P6工单号：");
			} else {
				mTypeET.setSelection(1);
				et_worksheet_no_title.setText("故障单流水号：");
			}
		}
		// The IP type is not restored from preferences; it always starts at the first item.
		mIpTypeET.setSelection(0);
		
		// The ONU type restored here is overwritten below, since both branches of the startFrom
		// check select an ONU item again.
		if(TextUtils.isEmpty(PreferenceManager.getInstance().getValue("onutype"))) {
			mOnuTypeET.setSelection(0);
		} else {
			if(PreferenceManager.getInstance().getValue("onutype").equals("0")) {
				mOnuTypeET.setSelection(0);
			} else {
				mOnuTypeET.setSelection(1);
			}
		}
		
		mNameET.setText(PreferenceManager.getInstance().getValue("name"));
		mPwET.setText(PreferenceManager.getInstance().getValue("password"));
		mUseridET.setText(PreferenceManager.getInstance().getValue("userid"));
		
		Intent intent = getIntent();
		// A launch from the "onu" screen selects the second ONU item and swaps the IP type adapter
		// for one without the static IP option. From this route the commit handler's static IP
		// branches cannot be reached.
		if(null != intent && intent.getStringExtra("startFrom") != null 
				&& intent.getStringExtra("startFrom").equals("onu")) {
			mOnuTypeET.setSelection(1);
			ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[]{"自动获取","PPPOE"});
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mIpTypeET.setAdapter(arrayAdapter);
			
			mIpTypeET.setSelection(0);
			
			// onu的话，工单模式隐藏
			findViewById(R.id.lv_worksheet_mode).setVisibility(View.GONE);
		} else {
			// Any other launch selects the first ONU item; both branches hide the work-order mode
			// row.
			mOnuTypeET.setSelection(0);
			findViewById(R.id.lv_worksheet_mode).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 检查
	 * @return
	 */
	private boolean checkComplete() {
		// Returns false at the first empty field; a spinner passes as long as its selected label
		// is non-empty.
		if(TextUtils.isEmpty(mNameET.getText().toString())) {
			return false;
		}
		if(TextUtils.isEmpty(mPwET.getText().toString())) {
			return false;
		}
		
		if(TextUtils.isEmpty(mUseridET.getText().toString())) {
			return false;
		}
		
		if(TextUtils.isEmpty(mTypeET.getSelectedItem().toString())) {
			return false;
		}
		if(TextUtils.isEmpty(mWorksheetnumET.getText().toString())) {
			return false;
		}
		
		if(TextUtils.isEmpty(mIpTypeET.getSelectedItem().toString())) {
			return false;
		}
		if(TextUtils.isEmpty(mOnuTypeET.getSelectedItem().toString())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Lighter check used by the multi-test button. It tests only name, password and user id, and
	 * ignores the type, work-order number and spinners.
	 */
	private boolean checkComplete1() {
		if(TextUtils.isEmpty(mNameET.getText().toString())) {
			return false;
		}
		if(TextUtils.isEmpty(mPwET.getText().toString())) {
			return false;
		}
		
		if(TextUtils.isEmpty(mUseridET.getText().toString())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Collects the ip_address, child_net_code and luyou_address fields for the next screen, then
	 * starts it from the OK button.
	 */
	private void showIPDialog(final Bundle bundle, final Intent intent) {
		View view = View.inflate(this, R.layout.dialog_ipinfo, null);
		final EditText ip_address = (EditText) view.findViewById(R.id.ip_address);
		final EditText child_net_code = (EditText) view.findViewById(R.id.child_net_code);
		final EditText luyou_address = (EditText) view.findViewById(R.id.luyou_address);
		// Saved defaults are filled in only when all three were stored; if any one is empty, all
		// three fields start blank.
		if(!TextUtils.isEmpty(PreferenceManager.getInstance().getValue("defaultIpAddress"))
				&& !TextUtils.isEmpty(PreferenceManager.getInstance().getValue("defaultChildNetCode"))
				&& !TextUtils.isEmpty(PreferenceManager.getInstance().getValue("defaultLuyouAdress"))) {
			ip_address.setText(PreferenceManager.getInstance().getValue("defaultIpAddress"));
			child_net_code.setText(PreferenceManager.getInstance().getValue("defaultChildNetCode"));
			luyou_address.setText(PreferenceManager.getInstance().getValue("defaultLuyouAdress"));
		}
		
		// setCancelable(false) leaves the two buttons as the only way out. This matters because
		// each button sets the showing flag again before the dialog's own dismiss runs.
		new AlertDialog.Builder(this).setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(ip_address.getText().toString().trim().isEmpty()
						|| child_net_code.getText().toString().trim().isEmpty()
						|| luyou_address.getText().toString().trim().isEmpty()) {
					try {
						// The field lookup goes one superclass up from the dialog's runtime
						// class. If no mShowing is declared there, the exception is only printed
						// and the click goes on. Where it reaches Dialog, clearing the flag makes
						// the automatic dismiss after this click a no-op, so the dialog stays open
						// for the missing fields.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(WorkSheetActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
				} else {
					// Restores the flag, which an earlier incomplete click may have cleared, so
					// the dialog closes after this click.
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The values go into the bundle for the next screen and into preferences as
					// the next defaults.
					bundle.putString("ip_address", ip_address.getText().toString().trim());
					bundle.putString("child_net_code", child_net_code.getText().toString().trim());
					bundle.putString("luyou_address", luyou_address.getText().toString().trim());
					PreferenceManager.getInstance().setValue("defaultIpAddress", ip_address.getText().toString().trim());
					PreferenceManager.getInstance().setValue("defaultChildNetCode", child_net_code.getText().toString().trim());
					PreferenceManager.getInstance().setValue("defaultLuyouAdress", luyou_address.getText().toString().trim());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			// Cancel also restores the flag, so the dialog closes even after an incomplete OK
			// click.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setCancelable(false).create().show();
	}
	
	/**
	 * PPPOE counterpart of showIPDialog. It collects a name and password and uses the same
	 * reflection on the showing flag to stay open on incomplete input.
	 */
	private void showPPPOEDialog(final Bundle bundle, final Intent intent) {
		View view = View.inflate(this, R.layout.dialog_ppoe, null);
		final EditText name = (EditText) view.findViewById(R.id.edt_dialog_ppoe_name);
		final EditText password = (EditText) view.findViewById(R.id.edt_dialog_ppoe_password);
		
		// Each saved value is filled in on its own, unlike showIPDialog, which needs all three.
		if(!TextUtils.isEmpty(PreferenceManager.getInstance().getValue("dialog_hightest_ppoe_name"))) {
			name.setText(PreferenceManager.getInstance().getValue("dialog_hightest_ppoe_name"));
		}
		
		if(!TextUtils.isEmpty(PreferenceManager.getInstance().getValue("dialog_hightest_ppoe_password"))) {
			password.setText(PreferenceManager.getInstance().getValue("dialog_hightest_ppoe_password"));
		}
		new AlertDialog.Builder(WorkSheetActivity.this).setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(name.getText().toString().trim().isEmpty()
						|| password.getText().toString().trim().isEmpty()) {
					// Same flag clearing as in showIPDialog, so an empty field keeps the dialog up
					// while the toast shows.
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(WorkSheetActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
				} else {
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Bundle keys differ from preference keys: the next screen gets
					// "dialog_ppoe_name", while the default is kept under
					// "dialog_hightest_ppoe_name".
					bundle.putString("dialog_ppoe_name", name.getText().toString().trim());
					bundle.putString("dialog_ppoe_password", password.getText().toString().trim());
					PreferenceManager.getInstance().setValue("dialog_hightest_ppoe_name", name.getText().toString().trim());
					PreferenceManager.getInstance().setValue("dialog_hightest_ppoe_password", password.getText().toString().trim());
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			// Restores the flag so cancel closes the dialog after an incomplete OK click.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setCancelable(false).create().show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.activity_work, menu);
		return true;
	}

	@Override
	protected void onPause() {
		// Leaving the screen, including for the next activity, closes an upgrade in progress.
		super.onPause();
		if(null != shanghaiUpdateOperation) {
			shanghaiUpdateOperation.close();
		}
	}

	@Override
	protected void onDestroy() {
		// The upgrade and multi-test operations are closed here. The version operation is closed
		// only by its dialog's cancel button or by the next version request.
		super.onDestroy();
		if(null != shanghaiUpdateOperation) {
			shanghaiUpdateOperation.close();
		}
		
		if(null != shangHaiTestOperation) {
			shangHaiTestOperation.close();
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Any previous lookup is closed before a new one starts, so only one version operation is
		// kept at a time.
		case R.id.high_version:
			if(highVersionOperation != null) {
				highVersionOperation.close();
			}
			highVersionOperation = null;
			highVersionOperation = new HighVersionOperation();
			highVersionOperation.setShangHaiUpdateListener(highVersionListener);
			highVersionOperation.start();
			
			// The dialog is built after the lookup starts; its progress bar stays visible until
			// highVersionListener hides it.
			versionView = LayoutInflater.from(WorkSheetActivity.this).inflate(R.layout.layout_version, null);
			progressBar = (ProgressBar) versionView.findViewById(R.id.progress);
			versionTextView = (TextView) versionView.findViewById(R.id.version);
			
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setView(versionView);
			builder.setTitle("提示");
			// Non-cancelable, so the cancel button, which also closes the operation, is the way
			// out.
			builder.setCancelable(false);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(highVersionOperation != null) {
						highVersionOperation.close();
					}
				}
			});
			
			alertDialog = builder.show();
			break;
		case R.id.percent:
			View	view_percent = LayoutInflater.from(WorkSheetActivity.this).inflate(R.layout.view_percent, null);
		    final EditText editText = (EditText) view_percent.findViewById(R.id.percent);
		    String	value = PreferenceManager.getInstance().getValue("percent");
		    if(!TextUtils.isEmpty(value)) {
		    	editText.setText(value);
		    }
		    
		    android.support.v7.app.AlertDialog.Builder builder_percent = new android.support.v7.app.AlertDialog.Builder(WorkSheetActivity.this);
		    builder_percent.setView(view_percent);
		    builder_percent.setTitle("百分比");
		    
		    builder_percent.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 获取输入值
					String value = editText.getText().toString();
					PreferenceManager.getInstance().setValue("percent", value);
					LogcatUtil.d("设置：" + value);
				}
			});
		    builder_percent.setNegativeButton("取消", null);
		    builder_percent.show();
			break;
		case R.id.shanghai_upgreade:
			// As with the version lookup, the earlier upgrade is closed before a new operation
			// starts.
			if(null != shanghaiUpdateOperation) {
				shanghaiUpdateOperation.close();
			}
			shanghaiUpdateOperation = null;
			shanghaiUpdateOperation = new ShanghaiUpdateOperation();
			shanghaiUpdateOperation.setShangHaiUpdateListener(shangHaiUpdateListener);
			shanghaiUpdateOperation.start();
			
			// Neither touch outside nor back closes it. The negative button closes the operation,
			// and pressing it also dismisses the dialog.
			progressDialog = new ProgressDialog(WorkSheetActivity.this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在升级测速程序");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if(null != shanghaiUpdateOperation) {
						shanghaiUpdateOperation.close();
					}
				}
			});
			progressDialog.show();
			break;

		default:
			break;
		}
		// Every branch falls through to the superclass result rather than returning true itself.
		return super.onOptionsItemSelected(item);
	}
}
