/*
 * Runs an HTTP speed test through the shared ServiceEngine and shows its progress in a text area.
 * onCreate registers mhandler with the engine, loads the saved URLs from a config file into the
 * address box, and wires the buttons. The start button sends a start command, and the handler
 * appends results as the service replies. The volatile isRunning flag, the start button's
 * clickable state and the global Environment.highspeed_forceStop are shared between the click
 * listeners and the handler, and the handler resets them when a run ends. Quitting sends a stop
 * command first and closes the screen only after EXIT_TEST comes back through the handler.
 */
package com.zz.testengine.module.highspeedtest.o;

import android.annotation.SuppressLint;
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

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.HighSpeedResultReply;
import com.dalrevex.sdk.service.replys.HighsSpeedResultEndReply;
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

public class HighHttpSpeedTestActivity extends BaseActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    private final int ERROR_MESSAGE = -1;

    private final int FORCESTOP_MESSAGE = 0;

    private final int NORMAL_MESSAGE = 1;

    private final int EXIT_TEST = 14;
    /**
     * Blocks a second start while true; it is cleared by the end reply, by codes 10000, 10002 and
     * 10003, and by the stop button.
     */
    private volatile boolean isRunning = false;
    private Button start = null;
    private EditText etData = null;
    private AutoCompleteTextView etIp = null;

    private EditText etBufferSize = null;
    /**
     * Created when the activity is constructed on the main thread, so every message the engine
     * sends here is handled on the UI thread, which lets the cases touch the views directly.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!Thread.currentThread().isInterrupted()){
                // The reply type is checked before the switch, so a message carrying a reply
                // object still goes through the switch on its what code as well.
                if (msg.obj instanceof HighSpeedResultReply) {
                    HighSpeedResultReply reply = (HighSpeedResultReply) msg.obj;
                    // Strips two literal markers from each progress line before appending it.
                    String data = reply.data.replace("drop = lan 1","").replace("drop ======dhcp lan 1","");
                    etData.append(data + "\n");
                } else if(msg.obj instanceof HighsSpeedResultEndReply){
                    HighsSpeedResultEndReply reply = (HighsSpeedResultEndReply) msg.obj;
                    etData.append(reply.data);
                    // An end reply finishes the run: it sets the stop flag and frees the start
                    // button for the next test.
                    Environment.highspeed_forceStop = true;
                    isRunning = false;
                    start.setClickable(true);
                }
                switch (msg.what) {
                    case FORCESTOP_MESSAGE:
                        Environment.highspeed_forceStop = true;
                        break;
                    case NORMAL_MESSAGE:
                        etData.append("当前速度="+msg.obj.toString()+"kbps\n");
                        break;
                    case ERROR_MESSAGE:
                        etData.append(msg.obj.toString()+"\n");
                        Environment.highspeed_forceStop = true;
                        break;
                    // Posted by doQuit after the stop command has been sent, so the activity is
                    // finished on the UI thread.
                    case EXIT_TEST:
                        Environment.highspeed_forceStop = true;
                        doFinish();
                        break;
                    case 10000://异常停止函数
                        isRunning = false;
                        start.setClickable(true);
                        ToastUtil.getInstance().toastShowS(msg.obj.toString());
                        break;
                    case 10001:
                        etData.append(msg.obj.toString() + "\n");
                        break;
                    // Unlike 10000, this case also raises the stop flag.
                    case 10002:
                        ToastUtil.getInstance().toastShowS(msg.obj.toString());
                        isRunning = false;
                        Environment.highspeed_forceStop = true;
                        start.setClickable(true);
                        break;
                    // Clears isRunning but leaves the start button's clickable state as it is.
                    case 10003:
                        isRunning = false;
                        etData.append(msg.obj.toString() + "\n");
                        break;
                }
            }

            super.handleMessage(msg);
        }
    };

    private List<String> urlList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highspeed_httptest);
        ServiceEngine.getServiceEngine().addHandler(mhandler);

        etData = (EditText) findViewById(R.id.etData);
        etBufferSize = (EditText) findViewById(R.id.bufferSize);

        etIp = (AutoCompleteTextView) findViewById(R.id.ipaddress);
        // Each line of the config file is one saved URL; the first becomes the default address.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/highspeed/httpconfig.txt");
        if(urlList.size()>0) {
            etIp.setText(urlList.get(0));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
        etIp.setAdapter(adapter);

        // Shows the saved URLs on a tap, without waiting for typed text to trigger the dropdown.
        etIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etIp.showDropDown();
            }
        });
        Button btnSave = findViewById(R.id.save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtil.isEmpty(etIp)){
                    ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                    return;
                }
                String strIp = etIp.getText().toString();
                // Duplicates are ignored, so the list keeps each URL once.
                if(urlList.contains(strIp))return;
                // Caps the list at five. With [a,b,c,d,e] saved, saving f drops e and writes
                // [a,b,c,d,f], so the newest entry takes the last slot.
                if(urlList.size()>=5){
                    urlList.remove(urlList.size()-1);
                }
                urlList.add(strIp);
                // Rewrites the whole file, then rebuilds the adapter so the dropdown shows the new
                // list.
                FileUtil.writeFile("/sdcard/zznew/config/highspeed/httpconfig.txt", urlList);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(HighHttpSpeedTestActivity.this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
                etIp.setAdapter(adapter);
                ToastUtil.getInstance().toastShowS("保存成功！");
            }
        });
        Button btnRemove = findViewById(R.id.remove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtil.isEmpty(etIp))return;
                String strIp = etIp.getText().toString();
                // Removes the typed text only if it matches a saved entry exactly; the file is
                // rewritten either way.
                urlList.remove(strIp);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(HighHttpSpeedTestActivity.this, android.R.layout.simple_dropdown_item_1line, urlList.toArray(new String[urlList.size()]));
                etIp.setAdapter(adapter);
                FileUtil.writeFile("/sdcard/zznew/config/highspeed/httpconfig.txt", urlList);
                etIp.setText("");
                ToastUtil.getInstance().toastShowS("删除成功！");
            }
        });

        start = (Button) findViewById(R.id.start);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop flag is cleared before the busy check, so a click during a run also
                // clears it.
                Environment.highspeed_forceStop =false;
                // Disabled at once to block repeated taps. Each early return below re-enables it;
                // otherwise the end reply, code 10000, code 10002 or the stop button re-enables
                // it.
                start.setClickable(false);
                if(isRunning){
                    ToastUtil.getInstance().toastShowS("正在测试中。。");
                    start.setClickable(true);
                    return;
                }
                if(CommonUtil.isEmpty(etIp)){
                    ToastUtil.getInstance().toastShowS("地址输入栏为空！");
                    start.setClickable(true);
                    return;
                }
                etData.setText("");
                String ip = etIp.getText().toString();
                if(!ip.startsWith("http://") && !ip.startsWith("https://")){
                    ip = "http://"+ip;
                }
                // Falls back to 16 when the field is not a whole number: abc keeps 16, while 032
                // is normalised to 32 by Long.valueOf.
                String bufferSize = "16";
                try {
                    bufferSize = "" + Long.valueOf(etBufferSize.getText().toString());
                }catch (Exception ex){

                }
                etData.append("开始测速,请等待...\r\n");
                startCommandThread(ip,bufferSize);
            }
        });


        Button endbtn = (Button) findViewById(com.grandway.pmt200_en.R.id.stop);
        endbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates local state immediately rather than waiting for a reply, then tells the
                // service to stop.
                Environment.highspeed_forceStop = true;
                isRunning = false;
                start.setClickable(true);
                etData.append("人工停止测速！");
                ServiceEngine.getServiceEngine().sendDataToService(new SendStopHighSpeedCmd());
            }
        });
        Button quitbtn = (Button) findViewById(R.id.quit);
        quitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Environment.highspeed_forceStop = true;
                doQuit();
            }
        });

    }
    @Override
    protected void doQuit() {
        Environment.highspeed_forceStop = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(new SendStopHighSpeedCmd());
                SystemClock.sleep(100);
                mhandler.obtainMessage(EXIT_TEST).sendToTarget();
            }
        }).start();

    }

    private void doFinish(){
        finish();
        finish();
    }



    /**
     * Sends the HTTP speed test command to the service.
     */
    private void startCommandThread(String ip, String buffer) {
        ServiceEngine.getServiceEngine().sendDataToService(StartHighSpeedFTPTest.startHighSpeedHTTPTest(ip, buffer));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the service through the application context, which outlives this activity.
        ServiceEngine.getServiceEngine().interuptService(getApplicationContext());;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handler is unregistered when the window detaches, so later replies no longer reach
        // the views of a closing screen.
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }
}
