/*
 * Polls the XPON link's status every 3 seconds and fills twenty text views with its connection,
 * traffic, alarm and optical readings. A background thread sends a GetXPonInfoSignal through
 * ServiceEngine while startGetData and OnuStatusActivity.mIsScreenOn are true. replyHandler
 * forwards each reply's XPonInfo to showHandler, which hides the progress bar and renders it.
 * showHandler can also show a toast or re-show the bar. onDestroy sets forceStop to end the loop.
 */
package com.zz.testengine.module.onutest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;

/**
 * xpon基本信息
 *
 */
public class XPonInfoActivity extends BaseActivity {
    private ProgressBar progressBar;
    /**
     * Volatile so the polling thread sees the write made in onDestroy; the loop ends after its
     * current sleep.
     */
    private volatile boolean forceStop = false;

    public volatile boolean startGetData = true;

    /**
     * Only true has an effect: it shows the progress bar again and resumes polling. This needs
     * onCreate to have set progressBar.
     */
    public void setStartGetData(boolean startGetData) {
        if (startGetData == true) {
            progressBar.setVisibility(View.VISIBLE);
            this.startGetData = true;
        }
    }

    /**
     * Message code that makes showHandler show the progress bar instead of rendering; it differs
     * from 0, the code replyHandler uses, and from 10000.
     */
    public final int SHOW_DIALOG = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onu_xponinfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Registered before the polling thread starts its first request.
        addReplyHandler(replyHandler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass checks both flags, may send one request, then sleeps 3000 ms.
                while (forceStop == false) {
                    if (startGetData && OnuStatusActivity.mIsScreenOn) {
                        getData();
                    }
                    SystemClock.sleep(3000);
                }
            }
        }).start();
    }

    private void getData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
    }

    // Hands the device's reply to showHandler.
    private Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetXPonInfoReply) {
                // Forwarded with what 0, so it reaches showHandler's final rendering branch; other
                // reply types are dropped.
                showHandler.obtainMessage(0, ((GetXPonInfoReply) msg.obj).getxPonInfo()).sendToTarget();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forceStop = true;
    }

    @SuppressLint("WrongConstant")
    private void show(final XPonInfo xponInfo) {
        // A null value leaves the old readings on screen, while showHandler has already hidden the
        // bar.
        if (xponInfo == null) {
            return;

        }

        // Each call pairs a view id with one getter, and display writes that string as the view's
        // text.
        display(R.id.connectType, xponInfo.getConnectType());
        display(R.id.macAddress, xponInfo.getMacAddress());
        display(R.id.loidStatus, xponInfo.getLoidStatus());
        display(R.id.upFecEnable, xponInfo.getUpFecEnable());
        display(R.id.downFECEnable, xponInfo.getDownFecEnable());
        display(R.id.encryptEnable, xponInfo.getEncryptEnable());
        display(R.id.alarmInfo, xponInfo.getAlarmInfo());
        display(R.id.byteReceived, xponInfo.getByteReceived());
        display(R.id.packetsReceived, xponInfo.getPacketsReceived());
        display(R.id.byteDropped, xponInfo.getByteDropped());
        display(R.id.packetsDropped, xponInfo.getPacketsDropped());
        display(R.id.byteSend, xponInfo.getByteSend());
        display(R.id.packetsSend, xponInfo.getPacketSend());
        display(R.id.byteSendDropped, xponInfo.getByteSendDropped());
        display(R.id.packetSendDropped, xponInfo.getPacketSendDropped());
        display(R.id.temperature, xponInfo.getTemperature());
        display(R.id.eleV, xponInfo.getEleV());
        display(R.id.eleA, xponInfo.getEleA());
        display(R.id.senddBm, xponInfo.getSenddBm());
        display(R.id.receiveDbm, xponInfo.getReceiveDbm());

    }

    private void display(int resId, String value) {
        TextView textView = (TextView) findViewById(resId);
        textView.setText(value);
    }

    @SuppressLint("WrongConstant")
    private Handler showHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // 10000 shows the message text as a long toast (1 is Toast.LENGTH_LONG), and
                // SHOW_DIALOG only shows the bar. Any other code is rendered as XPonInfo.
                if (msg.what == 10000) {
                    Toast toast = Toast.makeText(XPonInfoActivity.this, msg.obj.toString(), 1);
                    toast.show();
                } else if (msg.what == SHOW_DIALOG) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    XPonInfo xponInfo = (XPonInfo) msg.obj;
                    // The bar is hidden before rendering, so it also hides when the reply carries
                    // no data.
                    progressBar.setVisibility(View.INVISIBLE);
                    show(xponInfo);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only calls the base finish.
     */
    public void finish() {
        super.finish();
    }

}
