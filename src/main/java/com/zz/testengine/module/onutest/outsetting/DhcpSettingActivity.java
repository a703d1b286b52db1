/*
 * Fetches the device's DHCP settings from ServiceEngine and shows them in read-only fields.
 * onCreate disables every field, registers replyHandler through BaseActivity's addReplyHandler and
 * calls doGetData. doGetData shows the progress bar and sends the request on a background thread.
 * replyHandler turns the reply into a SHOW message for showHandler, which fills the fields and
 * hides the progress bar.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrevex.sdk.pojo.onutest.DhcpInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDhcpInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDhcpInfoSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;

@SuppressLint("HandlerLeak")
public class DhcpSettingActivity extends BaseActivity {
    public boolean first = true;
    private EditText etIpAddress;
    private EditText etMask;
    private CheckBox chkDhcp;
    private EditText etStartDchpIp;
    private EditText etEndDchpIp;
    private EditText etDchpMask;
    private ProgressBar progressBar;
    /**
     * Codes handled by showHandler; in this class replyHandler posts only SHOW.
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
                        Toast.makeText(DhcpSettingActivity.this, "设置DHCP成功", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case FAIL: {
                        Toast.makeText(DhcpSettingActivity.this, "设置DHCP失败！", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case SHOW: {
                        // msg.obj is null when the reply holds no info; show then toasts a failure
                        // and leaves the fields as they were.
                        DhcpInfo info = ((DhcpInfo) msg.obj);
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

    // Hands the device's reply to showHandler.
    @SuppressLint("HandlerLeak")
    private Handler replyHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetDhcpInfoReply) {
                showHandler.obtainMessage(SHOW, ((GetDhcpInfoReply) msg.obj).getDhcpInfo()).sendToTarget();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_dhcpsetting);
        etIpAddress = (EditText) this.findViewById(R.id.etIpAddress);
        etMask = (EditText) this.findViewById(R.id.etMask);
        chkDhcp = (CheckBox) this.findViewById(R.id.chkDchp);
        etStartDchpIp = (EditText) this.findViewById(R.id.etStartDchpIp);
        etEndDchpIp = (EditText) this.findViewById(R.id.etEndDchpIp);
        etDchpMask = (EditText) this.findViewById(R.id.etDchpMask);
        // The page only displays values, so every input is disabled.
        etIpAddress.setEnabled(false);
        etMask.setEnabled(false);
        chkDhcp.setEnabled(false);
        etStartDchpIp.setEnabled(false);
        etEndDchpIp.setEnabled(false);
        etDchpMask.setEnabled(false);
        // Registered before doGetData sends the request, so the handler is in place when the reply
        // comes back.
        addReplyHandler(replyHandler);
        doGetData();
    }

    public void doGetData() {
        // progressBar is first assigned here, so showHandler depends on doGetData having run
        // before any reply arrives.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent off the UI thread; the result comes back through replyHandler, not as a
                // return value.
                ServiceEngine.getServiceEngine().sendDataToService(new GetDhcpInfoSignal());
            }
        }).start();
    }

    /**
     * Null info leaves the fields unchanged; otherwise each field is overwritten with the reply's
     * value.
     */
    private void show(DhcpInfo info) {
        if (info == null) {
            Toast.makeText(DhcpSettingActivity.this, "获取DHCP信息失败", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        etIpAddress.setText(info.getIpAddress());
        etMask.setText(info.getMask());
        chkDhcp.setChecked(info.isDhcpEnable());
        etStartDchpIp.setText(info.getDhcpStartIp());
        etEndDchpIp.setText(info.getDhcpEndIp());
        etDchpMask.setText(info.getDhcpMask());
    }

    @Override
    protected void doQuit() {
        finish();
    }
}
