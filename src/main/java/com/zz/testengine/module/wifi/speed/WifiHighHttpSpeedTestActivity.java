/*
 * Runs the high-speed HTTP test, in which the service engine carries out the test and sends
 * replies back to mhandler. onCreate registers mhandler with ServiceEngine, creates a
 * HighSpeedTestOperation and starts high-speed mode with doShowInitInfo behind a progress dialog.
 * On success the listener dismisses the dialog and asks the service for the test address; on
 * failure it offers a retry or closes the screen. The start button sends a StartHighSpeedFTPTest
 * HTTP signal. mhandler appends each HighSpeedResultReply, and the HighsSpeedResultEndReply clears
 * isRunning. Quitting sends a stop command on a worker thread, then posts EXIT_TEST to finish.
 * Detaching from the window sends ExitWifiSpeedModeSignal and unregisters mhandler.
 */
package com.zz.testengine.module.wifi.speed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.dalrevex.sdk.operation.HighSpeedTestOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.HighSpeedResultReply;
import com.dalrevex.sdk.service.replys.HighsSpeedResultEndReply;
import com.dalrevex.sdk.service.signal.cmd.ExitWifiSpeedModeSignal;
import com.dalrevex.sdk.service.signal.ext.HighSpeedTestSignal;
import com.dalrevex.sdk.service.signal.ext.SendStopHighSpeedCmd;
import com.dalrevex.sdk.service.signal.ext.StartHighSpeedFTPTest;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiHighHttpSpeedTestActivity extends BaseActivity implements View.OnClickListener {
    private HighSpeedTestOperation operation;
    /**
     * Checks msg.obj for the reply type and msg.what for EXIT_TEST separately, so one message can
     * both append text and close the screen.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.obj instanceof HighSpeedResultReply) {
                    HighSpeedResultReply data = (HighSpeedResultReply) msg.obj;
                    etData.append(data.data + "\n");
                } else if (msg.obj instanceof HighsSpeedResultEndReply) {
                    HighsSpeedResultEndReply endReply = (HighsSpeedResultEndReply) msg.obj;
                    etData.append(endReply.data);
                    // Apart from the stop button, this end reply is the only place that clears
                    // isRunning and re-enables start.
                    isRunning = false;
                    start.setClickable(true);
                }
                // EXIT_TEST is posted by the doQuit worker thread once the stop command has been
                // sent; any other message with the same what value would also close the screen.
                if (msg.what == EXIT_TEST) {
                    Environment.highspeed_forceStop = true;
                    doFinish();
                }
            }
            super.handleMessage(msg);
        }
    };

    private final int EXIT_TEST = 14;

    /**
     * Set true just before the start signal is sent, and cleared by the end reply or the stop
     * button; it blocks overlapping starts.
     */
    private volatile boolean isRunning = false;
    private Button start = null;
    private EditText etData = null;
    private AutoCompleteTextView etIp = null;
    private EditText etBufferSize = null;
    /**
     * Loaded from this screen's own config file, which is separate from the plain HTTP screen's
     * list.
     */
    private List<String> urlList = new ArrayList<String>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highspeed_httptest);
        // Registering here lets service engine replies reach mhandler; onDetachedFromWindow
        // removes it again.
        ServiceEngine.getServiceEngine().addHandler(mhandler);
        operation = new HighSpeedTestOperation(mhandler);
        operation.setStartFromOnu(true);
        operation.addOnStartHighSpeedListener(onStartHighSpeedListener);
        // Starts high-speed mode; the result arrives through onStartHighSpeedListener, which
        // dismisses the dialog shown below.
        operation.doShowInitInfo();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在启动高速版");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancel only dismisses the dialog, and startup is not called off.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        etData = (EditText) findViewById(R.id.etData);
        etBufferSize = (EditText) findViewById(R.id.bufferSize);
        etIp = (AutoCompleteTextView) findViewById(R.id.ipaddress);

        // Same load-prefill-adapter sequence as the plain HTTP screen, but with the high-speed
        // config file.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/highspeed/httpconfig.txt");
        if (urlList.size() > 0)
            etIp.setText(urlList.get(0));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
        etIp.setAdapter(adapter);
        etIp.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                etIp.showDropDown();
            }
        });
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.remove).setOnClickListener(this);
        start = (Button) findViewById(R.id.start);
        start.setOnClickListener(this);
        findViewById(com.grandway.pmt200_en.R.id.stop).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    private ProgressDialog progressDialog;
    /**
     * Only success and failure are handled; the starting and start callbacks are empty.
     */
    private HighSpeedTestOperation.OnStartHighSpeedListener onStartHighSpeedListener = new HighSpeedTestOperation.OnStartHighSpeedListener() {

        @Override
        public void onStartSuccess() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            //启动高速版成功以后，请求测试地址
            ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.getAddress());
        }

        @Override
        public void onStartFail() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A separate dialog is used here because the progress dialog is already dismissed.
            // Cancel closes the screen, and confirm reruns doShowInitInfo, creating an operation
            // first if the field is null.
            ProgressDialog dialog = new ProgressDialog(WifiHighHttpSpeedTestActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("高速版启动失败，点击确定重新启动高速版！");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (operation == null) {
                        operation = new HighSpeedTestOperation(mhandler);
                    }
                    operation.doShowInitInfo();
                }
            });
            dialog.show();
        }

        @Override
        public void onStarting() {

        }

        @Override
        public void onStart() {

        }

    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            if (CommonUtil.isEmpty(etIp)) {
                ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                return;
            }
            String addr = etIp.getText().toString();
            if (urlList.contains(addr)) {
                return;
            }
            // Same five-entry cap as the plain screen: the last entry gives way to the new
            // address.
            if (urlList.size() >= 5) {
                urlList.remove(urlList.size() - 1);
            }
            urlList.add(addr);
            FileUtil.writeFile("/sdcard/zznew/config/highspeed/httpconfig.txt", urlList);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
            etIp.setAdapter(adapter);
            ToastUtil.getInstance().toastShowS("保存成功！");
            return;

        }
        if (v.getId() == R.id.remove) {
            if (CommonUtil.isEmpty(etIp))
                return;
            String addr = etIp.getText().toString();
            urlList.remove(addr);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
            etIp.setAdapter(adapter);
            FileUtil.writeFile("/sdcard/zznew/config/highspeed/httpconfig.txt", urlList);
            etIp.setText("");
            ToastUtil.getInstance().toastShowS("删除成功！");
            return;
        }
        if (v.getId() == R.id.start) {
            Environment.highspeed_forceStop = false;
            start.setClickable(false);
            if (isRunning) {
                ToastUtil.getInstance().toastShowS("正在测试中。。");
                start.setClickable(true);
                return;
            }
            // Each early return re-enables the start button that was disabled above.
            if (CommonUtil.isEmpty(etIp)) {
                ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                start.setClickable(true);
                return;
            }
            etData.setText("");
            String addr = etIp.getText().toString();
            if (!addr.startsWith("http://") && !addr.startsWith("https://")) {
                addr = "http://" + addr;
            }
            String sizeStr = "16";
            try {
                sizeStr = Long.valueOf(etBufferSize.getText().toString()) + "";
            } catch (Exception e) {
            }
            etData.append("开始测速,请等待..." + "\r\n");

            isRunning = true;
            startCommandThread(addr, sizeStr);

            return;
        }
        // Sends the stop command directly on the main thread and keeps the screen open, unlike
        // quit.
        if (v.getId() == com.grandway.pmt200_en.R.id.stop) {
            Environment.highspeed_forceStop = true;
            isRunning = false;
            start.setClickable(true);
            etData.setText("人工停止测速！");
            SendStopHighSpeedCmd stopCmd = new SendStopHighSpeedCmd();
            ServiceEngine.getServiceEngine().sendDataToService(stopCmd);
            return;
        }
        if (v.getId() == R.id.quit) {
            Environment.highspeed_forceStop = true;
            doQuit();
            return;
        }
    }

    /**
     * The stop command is sent on a worker thread and followed by a 100 ms pause before EXIT_TEST
     * is posted. mhandler then runs doFinish on the thread that created it.
     */
    @Override
    protected void doQuit() {
        //停止停止测速命令
        Environment.highspeed_forceStop = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                SendStopHighSpeedCmd stopCmd = new SendStopHighSpeedCmd();
                ServiceEngine.getServiceEngine().sendDataToService(stopCmd);
                SystemClock.sleep(100);
                mhandler.obtainMessage(EXIT_TEST).sendToTarget();

            }
        }).start();
    }

    private void doFinish() {
        finish();
        finish();
    }

    /**
     * Builds the HTTP variant through a factory on the FTP signal class and sends it on the
     * calling thread.
     */
    private void startCommandThread(String addr, String sizeStr) {
        StartHighSpeedFTPTest signal = StartHighSpeedFTPTest.startHighSpeedHTTPTest(addr, sizeStr);
        ServiceEngine.getServiceEngine().sendDataToService(signal);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tells the service to leave WiFi speed mode before mhandler is cleared and unregistered,
        // so later replies no longer reach this screen.
        ExitWifiSpeedModeSignal signal = new ExitWifiSpeedModeSignal();
        ServiceEngine.getServiceEngine().sendDataToService(signal);
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }
}
