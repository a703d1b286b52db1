/*
 * Polls a remote-configuration query every 3 seconds on a background thread and shows the result
 * in three text views. Each pass sends a GetRemoteConfigInfoSignal through ServiceEngine only
 * while startGetData and the static OnuStatusActivity.mIsScreenOn are both true. Replies reach
 * replyHandler, which forwards the RemoteConfigInfo to showHandler. showHandler renders the values
 * and hides the progress bar. forceStop, set by onDestroy or quitAll, ends the loop.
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

import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetRemoteConfigInfoSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;

/**
 * 远程信息
 *
 */
@SuppressLint("HandlerLeak")
public class RemoteInfoActivity extends BaseActivity {
    private ProgressBar progressBar;
    /**
     * Volatile because the main thread writes it and the polling thread reads it; once set, the
     * loop exits after its current 3 s sleep.
     */
    private volatile boolean forceStop = false;

    /**
     * Read by the polling thread on every pass; while false, the loop keeps sleeping but sends no
     * requests.
     */
    public volatile boolean startGetData = true;

    /**
     * Acts only on true: it shows the progress bar again and resumes polling, and false is
     * ignored. progressBar must already be set by onCreate.
     */
    public void setStartGetData(boolean startGetData) {
        if (startGetData == true) {
            progressBar.setVisibility(View.VISIBLE);
            this.startGetData = true;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_remoteinfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Registered before the polling thread starts, so replyHandler is in place when the first
        // request goes out.
        addReplyHandler(replyHandler);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass checks the flags, maybe sends one request, then sleeps, so requests go
                // out at about 0 s, 3 s, 6 s and so on.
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
        // No result is returned; the reply arrives later through replyHandler.
        ServiceEngine.getServiceEngine().sendDataToService(new GetRemoteConfigInfoSignal());
    }

    // Hands the device's reply to showHandler.
    private Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message types are ignored; what 0 sends the forwarded message into
            // showHandler's rendering branch.
            if (msg.obj instanceof GetRemoteConfigInfoReply) {
                showHandler.obtainMessage(0, ((GetRemoteConfigInfoReply) msg.obj).getRemoteConfigInfo()).sendToTarget();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forceStop = true;
    }

    @SuppressLint("WrongConstant")
    private void show(final RemoteConfigInfo remoteConfigInfo) {
        // A null reply leaves the previous values on screen, though showHandler still hides the
        // progress bar.
        if (remoteConfigInfo == null) return;
        display(R.id.serviceConfigType, remoteConfigInfo.getServiceConfigType());
        display(R.id.infoReport, remoteConfigInfo.getInfoReport());
        display(R.id.itmsConnectType, remoteConfigInfo.getItmsConnectType());
    }

    private void display(int resId, String value) {
        TextView textView = (TextView) findViewById(resId);
        textView.setText(value);
    }

    @SuppressLint("WrongConstant")
    private Handler showHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // 10000 shows msg.obj's text as a toast; any other code is treated as a
                // RemoteConfigInfo to render.
                if (msg.what == 10000) {
                    // 1 is Toast.LENGTH_LONG, passed as a literal, hence the WrongConstant
                    // suppression.
                    Toast toast = Toast.makeText(RemoteInfoActivity.this, msg.obj.toString(), 1);
                    toast.show();

                } else {
                    RemoteConfigInfo status = (RemoteConfigInfo) msg.obj;
                    show(status);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops the polling loop before closing the screen.
     */
    public void quitAll() {
        forceStop = true;
        finish();
    }

    public void finish() {
        super.finish();
    }

}
