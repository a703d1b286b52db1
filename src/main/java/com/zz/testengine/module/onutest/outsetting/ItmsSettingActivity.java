/*
 * Reads and writes the device's ITMS ACS settings through ServiceEngine. onCreate binds the
 * fields, wires the set button, registers replyHandler through BaseActivity's addReplyHandler and
 * calls doGetData to fetch the current values. Get and set requests are both sent on background
 * threads. replyHandler turns their replies into SHOW, SUCCESS or FAIL messages for showHandler,
 * which fills the fields or toasts the outcome and hides the progress bar.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrevex.sdk.pojo.onutest.ItmsInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetItmsInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetItmsInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetItmsInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetItmsInfoSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;

public class ItmsSettingActivity extends BaseActivity {
    public boolean first = true;
    private EditText etAcsUrl;
    private EditText etAcsUsername;
    private EditText etAcsPassword;
    private EditText etConnRequestUsername;
    private EditText etConnRequestPassword;
    private ProgressBar progressBar;
    /**
     * Codes posted by replyHandler: SUCCESS or FAIL for a set reply, and SHOW with the ItmsInfo
     * for a get reply.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    private final int SHOW = 3;
    @SuppressLint("HandlerLeak")
    private Handler showHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case SUCCESS: {
                        Toast.makeText(ItmsSettingActivity.this, "设置ITMS成功", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case FAIL: {
                        Toast.makeText(ItmsSettingActivity.this, "设置ITMS失败！", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case SHOW: {
                        // Null when the reply carries no info; show then only toasts.
                        ItmsInfo info = (ItmsInfo) msg.obj;
                        show(info);
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    // Hands the device's replies to showHandler.
    @SuppressLint("HandlerLeak")
    private Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetItmsInfoReply) {
                showHandler.obtainMessage(SHOW, ((GetItmsInfoReply) msg.obj).getItmsInfo()).sendToTarget();
            } else if (msg.obj instanceof SetItmsInfoReply) {
                // Chooses the code from the reply's success flag, so each set reply gives exactly
                // one toast.
                showHandler.sendEmptyMessage(((SetItmsInfoReply) msg.obj).getRetObject().isSuccess() ? SUCCESS : FAIL);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_itmssetting);
        // Assigned before the button listener and doGetData, because both show it straight away.
        progressBar = ((ProgressBar) this.findViewById(R.id.progressBar));
        etAcsUrl = (EditText) this.findViewById(R.id.etAcsurl);
        etAcsUsername = (EditText) this.findViewById(R.id.etAcsUsername);
        etAcsPassword = (EditText) this.findViewById(R.id.etAcsPassword);
        etConnRequestUsername = (EditText) this.findViewById(R.id.etConnRequestUsername);
        etConnRequestPassword = (EditText) this.findViewById(R.id.etConnRequestPassword);
        ((Button) this.findViewById(R.id.btnSetItms)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ACS URL, ACS username and connection request username must be filled; either
                // password may be empty.
                if (CommonUtil.isEmpty(etAcsUrl)) {
                    Toast.makeText(ItmsSettingActivity.this, "ACS URL不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (CommonUtil.isEmpty(etAcsUsername)) {
                    Toast.makeText(ItmsSettingActivity.this, "ACS 用户名不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (CommonUtil.isEmpty(etConnRequestUsername)) {
                    Toast.makeText(ItmsSettingActivity.this, "连接请求用户名不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                final String acsURL = etAcsUrl.getText().toString();
                // A null Editable becomes an empty string, so these fields get "" rather than
                // null.
                final String acsUsername = etAcsUsername.getText() == null ? "" : etAcsUsername.getText()
                        .toString();
                final String acsPassword = etAcsPassword.getText() == null ? "" : etAcsPassword.getText()
                        .toString();
                final String connRequestUsername = etConnRequestUsername.getText() == null ? "" : etConnRequestUsername
                        .getText().toString();
                String connRequestPassword = etConnRequestPassword.getText() == null ? "" : etConnRequestPassword
                        .getText().toString();
                final ItmsInfo info = new ItmsInfo();
                info.setAcsPwd(acsPassword);
                info.setAcsURL(acsURL);
                info.setAcsUser(acsUsername);
                info.setConnReqPwd(connRequestPassword);
                info.setConnReqUser(connRequestUsername);
                // Stays visible until the set reply arrives and showHandler hides it.
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sent off the UI thread; the result comes back later as a
                        // SetItmsInfoReply through replyHandler.
                        ServiceEngine.getServiceEngine().sendDataToService(new SetItmsInfoSignal(info));
                    }
                }).start();
            }
        });
        // Registered before doGetData sends the first request.
        addReplyHandler(replyHandler);
        doGetData();
    }

    public void doGetData() {
        // Stays visible until the SHOW message for the fetched values arrives.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(new GetItmsInfoSignal());
            }
        }).start();
    }

    /**
     * Null info toasts a failure and keeps what the fields already hold. Otherwise all five fields
     * are overwritten, the passwords included.
     */
    private void show(ItmsInfo info) {
        if (info == null) {
            Toast.makeText(ItmsSettingActivity.this, "获取ITMS信息失败", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        etAcsUrl.setText(info.getAcsURL());
        etAcsUsername.setText(info.getAcsUser());
        etAcsPassword.setText(info.getAcsPwd());
        etConnRequestUsername.setText(info.getConnReqUser());
        etConnRequestPassword.setText(info.getConnReqPwd());
    }

    @Override
    protected void doQuit() {
        finish();
    }
}
