/*
 * Runs an HTTP speed test through HttpSpeedTestOperation and keeps up to five saved URLs in a file
 * with one URL per line; the same list feeds the address field's dropdown. onCreate loads urlList
 * once, and save and remove change it, rewrite the file and rebuild the adapter. The shared
 * Environment.highspeed_forceStop flag is cleared on start and set on quit, at the end of a test
 * and in doQuit. onDestroy detaches the Handler passed to the operation from ServiceEngine.
 */
package com.zz.testengine.module.onutest.speedtest.o;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.dalrevex.sdk.operation.HttpSpeedTestOperation;
import com.dalrevex.sdk.operation.OnResultListener;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class HttpSpeedTestActivity extends BaseActivity implements View.OnClickListener {

    private HttpSpeedTestOperation httpSpeedTestOperation;

    private volatile boolean isRunning = false;

    private Button start = null;
    private EditText etData = null;
    private AutoCompleteTextView etIp = null;
    private EditText etBufferSize = null;
    private List<String> urlList = new ArrayList<>();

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
        // mhandler is a field initializer, so it is already built when onCreate runs.
        httpSpeedTestOperation = new HttpSpeedTestOperation(mhandler);
        httpSpeedTestOperation.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult(Object data) {
                etData.append(String.valueOf(data));
            }

            @Override
            public void end() {
                Environment.highspeed_forceStop = true;
                finish();
            }
        });
        etData = (EditText) findViewById(R.id.etData);
        etBufferSize = (EditText) findViewById(R.id.bufferSize);
        etIp = (AutoCompleteTextView) findViewById(R.id.ipaddress);
        // This replaces the initial empty list with the saved URLs, and the first saved URL is put
        // in the field.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/speed/httpconfig.txt");
        if (urlList.size() > 0) {
            etIp.setText(urlList.get(0));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
        etIp.setAdapter(arrayAdapter);
        // Clicking the field opens the full list of saved URLs without any typing.
        etIp.setOnClickListener(this);
        start = (Button) findViewById(R.id.start);
        start.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.remove).setOnClickListener(this);
        findViewById(com.grandway.pmt200_en.R.id.stop).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ipaddress) {
            etIp.showDropDown();
        } else if (v.getId() == R.id.save) {
            if (CommonUtil.isEmpty(etIp)) {
                ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                return;
            }
            String url = etIp.getText().toString();
            // A URL already in the list is ignored with no message and no file write.
            if (urlList.contains(url)) {
                return;
            }
            // Caps the list at five. When it is full, the last entry is dropped before the new URL
            // is appended, so the newest URL takes the last slot. Example: [a,b,c,d,e] plus f
            // gives [a,b,c,d,f].
            if (urlList.size() >= 5) {
                urlList.remove(urlList.size() - 1);
            }
            urlList.add(url);
            FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt", urlList);
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
            etIp.setAdapter(arrayAdapter);
            ToastUtil.getInstance().toastShowL("保存成功！");
        } else if (v.getId() == R.id.remove) {
            if (CommonUtil.isEmpty(etIp)) {
                return;
            }
            String url = etIp.getText().toString();
            // Removes the first matching entry. If the text is not in the list, nothing changes,
            // but the file is still rewritten and the toast still shows.
            urlList.remove(url);
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
            etIp.setAdapter(arrayAdapter);
            FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt", urlList);
            etIp.setText("");
            ToastUtil.getInstance().toastShowL("删除成功！");
        } else if (v.getId() == R.id.start) {
            Environment.highspeed_forceStop = false;
            // Start is disabled at once and re-enabled on each early return below; after a
            // successful start it stays disabled until Stop.
            this.start.setClickable(false);
            if (this.isRunning) {
                ToastUtil.getInstance().toastShowS("正在测试中。。");
                this.start.setClickable(true);
                return;
            }
            if (CommonUtil.isEmpty(etIp)) {
                ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                this.start.setClickable(true);
                return;
            }
            etData.setText("");
            String ip = etIp.getText().toString();
            if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
                ip = "http://" + ip;
            }
            // Falls back to the default buffer size when the input is not a number
            String bufferSize = "16";
            // Parsing and rebuilding the text normalises the number, so "064" becomes "64". Empty
            // or non-numeric input, including surrounding spaces, throws and keeps "16".
            try {
                bufferSize = "" + Long.valueOf(etBufferSize.getText().toString());
            } catch (Exception e) {
            }
            etData.append("开始测速,请等待...\r\n");
            httpSpeedTestOperation.startCommand(ip, bufferSize);
        } else if (v.getId() == com.grandway.pmt200_en.R.id.stop) {
            this.isRunning = false;
            this.start.setClickable(true);
            httpSpeedTestOperation.stop();
        } else if (v.getId() == R.id.quit) {
            // The force-stop flag is set before stopping the operation and closing the screen.
            Environment.highspeed_forceStop = true;
            httpSpeedTestOperation.stop();
            finish();
        }
    }

    @Override
    protected void doQuit() {
        super.doQuit();
        // Runs after the base class's doQuit and gives the same force-stop and stop steps as the
        // Quit button.
        Environment.highspeed_forceStop = true;
        httpSpeedTestOperation.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending messages and unregisters the handler, so nothing is delivered to this
        // activity after it is destroyed.
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }

    /**
     * Created while the activity is being built on the main thread, so this Handler uses that
     * thread's Looper. It adds no handling beyond the base class.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Thread.currentThread().isInterrupted();
            super.handleMessage(msg);
        }
    };
}
