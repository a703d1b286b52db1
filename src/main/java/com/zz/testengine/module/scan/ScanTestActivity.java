/*
 * A screen that asks the device for one scan result over a socket and shows the reply in a text
 * field. onCreate builds the views and starts a short background thread that marks the port switch
 * done and hides the progress bar. Until then the scan button only shows a toast. Each accepted
 * click disables the button, clears the field and runs doScan on a new thread, which opens the
 * socket, sends one request, posts the reply or an error text to the handler, and closes the
 * socket. Back press closes the socket off the main thread before the handler finishes the
 * activity.
 */
package com.zz.testengine.module.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;

public class ScanTestActivity extends BaseActivity {
    private Button btnScan;
    private EditText etScan;
    private ProgressBar progressBar;

    /**
     * Private message codes for this screen; the reply (1) and error (10000) codes are used as
     * literals in the handler and in doScan, so none of these values may collide.
     */
    private final int EXIT_SCAN = 22;
    private final int SWITCH_FINISH = 23;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it; this field is set
     * up on the main thread, so worker threads post here to change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Carries the request reply. A null reply leaves the field blank, since the
                    // click already cleared it, but still re-enables the button.
                    case 1: {
                        if (msg.obj != null) {
                            etScan.setText(msg.obj.toString());
                        }
                        btnScan.setClickable(true);
                        break;
                    }
                    case EXIT_SCAN: {
                        doFinish();
                        break;
                    }
                    case SWITCH_FINISH:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    // Carries the error text from doScan; obj must be non-null because toString is
                    // called on it. It re-enables the button so a failed scan can be retried.
                    case 10000: {
                        btnScan.setClickable(true);
                        Toast.makeText(ScanTestActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                    }
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The socket is closed on a worker thread, and finish runs only after that returns,
        // through the EXIT_SCAN message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Environment.closeSocket();
                handler.obtainMessage(EXIT_SCAN).sendToTarget();
            }
        }).start();
    }

    private void doFinish() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_main);
        initView();
        doInitPort();
    }

    /**
     * Volatile because the switch thread writes it while the click listener reads it on the main
     * thread.
     */
    private volatile boolean switchSuccess = false;

    /**
     * 切换
     */
    private void doInitPort() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before SWITCH_FINISH is posted, so once the progress bar hides, clicks pass
                // the check.
                switchSuccess = true;
                handler.obtainMessage(SWITCH_FINISH).sendToTarget();
            }
        }).start();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnScan = (Button) findViewById(R.id.btnScan);
        etScan = (EditText) findViewById(R.id.etScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!switchSuccess) {
                    Toast.makeText(ScanTestActivity.this, "等待模式切换,请稍后!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Stays unclickable until handler case 1 or 10000 re-enables it, so only one scan
                // thread runs at a time.
                btnScan.setClickable(false);
                etScan.setText("");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doScan();
                    }
                }).start();
            }
        });
    }

    private void doScan() {
        // Runs on a worker thread. Each scan opens the socket, sends one request and closes it
        // again; any exception from the request becomes message 10000, and the close runs after
        // either outcome.
        Environment.initSocket();
        try {
            handler.obtainMessage(1, Environment.request("EXT:" + ExtCmdMessage.EXT_TEST_SCAN.getValue())).sendToTarget();
        } catch (Exception e) {
            handler.obtainMessage(10000, "无法连接!").sendToTarget();
        }
        Environment.closeSocket();
    }
}
