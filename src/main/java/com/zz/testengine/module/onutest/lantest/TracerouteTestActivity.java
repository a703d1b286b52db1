/*
 * Runs a traceroute against a typed address through the ServiceEngine service, streams the output
 * into a text panel, and keeps a short saved list of addresses for the input's dropdown. The start
 * button checks the address, sets isRunning and sends the start signal. The handler registered in
 * onCreate gets the start reply and launches a thread that asks for output once a second while
 * isRunning holds. Each text reply is cleaned and appended, and text containing END clears
 * isRunning so polling ends. The stop, quit, doQuit and onDestroy paths also clear the flag or set
 * LanTestEnv.forceStop.
 */
package com.zz.testengine.module.onutest.lantest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.StartTraceRouteReply;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetTraceRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.StartTraceRouteSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TracerouteTestActivity extends BaseActivity {
    /**
     * Local message codes for mhandler; the start button posts ERROR_MESSAGE with the unknown-host
     * text, and the stop button posts the literal 10001 with its notice.
     */
    private final int ERROR_MESSAGE = -1;
    private final int FORCESTOP_MESSAGE = 0;
    private final int NORMAL_MESSAGE = 1;
    /**
     * Written on the UI thread and read in a loop by the polling thread, so it is volatile to let
     * that loop see the change and exit.
     */
    private volatile boolean isRunning = false;
    private Handler mhandler;
    private List<String> lines = new ArrayList<String>();
    private EditText etData = null;
    private AutoCompleteTextView etIp = null;
    /**
     * Saved addresses, loaded from the config file in onCreate; save and remove write the whole
     * list back to that file and rebuild the dropdown adapter.
     */
    private List<String> urlList = new ArrayList<String>();
    /**
     * Prefix of polled output lines, built from the traceroute-get command value; the 10001 case
     * uses it to drop bare status lines and strips it from the lines it shows.
     */
    private final String IGNORE = "CMD:" + CmdMessage.MSG_TRACEROUTE_GET.getValue() + ",";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_traceroutetest);
        // Registered with ServiceEngine, so it gets reply objects from the service as well as
        // local codes in msg.what; the switch runs for every message after the reply checks.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skips all handling when the current thread has been interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    if (msg.obj instanceof StartTraceRouteReply) {
                        // Started on each start reply. It sends a get-output request, sleeps one
                        // second and repeats until isRunning is false, so a test that never prints
                        // END keeps polling until stop, quit or destroy.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (isRunning) {
                                    ServiceEngine.getServiceEngine().sendDataToService(new GetTraceRouteSignal());
                                    SystemClock.sleep(1000);
                                }
                            }
                        }).start();
                    } else if (msg.obj instanceof StringReply) {
                        StringReply reply = (StringReply) msg.obj;
                        String content = reply.getData();
                        String contentPanelData;
                        // Strips the status markers, so a reply that holds only markers trims to
                        // empty and adds nothing to the panel.
                        contentPanelData = content.replace("CMD:40,INFO:0", "");
                        contentPanelData = contentPanelData.replace("CMD:41,", "");
                        contentPanelData = contentPanelData.replace("INFO:0", "");
                        if (!TextUtils.isEmpty(contentPanelData.trim())) {
                            etData.append(contentPanelData);
                        }
                        // Checks the whole accumulated text, not just this chunk, so END in any
                        // appended reply stops the polling loop.
                        if (etData.getText().toString().trim().contains("END")) {
                            isRunning = false;
                        }
                    }
                    switch (msg.what) {
                        case ERROR_MESSAGE:
                            etData.append(msg.obj.toString() + "\n");
                            LanTestEnv.forceStop = true;
                            break;
                        case FORCESTOP_MESSAGE:
                            LanTestEnv.forceStop = true;
                            break;
                        case NORMAL_MESSAGE:
                            // Replaces the panel contents and puts the cursor at the end of the
                            // new text.
                            etData.setText(msg.obj.toString() + "\n");
                            etData.setSelection(msg.obj.toString().length());
                            break;
                        case 10000:
                            etData.append(msg.obj.toString() + "\n");
                            LanTestEnv.forceStop = true;
                            break;
                        case 10001:
                            // Blank lines are dropped. A line that starts with the prefix plus
                            // "INFO:0" and has fewer than five more characters is skipped as a
                            // bare status line. Every other line loses the prefix, END and
                            // ",INFO:0" before it is appended. The stop button's notice arrives
                            // here as a single plain line.
                            String[] content = msg.obj.toString().split("\n");
                            for (String line : content) {
                                if (line == null || "".equals(line.trim())) {
                                    continue;
                                } else if (line.startsWith(IGNORE + ("INFO:0")) && line.length() < (IGNORE + ("INFO:0")).length() + 5) {
                                    continue;
                                }
                                etData.append(line.replace(IGNORE, "").replace("END", "").replace(",INFO:0", "") + "\n");
                            }
                            // Moves the cursor to the end so the newest output stays in view.
                            etData.setSelection(etData.getText().length());
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        ServiceEngine.getServiceEngine().addHandler(mhandler);
        etData = (EditText) findViewById(R.id.etData);
        // Reads saved addresses from a fixed path on external storage; this list backs the
        // dropdown that opens when the field is clicked.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/traceroutetest/config.txt");
        etIp = (AutoCompleteTextView) findViewById(R.id.ipaddress);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TracerouteTestActivity.this,
                android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
        etIp.setAdapter(adapter);
        etIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etIp.showDropDown();
            }
        });
        ((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CommonUtil.isEmpty(etIp)) {
                    Toast.makeText(TracerouteTestActivity.this, "地址输入栏为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String url = etIp.getText().toString();
                if (urlList.contains(url)) {
                    return;
                }
                // Empty input and duplicates have already returned. At five entries the last one
                // is dropped before the new one is added, so [a,b,c,d,e] plus f becomes
                // [a,b,c,d,f].
                if (urlList.size() >= 5) {
                    urlList.remove(urlList.size() - 1);
                }
                urlList.add(url);
                // Writes the list to the file, then rebuilds the adapter, because the adapter was
                // built from an array copy of the list.
                FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TracerouteTestActivity.this,
                        android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
                etIp.setAdapter(adapter);
                ToastUtil.getInstance().toastShowL("保存成功！");
            }
        });
        ((Button) findViewById(R.id.remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CommonUtil.isEmpty(etIp)) {
                    return;
                }
                String url = etIp.getText().toString();
                // Removes the typed address if it is present (nothing changes otherwise), then
                // rewrites the file and adapter and clears the field.
                urlList.remove(url);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TracerouteTestActivity.this,
                        android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
                etIp.setAdapter(adapter);
                FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList);
                etIp.setText("");
                ToastUtil.getInstance().toastShowL("删除成功！");
            }
        });
        ((Button) findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second start is refused while isRunning is set, so this button runs one test
                // at a time.
                if (isRunning) {
                    Toast.makeText(TracerouteTestActivity.this, "正在测试中,请先停止", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (CommonUtil.isEmpty(etIp)) {
                    Toast.makeText(TracerouteTestActivity.this, "地址输入栏为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Input that is neither an IP address nor a domain goes through ERROR_MESSAGE.
                // That prints a traceroute-style unknown host line and sets forceStop without
                // contacting the service.
                if (!CommonUtil.isIpAddress(etIp.getText().toString()) && !CommonUtil.isNetworkDomain(etIp.getText().toString())) {
                    String mess = "traceroute: unknown host " + etIp.getText().toString() + "\n";
                    mhandler.obtainMessage(ERROR_MESSAGE, mess).sendToTarget();
                    return;
                }
                // Clears earlier output, so the reply handler appends to an empty panel.
                etData.setText("");
                String outIP = etIp.getText().toString();
                startCommandThread(outIP);
            }
        });
        ((Button) findViewById(com.grandway.pmt200_en.R.id.stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both stop flags so polling ends at its next check, then posts the stop
                // notice through the 10001 path so it shows as an output line.
                LanTestEnv.forceStop = true;
                isRunning = false;
                mhandler.obtainMessage(10001, "人工停止测试！").sendToTarget();
            }
        });
        ((Button) findViewById(R.id.quit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanTestEnv.forceStop = true;
                TracerouteTestActivity.this.finish();
            }
        });
    }

    @Override
    protected void doQuit() {
        // Clears both flags so the polling loop exits at its next check, waits 100 ms, then
        // finishes.
        LanTestEnv.forceStop = true;
        isRunning = false;
        SystemClock.sleep(100);
        finish();
    }

    private void startCommandThread(final String outIP) {
        // Set before the start signal goes out, so the polling thread started by the start reply
        // finds it true.
        isRunning = true;
        ServiceEngine.getServiceEngine().sendDataToService(new StartTraceRouteSignal(outIP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isRunning ends the polling thread. Pending messages are then dropped and the
        // handler unregistered, so later replies do not touch this activity's views.
        isRunning = false;
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }
}
