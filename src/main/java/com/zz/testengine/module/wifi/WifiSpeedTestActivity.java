/*
 * Presents a two-item grid menu that opens either the WiFi list or the speed-test screen, and
 * holds the flow that moves the device into mode 2 before speed testing. On creation it asks the
 * service to start socket reading. When a GetSwitchModeTypeReply reaches the handler, the device
 * is switched to mode 2 if needed, and the speed screen is then opened through startActivity(). A
 * high-speed listener drives the shared progress dialog through start, progress, failure and
 * success. Leaving the screen sends an exit signal to the service, and quits and closes the
 * high-speed operation when one exists.
 */
package com.zz.testengine.module.wifi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.operation.HighSpeedTestOperation;
import com.dalrevex.sdk.operation.OnResultListener;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.signal.cmd.ExitWifiModeSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.GridViewAdapter;
import com.zz.testengine.module.wifi.list.WifiActivity;
import com.zz.testengine.module.wifi.speed.WifiSpeedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiSpeedTestActivity extends BaseActivity {

    private List<Map<String, Object>> list;
    private GridView gridView;
    private GridViewAdapter adapter;
    private DoSwitchModeOperation doSwitchModeOperation;
    private HighSpeedTestOperation highSpeedTestOperation;
    private int modeType;
    private ProgressDialog progressDialog;


    /**
     * Handles messages on the main thread; only GetSwitchModeTypeReply objects trigger work, and
     * every other message is ignored.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetSwitchModeTypeReply) {
                final GetSwitchModeTypeReply reply = (GetSwitchModeTypeReply) msg.obj;
                modeType = reply.getModeType();
                // switch to mode 2 first unless the device is already in it
                if (reply.getModeType() != 2) {
                    // The switch result itself is ignored; only end() matters, and it opens the
                    // speed screen once the operation finishes.
                    doSwitchModeOperation = new DoSwitchModeOperation(new OnResultListener() {

                        @Override
                        public void onResult(Object result) {
                        }

                        @Override
                        public void end() {
                            startActivity();
                        }
                    });
                    // Switches from the reported mode to mode 2, with this same handler handed to
                    // the operation; for example, a reported mode of 1 becomes doSwitchModeType(1,
                    // 2, handler).
                    doSwitchModeOperation.doSwitchModeType(reply.getModeType(), 2, handler);
                } else {
                    startActivity();
                }
            }
        }
    };

    /**
     * Common exit of the mode flow: clearing queued messages and detaching the handler from
     * ServiceEngine first keeps a later reply from starting another switch or a second launch. It
     * dismisses progressDialog, so it must not run before onCreate has created it.
     */
    private void startActivity() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        progressDialog.dismiss();
        startActivity(new Intent(WifiSpeedTestActivity.this, WifiSpeedActivity.class));
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_speed_m);
        isAdd = false;
        list = new ArrayList<>();
        // Each grid entry maps an icon resource, a label and the activity class to open; the click
        // listener indexes this list by position, so list order is grid order.
        Map<String, Object> map = new HashMap<>();
        map.put("IMG", R.drawable.wifi);
        map.put("IMG_TEXT", "WiFi列表");
        map.put("MODULAR_ACTIVITY", WifiActivity.class);
        list.add(map);
        map = new HashMap<>();
        map.put("IMG", R.drawable.speed_test);
        map.put("IMG_TEXT", "测速");
        map.put("MODULAR_ACTIVITY", WifiSpeedActivity.class);
        list.add(map);
        gridView = findViewById(R.id.gridview);
        adapter = new GridViewAdapter(WifiSpeedTestActivity.this, list);
        gridView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("准备切换至WAN模式");
        // With both touch-outside and back cancelling turned off, the dialog closes only from code
        // or from its Cancel button.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also asks any existing high-speed operation to quit; when there is none,
                // the button only closes the dialog.
                if(highSpeedTestOperation != null){
                    highSpeedTestOperation.doQuit();
                }
            }
        });
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast relies on every entry storing a Class under MODULAR_ACTIVITY.
                startActivity(new Intent(WifiSpeedTestActivity.this, (Class<?>) list.get(i).get("MODULAR_ACTIVITY")));
            }
        });
    }


    /**
     * Maps high-speed start stages onto the dialog: onStart shows it, and onStarting and
     * onStartFail only change its text, so after a failure it stays open until Cancel is pressed.
     */
    private HighSpeedTestOperation.OnStartHighSpeedListener highSpeedListener = new HighSpeedTestOperation.OnStartHighSpeedListener() {
        @Override
        public void onStartSuccess() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                ToastUtil.getInstance().toastShowS("启动高速版成功！");
            }
            // The operation is closed once startup succeeds, before the speed screen opens.
            if (highSpeedTestOperation != null) {
                highSpeedTestOperation.close();
            }
            startActivity(new Intent(WifiSpeedTestActivity.this, WifiSpeedActivity.class));
        }

        @Override
        public void onStarting() {
            if (progressDialog != null) {
                progressDialog.setMessage("正在启动高速版！");
            }
        }

        @Override
        public void onStartFail() {
            if (progressDialog != null) {
                progressDialog.setMessage("启动高速版失败！");
            }
        }

        @Override
        public void onStart() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出功能模块
        ServiceEngine.getServiceEngine().sendDataToService(new ExitWifiModeSignal());
        // Skipped when no high-speed operation has been assigned.
        if(highSpeedTestOperation != null){
            highSpeedTestOperation.doQuit();
            highSpeedTestOperation.close();
        }
    }

}
