/*
 * Runs a plain HTTP speed test through an HttpSpeedTestOperation and shows its text output.
 * onCreate builds the operation around mhandler and registers a result listener. The listener
 * appends each result to etData and closes the screen when the test ends. It also loads the saved
 * address list from a config file into the autocomplete field. onClick dispatches on the clicked
 * view's id: save and remove edit the list and rewrite the file, start normalises the address and
 * buffer size and calls startCommand, and stop and quit stop the operation.
 * Environment.highspeed_forceStop is set false on start and true on stop, quit and test end;
 * isStop keeps quit from calling stop() a second time.
 */
package com.zz.testengine.module.wifi.speed;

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
    /**
     * Checked by the start branch to refuse a second test; the stop branch clears it.
     */
    private volatile boolean isRunning = false;
    /**
     * Set only by the stop button, so quit and doQuit skip calling stop() on an operation that was
     * already stopped by hand.
     */
    private boolean isStop = false;
    private Button start = null;
    private EditText etData = null;
    private AutoCompleteTextView etIp = null;
    private EditText etBufferSize = null;
    /**
     * Mirrors the lines of the address config file; onCreate replaces it with the file's contents
     * and save/remove rewrite the file from it.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Handed to the operation in onCreate; it handles no message types itself, so the text shown
     * here arrives through the OnResultListener instead.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Thread.currentThread().isInterrupted();
            super.handleMessage(msg);
        }
    };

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
        httpSpeedTestOperation = new HttpSpeedTestOperation(mhandler);
        httpSpeedTestOperation.setOnResultListener(new OnResultListener() {

            @Override
            public void onResult(Object obj) {
                // String concatenation turns any result object, including null, into text before
                // appending.
                etData.append(obj + "");
            }

            @Override
            public void end() {
                //测速完成
                Environment.highspeed_forceStop = true;
                finish();
            }
        });
        etData = (EditText) findViewById(R.id.etData);
        etBufferSize = (EditText) findViewById(R.id.bufferSize);
        etIp = (AutoCompleteTextView) findViewById(R.id.ipaddress);

        // The first saved address is prefilled so a repeat test needs no typing.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/speed/httpconfig.txt");
        if (urlList.size() > 0)
            etIp.setText(urlList.get(0));

        // The adapter is built from an array copy of urlList, so it does not see later list
        // changes; save and remove build a new adapter each time.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
        etIp.setAdapter(adapter);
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
            return;
        }
        // Duplicates are ignored. At five entries the last one is dropped before appending, so
        // [a,b,c,d,e] plus f gives [a,b,c,d,f].
        if (v.getId() == R.id.save) {
            if (CommonUtil.isEmpty(etIp)) {
                ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                return;
            }
            String addr = etIp.getText().toString();
            if (urlList.contains(addr)) {
                return;
            }
            if (urlList.size() >= 5) {
                urlList.remove(urlList.size() - 1);
            }
            urlList.add(addr);
            FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt", urlList);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
            etIp.setAdapter(adapter);
            ToastUtil.getInstance().toastShowL("保存成功！");
            return;

        }
        // An address not in the list leaves it unchanged, but the file is still rewritten and the
        // field cleared.
        if (v.getId() == R.id.remove) {
            if (CommonUtil.isEmpty(etIp))
                return;
            String addr = etIp.getText().toString();
            urlList.remove(addr);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
            etIp.setAdapter(adapter);
            FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt", urlList);
            etIp.setText("");
            ToastUtil.getInstance().toastShowL("删除成功！");
            return;
        }
        if (v.getId() == R.id.start) {
            isStop = false;
            Environment.highspeed_forceStop = false;
            // The button is disabled during the checks, and every early return below re-enables
            // it.
            start.setClickable(false);
            if (isRunning) {
                ToastUtil.getInstance().toastShowS("正在测试中。。");
                start.setClickable(true);
                return;
            }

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
            // Parsing through Long normalises the size, so 0032 becomes 32; empty or non-numeric
            // input keeps the default 16.
            String sizeStr = "16";
            try {
                sizeStr = Long.valueOf(etBufferSize.getText().toString()) + "";
            } catch (Exception e) {
            }
            etData.append("开始测速,请等待..." + "\r\n");
            httpSpeedTestOperation.startCommand(addr, sizeStr, true);
            return;
        }
        // Re-enables start and records the manual stop before telling the operation to stop.
        if (v.getId() == com.grandway.pmt200_en.R.id.stop) {
            isStop = true;
            isRunning = false;
            start.setClickable(true);
            ToastUtil.getInstance().toastShowS("人工停止测速!");
            httpSpeedTestOperation.stop();
            return;
        }
        // Stops the operation only if the stop button has not already done so, then closes the
        // screen.
        if (v.getId() == R.id.quit) {
            Environment.highspeed_forceStop = true;
            if (!isStop) {
                httpSpeedTestOperation.stop();
            }
            finish();
            return;
        }
    }

    @Override
    protected void doQuit() {
        super.doQuit();
        Environment.highspeed_forceStop = true;
        if (!isStop) {
            httpSpeedTestOperation.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending messages and detaches mhandler from the service engine so nothing reaches
        // the destroyed screen.
        super.onDestroy();
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }
}
