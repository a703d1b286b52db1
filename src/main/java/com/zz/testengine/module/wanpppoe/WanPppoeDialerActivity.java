package com.zz.testengine.module.wanpppoe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.operation.GetWanStatusOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.orhanobut.logger.Logger;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.pppoe.PasswordObject;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class WanPppoeDialerActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String TAG = "COMC PPPOE";
    private TextView ipAddressView;
    private TextView dnsView1;
    private EditText name;
    private EditText password;
    private Button connect;
    private Button disconnect;
    private Button quit;
    private ProgressBar progressBar;
    private boolean connected;
    private PasswordObject[] passwordObjects;
    private Spinner spinner;
    private boolean autosave = false;
    public final String splitChar ="|";
    private volatile boolean isEnforceStop =false;


    private final int STATE_STARTDIALER = 100;
    private final int ADD_PPPOE_ROUTEFAIL = 101;
    private final int MSG_SHOW_TIPINFO = 1000;
    private final int STATE_CONNECTSUCCESS = 1;
    private final int STATE_CONNECTFAILURE = 111;
    private final int STATE_DISCONNECT = 2;
    private boolean isDis = false;
    private boolean isAlreadyConnect = false;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pppoe_main);
        ServiceEngine.getServiceEngine().addHandler(mhandler);

        ipAddressView = (TextView) findViewById(R.id.ipAddressView);
        dnsView1 = (TextView) findViewById(R.id.dnsView1);
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        connect = (Button) findViewById(com.grandway.pmt200_en.R.id.connect);
        disconnect = (Button) findViewById(R.id.disconnect);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        passwordObjects = getConfigInfo();
        spinner = (Spinner) findViewById(R.id.sphistory);
        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item,
                passwordObjects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);
        connected = false;
        connect.setOnClickListener(this);
        disconnect.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnRemove).setOnClickListener(this);

        isAlreadyConnect();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    @SuppressLint("WrongConstant")
    private void isAlreadyConnect(){
        progressBar.setVisibility(View.VISIBLE);
        isAlreadyConnect = true;
        getWanStatusOperation = new GetWanStatusOperation(mhandler);
        getWanStatusOperation.setListener(new GetWanStatusOperation.GetWanStatusResult() {
            @Override
            public void OnGetWanStatusResultListener(ConnectWanInfo wanInfo) {
                ipAddressView.setText("IP地址：" +wanInfo.getIpaddress());
                dnsView1.setText("DNS：" +wanInfo.getDns());
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void end() {
                LogcatUtil.d("隐藏进度条");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        getWanStatusOperation.start();
        connect.setClickable(true);
    }


    private Handler mhandler = new Handler() {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if(msg.obj instanceof GetWanConfigInfoReply){
                    GetWanConfigInfoReply wanConfigReply = (GetWanConfigInfoReply) msg.obj;
                    final List<WanConfigInfo> wanConfigInfos = wanConfigReply.getWanConfigInfos();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(null != wanConfigInfos){
                                for(WanConfigInfo tended:wanConfigInfos){
                                    ServiceEngine.getServiceEngine().sendDataToService(new DeleteWanConfigInfoSignal(tended));
                                    SystemClock.sleep(1100);
                                }
                            }
                            if(!isDis){
                                WanConfigInfo wanConfigInfo = new WanConfigInfo();
                                wanConfigInfo.setRouteModel("Route");
                                wanConfigInfo.setIpMode("PPPoE");
                                wanConfigInfo.setVlanEnable(false);
                                wanConfigInfo.setNat(true);
                                wanConfigInfo.setVlanId("0");
                                wanConfigInfo.setVlan8021p("-1");
                                wanConfigInfo.setServiceType("INTERNET");
                                wanConfigInfo.setBindPort1(false);
                                wanConfigInfo.setBindPort2(false);
                                wanConfigInfo.setBindPort3(false);
                                wanConfigInfo.setBindPort4(false);
                                wanConfigInfo.setUserName(name.getText().toString().trim());
                                wanConfigInfo.setPassword(password.getText().toString().trim());
                                AddWanConfigInfoSignal add = new AddWanConfigInfoSignal(wanConfigInfo);
                                ServiceEngine.getServiceEngine().sendDataToService(add);
                            }else{
                                isDis = false;
                                WanConfigInfo wanConfigInfo = new WanConfigInfo();
                                wanConfigInfo.setRouteModel("Route");
                                wanConfigInfo.setIpMode("DHCP");
                                wanConfigInfo.setVlanEnable(false);
                                wanConfigInfo.setNat(true);
                                wanConfigInfo.setVlanId("0");
                                wanConfigInfo.setVlan8021p("-1");
                                wanConfigInfo.setServiceType("INTERNET");
                                wanConfigInfo.setBindPort1(false);
                                wanConfigInfo.setBindPort2(false);
                                wanConfigInfo.setBindPort3(false);
                                wanConfigInfo.setBindPort4(false);
                                AddWanConfigInfoSignal add = new AddWanConfigInfoSignal(wanConfigInfo);
                                ServiceEngine.getServiceEngine().sendDataToService(add);
                            }
                        }
                    }).start();
                }else if(msg.obj instanceof AddWanConfigInfoReply){
                    AddWanConfigInfoReply addWanConfigReply = (AddWanConfigInfoReply) msg.obj;
                    RetObject retObject = addWanConfigReply.getRetObject();
                    if(getWanStatusOperation != null){
                        getWanStatusOperation.close();
                        getWanStatusOperation = null;
                    }
                    if(retObject.isSuccess()){
                        tryCheckConnect();
                    }else{
                        mhandler.obtainMessage(ADD_PPPOE_ROUTEFAIL, "添加PPPoE路由失败!").sendToTarget();
                    }
                }else if(msg.obj instanceof DeleteWanConfigInfoReply){
                    DeleteWanConfigInfoReply deleteWanConfigReply = (DeleteWanConfigInfoReply) msg.obj;
                    RetObject retObject = deleteWanConfigReply.getRetObject();
                    if(!retObject.isSuccess()){
                        mhandler.obtainMessage(MSG_SHOW_TIPINFO, "删除wan失败!").sendToTarget();
                    }else{
                        ipAddressView.setText("IP地址：");
                        dnsView1.setText("DNS：");
                    }

                }
                switch (msg.what) {
                    case STATE_STARTDIALER: // 开始拨号
                        connect.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case STATE_CONNECTSUCCESS:
                        isAlreadyConnect = false;
                        ToastUtil.getInstance().toastShowS(getResources().getString(R.string.succe));
                        connect.setClickable(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        Logger.d(msg.obj.toString());
                        String[] strings = msg.obj.toString().split("_");
                        ipAddressView.setText("IP地址 :"+ strings[0]);
                        dnsView1.setText("DNS :"+ strings[1]);
                        break;
                    case STATE_CONNECTFAILURE:
                        connected = false;
                        connect.setClickable(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        LogcatUtil.d("隐藏进度条");
                        break;

                    case ADD_PPPOE_ROUTEFAIL:
                        progressBar.setVisibility(View.INVISIBLE);
                        connect.setClickable(true);
                        if(null != msg.obj){
                            ToastUtil.getInstance().toastShowL(msg.obj.toString());
                        }
                        break;

                    case MSG_SHOW_TIPINFO:
                        ToastUtil.getInstance().toastShowL(msg.obj.toString());
                        break;

                    case STATE_DISCONNECT:
                        disconnect.setClickable(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        ipAddressView.setText("IP地址 :");
                        dnsView1.setText("DNS :");
                        break;
                    case 5555:
                        if(getWanStatusOperation != null){
                            getWanStatusOperation.close();
                            getWanStatusOperation = null;
                        }
                        getWanStatusOperation = new GetWanStatusOperation(mhandler);
                        getWanStatusOperation.setListener(new GetWanStatusOperation.GetWanStatusResult() {
                            @Override
                            public void OnGetWanStatusResultListener(ConnectWanInfo wanInfo) {
                                ipAddressView.setText("IP地址：" +wanInfo.getIpaddress());
                                dnsView1.setText("DNS：" +wanInfo.getDns());
                                progressBar.setVisibility(View.INVISIBLE);
                                isEnforceStop = true;
                            }
                            @Override
                            public void end() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        getWanStatusOperation.start();
                        break;
                    default:
                        break;
                }

            }
            super.handleMessage(msg);
        }
    };

    // Polls the WAN status up to 20 times, 6 seconds apart, until stopped
    private void tryCheckConnect(){
        isEnforceStop = false;
        new Thread(){
            @Override
            public void run() {
                try {
                    int count = 0;
                    while (count<20 && !isEnforceStop){
                        mhandler.sendEmptyMessage(5555);
                        SystemClock.sleep(6000);
                        count++;
                    }
                    if(count>=20){
                        mhandler.obtainMessage(STATE_CONNECTFAILURE,"拨号超时失败!").sendToTarget();
                    }
                }catch (Exception e){
                    LogcatUtil.d(e.getMessage());
                    mhandler.obtainMessage(STATE_CONNECTFAILURE, e.getMessage()).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    protected void doQuit() {
        finish();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        if (v.getId() == com.grandway.pmt200_en.R.id.connect) {
            String nsme = name.getText().toString().trim();
            String pswd = password.getText().toString().trim();

            if (nsme.length() < 1 || pswd.length() < 1) {
                connect.setClickable(true);
                ToastUtil.getInstance().toastShowS(getResources().getString(R.string.input));
            } else {
                isEnforceStop = true;
                connect.setClickable(false);
                mhandler.obtainMessage(STATE_STARTDIALER).sendToTarget();
                GetWanConfigInfoSignal getWanConfigInfoSignal = new GetWanConfigInfoSignal();
                ServiceEngine.getServiceEngine().sendDataToService(getWanConfigInfoSignal);
            }
        } else if (v.getId() == R.id.disconnect) {
            disconnect.setClickable(false);
            connect.setClickable(true);
            isDis = true;
            hangUp();
            isEnforceStop = true;
            progressBar.setVisibility(View.VISIBLE);
            mhandler.obtainMessage(STATE_DISCONNECT).sendToTarget();
        } else if (v.getId() == R.id.btnSave) {
            String nsme = name.getText().toString().trim();
            String pswd = password.getText().toString().trim();

            if (CommonUtil.isEmpty(nsme) || CommonUtil.isEmpty(pswd)) {
                ToastUtil.getInstance().toastShowS("请输入用户名和密码!");
                return;
            }
            PasswordObject modell;
            modell = new PasswordObject();
            modell.setUsername(nsme);
            modell.setPassword(pswd);

            if (passwordObjects.length >= 5) {
                PasswordObject[] tempModels1 = passwordObjects;
                tempModels1[tempModels1.length - 1] = modell;
            } else {
                PasswordObject[] tempModels2 = new PasswordObject[passwordObjects.length + 1];
                int i = 0;
                for (PasswordObject model : passwordObjects) {
                    tempModels2[i++] = model;
                }
                tempModels2[i] = modell;
                passwordObjects = tempModels2;
            }

            ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item,
                    passwordObjects);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(passwordObjects.length - 1);
            List<String> listString = new ArrayList<>();
            for(PasswordObject passwordObject :passwordObjects){
                String user = passwordObject.getUsername();
                String pwd = passwordObject.getPassword();
                listString.add(user+splitChar+pwd);
            }
            FileUtil.writeFile(getFilesDir() + "/config/wanpppoedialer/config.txt",listString);
            Toast.makeText(this, "保存成功", 0).show();
            isEnforceStop = true;
        } else if (v.getId() == R.id.btnRemove) {
            if (spinner.getSelectedItem() == null) {
                return;
            }
            PasswordObject selectedObject;
            selectedObject = (PasswordObject) spinner.getSelectedItem();
            PasswordObject[] tempModels2 = new PasswordObject[passwordObjects.length - 1];
            int index = 0;
            for (PasswordObject apModel : passwordObjects) {
                if (apModel != selectedObject) {
                    tempModels2[index++] = apModel;
                }
            }
            passwordObjects = tempModels2;

            ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item,
                    passwordObjects);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            List<String> listString = new ArrayList<>();
            for(PasswordObject passwordObject :passwordObjects){
                String user = passwordObject.getUsername();
                String pwd = passwordObject.getPassword();
                listString.add(user+splitChar+pwd);
            }
            FileUtil.writeFile(getFilesDir() + "/config/wanpppoedialer/config.txt",listString);
            Toast.makeText(this, "删除成功", 0).show();
            progressBar.setVisibility(View.INVISIBLE);
            isEnforceStop = true;
        } else if (v.getId() == R.id.quit) {
            dialog();
            isEnforceStop = true;
        }


    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            show(passwordObjects[pos]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private void show(PasswordObject model) {
        if (model == null) {
            return;
        }
        if (model.getUsername().trim().equals("")) {
            return;
        }
        name.setText(model.getUsername());
        password.setText(model.getPassword());
    }

    private PasswordObject[] getConfigInfo() {
        List<String> listString = FileUtil.readFileByLines(getFilesDir() + "/config/wanpppoedialer/config.txt");
        if(listString != null && listString.size() >0){
            List<PasswordObject> passwordObjectList = new ArrayList<>();
            for(String lineStr:listString){
                String[] nameAndPwd = lineStr.split("\\"+splitChar);
                if(nameAndPwd.length >=2){
                    PasswordObject passwordObject = new PasswordObject();
                    passwordObject.setUsername(nameAndPwd[0]);
                    passwordObject.setPassword(nameAndPwd[1]);
                    passwordObjectList.add(passwordObject);
                }
            }
            return passwordObjectList.toArray(new PasswordObject[passwordObjectList.size()
            ]);
        }
        return new PasswordObject[]{};
    }

    private void hangUp() {
        isEnforceStop = true;
        GetWanConfigInfoSignal signal = new GetWanConfigInfoSignal();
        ServiceEngine.getServiceEngine().sendDataToService(signal);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                hideApp();
                break;
            case Menu.FIRST + 2:
                doQuit();
                break;
            default:
                break;
        }
        return false;
    }

    // 重写返回键
    @Override
    public void onBackPressed() {
        dialog();
    }

    private GetWanStatusOperation getWanStatusOperation;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isEnforceStop = true;
        if(getWanStatusOperation !=null){
            getWanStatusOperation.close();
        }
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }
}
