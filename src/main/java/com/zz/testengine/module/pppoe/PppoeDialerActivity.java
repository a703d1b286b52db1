package com.zz.testengine.module.pppoe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.zz.testengine.module.adsltest.AdslEnvironment;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 宽带拨号
 */
public class PppoeDialerActivity extends BaseActivity {

    public static final String TAG = "COMC PPPOE";

    public final String splitChar = "|";
    private EditText namein, passwdin;
    private EditText pwdin1, pwdin2;
    private CheckBox check;
    private TextView ipAddressView;
    private boolean autosave = false;
    private ProgressBar process;
    private Spinner spinner;
    private PasswordObject[] passwordObjects;

    private static final String IPADDRESS = "192.168.1.11";
    private static final String NETMASK = "255.255.255.0";
    private static final String ROUTEADDR = "192.168.1.1";
    private static final String DNS = "192.168.1.1";
    LinearLayout actionLayout = null;
    private TextView dnsView1;
    private Button connect, disconnect;
    private Button quit;
    private boolean notified = false;
    private boolean willNotify = true;
    Runnable setStatus;
    // 拨号设备名
    private String ifName;
    private boolean connected;

    private int reConnectTime = 0;
    private volatile boolean isEnforceStop = false;
    private boolean is3GOpened = false;
    private final int STATE_STARTDIALER = 100;
    private final int STATE_NETLINECONNECTERROR = 101;

    private final int MSG_SHOW_TIPINFO = 1000;

    private final int STATE_CONNECTSUCCESS = 1;
    private final int STATE_CONNECTFAILURE = 0;
    private final int STATE_DISCONNECT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pppoe_main);

        ipAddressView = (TextView) findViewById(R.id.ipAddressView);
        dnsView1 = (TextView) findViewById(R.id.dnsView1);

        pwdin2 = new EditText(PppoeDialerActivity.this);
        pwdin2.setSingleLine(true);
        pwdin2.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pwdin2.setBackgroundResource(android.R.drawable.edit_text);

        quit = (Button) findViewById(R.id.quit);
        namein = (EditText) findViewById(R.id.name);
        pwdin1 = (EditText) findViewById(R.id.password);
        check = (CheckBox) findViewById(R.id.check);
        connect = (Button) findViewById(R.id.connect);
        disconnect = (Button) findViewById(R.id.disconnect);
        process = (ProgressBar) findViewById(R.id.progressBar);

        List<String> passwords = FileUtil.readFileByLines(getFilesDir() + "/config/pppoedialer/password.txt");
        if (passwords != null && passwords.size() > 0) {
            if (passwords.get(0).equals("true")) {
                this.namein.setText(passwords.get(1));
                this.pwdin1.setText(passwords.get(2));
                this.autosave = true;
            } else {
                this.autosave = false;
            }
        }

        passwordObjects = getConfigInfo();

        spinner = (Spinner) findViewById(R.id.sphistory);
        ArrayAdapter<PasswordObject> aa = new ArrayAdapter<PasswordObject>(this, android.R.layout.simple_spinner_item, passwordObjects);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

        spinner.setVisibility(View.VISIBLE);

        try {
            connected = false;

	        final LinearLayout pwdLayout = (LinearLayout) findViewById(R.id.pwdf);
	        actionLayout = (LinearLayout) findViewById(R.id.actionf);
	        actionLayout.removeAllViews();

	        if(connected) {
	           actionLayout.addView(disconnect);
	        }else{
	           actionLayout.addView(connect);
	        }
	        
            // 密码明文/密文输入框切换
        	passwdin = pwdin1;
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	if(isChecked) {
	                    String passwd = pwdin1.getText().toString();
	                    pwdLayout.removeAllViews();
	                    
	                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
	                            LinearLayout.LayoutParams.FILL_PARENT,
	                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	                    pwdLayout.addView(pwdin2, lparams);
	                    pwdin2.setText(passwd);
	         	        passwdin = pwdin2;
			    	}else{
			    		passwdin = pwdin1;
	                    String passwd = pwdin2.getText().toString();	                    
	                    pwdLayout.removeAllViews();
	                    pwdLayout.addView(pwdin1);
	                    pwdin1.setText(passwd);

	                    passwd = pwdin2.getText().toString();
	                    pwdLayout.removeAllViews();
	                    pwdLayout.addView(pwdin1);
	                    pwdin1.setText(passwd);
			    	}
			    }
			});
			
			// 认证
			connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final String user = namein.getText().toString();
					final String pwd = passwdin.getText().toString();

					if(user.length() < 1 || pwd.length() < 1) {
						connect.setClickable(true);
						Toast.makeText(PppoeDialerActivity.this, R.string.input, Toast.LENGTH_SHORT).show();
						return;
					}

					isEnforceStop = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							mhandler.obtainMessage(STATE_STARTDIALER).sendToTarget();
						}
					}).start();
					new Thread(new Runnable() {
						public void run() {

							reConnectTime = 0;

                            // 记住配置
                            if (autosave) {
								FileUtil.writeFile(getFilesDir() + "/config/pppoedialer/password.txt","true\n" + user +"\n" + pwd +"\n");
                            }

                            // 开始拨号
                            tryDoConnect(user, pwd);
                        }
                    }).start();
                }
            });

			disconnect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					disconnect.setClickable(false);

					hangUp(); //-- 断开连接

					process.setVisibility(View.VISIBLE);
					mhandler.obtainMessage(STATE_DISCONNECT).sendToTarget();
				}
			});

			Button btnSave = (Button)findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 保存
					String user = namein.getText().toString();
					String pwd = passwdin.getText().toString();

					if(CommonUtil.isEmpty(user) || CommonUtil.isEmpty(pwd)){
						Toast.makeText(PppoeDialerActivity.this, "请输入用户名和密码!", Toast.LENGTH_LONG).show();
						return;
					}

					String pwdHistory = user + PppoeDialerActivity.this.splitChar + pwd;

					PasswordObject passwordObject = new PasswordObject();
					passwordObject.setUsername(user);
					passwordObject.setPassword(pwd);

					// 最多保留5条，满了则替换最后一条
					if(PppoeDialerActivity.this.passwordObjects.length >= 5){
						PppoeDialerActivity.this.passwordObjects[PppoeDialerActivity.this.passwordObjects.length-1] = passwordObject;
					}else{
						PasswordObject[] newPasswordObjects = new PasswordObject[PppoeDialerActivity.this.passwordObjects.length+1];
						int i = 0;
						for(PasswordObject o : PppoeDialerActivity.this.passwordObjects){
							newPasswordObjects[i] = o;
							i++;
						}
						newPasswordObjects[i] = passwordObject;

						PppoeDialerActivity.this.passwordObjects = newPasswordObjects;
					}

					ArrayAdapter<PasswordObject> aa = new ArrayAdapter<PasswordObject>(
							PppoeDialerActivity.this, android.R.layout.simple_spinner_item, PppoeDialerActivity.this.passwordObjects);
					aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(aa);
					spinner.setSelection(PppoeDialerActivity.this.passwordObjects.length-1);

					List<String> passwordHistories = new ArrayList<String>();
					for(PasswordObject o : PppoeDialerActivity.this.passwordObjects){
						passwordHistories.add(o.getUsername() + PppoeDialerActivity.this.splitChar + o.getPassword());
					}
					FileUtil.writeFile(getFilesDir() + "/config/pppoedialer/config.txt", passwordHistories);

					Toast.makeText(PppoeDialerActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			});

			Button btnRemove = (Button)findViewById(R.id.btnRemove);
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(PppoeDialerActivity.this.spinner.getSelectedItem() == null){
						return;
					}

					PasswordObject currentPasswordObject = (PasswordObject)PppoeDialerActivity.this.spinner.getSelectedItem();
					PasswordObject[] newPasswordObjects = new PasswordObject[PppoeDialerActivity.this.passwordObjects.length-1];
					int i = 0;
					for(PasswordObject o : PppoeDialerActivity.this.passwordObjects){
						if(o != currentPasswordObject){
							newPasswordObjects[i] = o;
							i++;
						}
					}

					PppoeDialerActivity.this.passwordObjects = newPasswordObjects;

					ArrayAdapter<PasswordObject> aa = new ArrayAdapter<PasswordObject>(
							PppoeDialerActivity.this, android.R.layout.simple_spinner_item, PppoeDialerActivity.this.passwordObjects);
					aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(aa);

					List<String> passwordHistories = new ArrayList<String>();
					for(PasswordObject o : PppoeDialerActivity.this.passwordObjects){
						passwordHistories.add(o.getUsername() + PppoeDialerActivity.this.splitChar + o.getPassword());
					}
					FileUtil.writeFile(getFilesDir() + "/config/pppoedialer/config.txt", passwordHistories);

					Toast.makeText(PppoeDialerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
			});

			quit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 终止
					dialog();
				}
			});
        } catch (Exception e) {
            actionLayout.removeAllViews();
            actionLayout.addView(connect);
        }
        startSocket();
    }

    /**
     * 发送拨号命令，并根据结果通知界面。
     */
    private void tryDoConnect(final String user, final String passwd) {

        new Thread() {
            public void run() {
                try {

                    String line = "CMD:" + CmdMessage.MSG_START_PPPOE.getValue() + ",USERNAME:" + user + ",PASSWORD:" + passwd;
                    Environment.socketOut.writeBytes(line + "\n");
                    line = Environment.socketIn.readLine();

                    String info = CommonUtil.getValue("INFO", line);
                    if ("0".equals(info)) {
                        mhandler.obtainMessage(STATE_CONNECTSUCCESS).sendToTarget();
                    } else {
                        // the device's reason, e.g. "authentication failed" for error 691
                        mhandler.obtainMessage(STATE_CONNECTFAILURE, CommonUtil.getValue("MESSAGE", line)).sendToTarget();
                    }

                }catch (Exception e){
                    mhandler.obtainMessage(STATE_CONNECTFAILURE, e.getMessage()).sendToTarget();
                }
            }
        }.start();
	 }

     private Handler mhandler = new Handler() {
         public void handleMessage(Message msg) {
             if (!Thread.currentThread().isInterrupted()) {
                 switch (msg.what) {
                     case STATE_CONNECTFAILURE: //-- 连接失败
                         Toast.makeText(PppoeDialerActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                         connected = false;
                         connect.setClickable(true);
                         process.setVisibility(View.INVISIBLE);
                         actionLayout.removeAllViews();
                         actionLayout.addView(connect);
                         ipAddressView.setText("IP地址 :");
                         dnsView1.setText("DNS :");
                         break;
                     case STATE_CONNECTSUCCESS: //-- 连接成功
                         Toast.makeText(PppoeDialerActivity.this, R.string.succe, Toast.LENGTH_LONG).show();
                         connect.setClickable(true);
                         checkConnect();
                         actionLayout.removeAllViews();
                         actionLayout.addView(disconnect);
                         process.setVisibility(View.INVISIBLE);
                         break;
                     case STATE_DISCONNECT: //-- 关闭
                         disconnect.setClickable(true);
                         process.setVisibility(View.INVISIBLE);
                         actionLayout.removeAllViews();
                         actionLayout.addView(connect);
                         ipAddressView.setText("IP地址 :");
                         dnsView1.setText("DNS :");
                         break;
                     case STATE_STARTDIALER: //-- 开始
                         connect.setClickable(false);
                         process.setVisibility(View.VISIBLE);
                         break;
                     case STATE_NETLINECONNECTERROR:
                         process.setVisibility(View.INVISIBLE);
                         connect.setClickable(true);
                         Toast.makeText(PppoeDialerActivity.this, "打开网卡失败，请检查配置！", Toast.LENGTH_LONG).show();
                         ipAddressView.setText("IP地址 :");
                         dnsView1.setText("DNS :");
                         break;
                     case MSG_SHOW_TIPINFO: //-- 提示信息
                         Toast.makeText(PppoeDialerActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                         break;
                 }
             }
             super.handleMessage(msg);
         }
     };

    @Override
    protected void doQuit() {

		hangUp();
		finish();
    }
   
    private void show(PasswordObject passwordObject) {
		if(passwordObject != null && !passwordObject.getUsername().trim().equals("")) {
			namein.setText(passwordObject.getUsername());
			pwdin1.setText(passwordObject.getPassword());
			pwdin2.setText(passwordObject.getPassword());
		}
	}
    
    private PasswordObject[] getConfigInfo() {
    	List<String> passwordHistories = FileUtil.readFileByLines(getFilesDir() + "/config/pppoedialer/config.txt");
    	if(passwordHistories == null || passwordHistories.size() <= 0){
    		return new PasswordObject[0];
    	}
    	List<PasswordObject> passwordObjects = new ArrayList<PasswordObject>();
    	for(String passwordHistory : passwordHistories){
    		String[] datas = passwordHistory.split("\\|"); // "|"为特殊转义字符，必须得加\\ .
    		if(datas.length >= 2){
    			String user = datas[0];
    			String pwd = datas[1];
    			PasswordObject o = new PasswordObject();
    			o.setUsername(user);
    			o.setPassword(pwd);
    			passwordObjects.add(o);
    		}
    	}
    	return passwordObjects.toArray(new PasswordObject[passwordObjects.size()]);
    }

    //** 检查是否连接成功
    private boolean isConnected()  {
        try {
            String line = "CMD:" + CmdMessage.MSG_QUERYSTATUS_PPPOE.getValue();
            Environment.socketOut.writeBytes(line + "\n");
            line = Environment.socketIn.readLine();
            String info = CommonUtil.getValue("INFO", line);
            return "0".equals(info);
        } catch (Exception e) {
            return false;
        }
    }

    //** 测试连接
    private volatile boolean isForceStop = false; //-- 是否强制停止
    private void startTestConnect() {
        isForceStop = false;
        new Thread() {
            public void run() {
                try {
                    int TIME_OUT = 6; //超过6秒则超时
                    Thread.sleep(2000); // 默认等待2秒
                    int i = 0;
                    while(!isForceStop) {
                        if(i >= TIME_OUT && !isForceStop) {
                            mhandler.obtainMessage(STATE_CONNECTFAILURE, "断开连接").sendToTarget();
                            return;
                        }
                        if(isConnected()) {
                            mhandler.obtainMessage(STATE_CONNECTSUCCESS).sendToTarget();
                            return;
                        }
                        Thread.sleep(1000);
                        i ++;
                    };
                    isForceStop = false;
                }catch(Exception ex) {
                    mhandler.obtainMessage(STATE_CONNECTFAILURE, "断开连接").sendToTarget();
                }
            }
        }.start();
    }

    //** 启动socket链接
    protected void startSocket() {
        new Thread(new Runnable() {
            public void run() {
                Environment.initSocket();
                if(Environment.socket == null || !Environment.socket.isConnected() || Environment.socket.isClosed()) {
                    AdslEnvironment.mainThreadHandler.obtainMessage(2000,
                            "无法连接到路由器.端口:4399,ip:198.168.1.1").sendToTarget();
                }
            }
        }).start();
    }

    private void checkConnect() {
    	isEnforceStop = true; // 停止上一次检测

    	SystemClock.sleep(600);
        isEnforceStop = false; // 开始本次检测
        SystemClock.sleep(100);
    	new Thread() {
    		public void run() {
                while (true) {
                    try {
                        for (int i = 0; i < 1000 && !isEnforceStop; i++) { // 如果是新的检测，则退出旧的检测
                            SystemClock.sleep(300);
                        }
                        if(!isEnforceStop) {
                            if (isConnected()) {
                                continue;
                            }

                            mhandler.obtainMessage(STATE_CONNECTFAILURE, "断开连接").sendToTarget();
                        }
                        return;
                    }catch(Exception e) {
                        // 出错则重新开始检测
                    }
                }
    		}
    	}.start();
    }
    
    private void hangUp() {
        // 执行断开操作
        isEnforceStop = true; // 先执行，确保取消连接检测
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String line = "CMD:" + CmdMessage.MSG_STOP_PPPOE.getValue();
                    Environment.socketOut.writeBytes(line + "\n");
                    line = Environment.socketIn.readLine();
                    String info = CommonUtil.getValue("INFO", line);

                }catch (Exception e){
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                hideApp();
                break;
            case Menu.FIRST + 2:
                doQuit();
            default:
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        dialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
            PppoeDialerActivity.this.show(PppoeDialerActivity.this.passwordObjects[position]);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
