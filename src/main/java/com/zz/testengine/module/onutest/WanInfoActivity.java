/*
 * Shows the device's WAN connections as a table refreshed every 5 seconds. A background thread
 * calls start() on a WanInfoFragmentOperation while startGetData and OnuStatusActivity.mIsScreenOn
 * hold. The operation reports back through listener: show rebuilds the list and hides the progress
 * bar, and end only hides it. showHandler is registered with ServiceEngine only to toast messages
 * whose what is 10000. onDestroy stops the loop, closes the operation and unregisters the handler.
 */
package com.zz.testengine.module.onutest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.operation.WanInfoFragmentOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.onutest.outstatus.OnuStatusActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WanInfoActivity extends BaseActivity {

    private ProgressBar progressBar;
    /**
     * Replaced on every doGetData call and nulled by onDestroy; the polling thread reads it fresh
     * on each pass.
     */
    private WanInfoFragmentOperation wanInfoFragmentOperation;
    private volatile boolean forceStop = false;

    public volatile boolean startGetData = true;

    private ListView listView;
    private SimpleAdapter listAdapter;
    private ArrayList<Map<String, String>> listitem;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_info);

        // Paired with removeHandler in onDestroy.
        ServiceEngine.getServiceEngine().addHandler(showHandler);

        listView = (ListView) findViewById(R.id.list);

        doGetData();

    }

    /**
     * Closes any earlier operation before making a new one, then starts a polling thread. Each
     * call adds another thread, and all of them stop on the shared forceStop.
     */
    @SuppressLint("WrongConstant")
    public void doGetData() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        if (wanInfoFragmentOperation != null) {
            wanInfoFragmentOperation.close();
            wanInfoFragmentOperation = null;
        }

        wanInfoFragmentOperation = new WanInfoFragmentOperation();
        wanInfoFragmentOperation.setListener(listener);

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (forceStop == false) {
                    // A local copy, so a null written by onDestroy between the check and start()
                    // cannot reach the call.
                    WanInfoFragmentOperation operation = wanInfoFragmentOperation;
                    if (startGetData && OnuStatusActivity.mIsScreenOn && operation != null) {
                        operation.start();
                    }
                    // 5 s between passes, so start() is called at about 0 s, 5 s, 10 s and so on.
                    SystemClock.sleep(5000);
                }
            }
        }).start();
    }

    /**
     * Both callbacks hide the progress bar; only show also redraws the table.
     */
    WanInfoFragmentOperation.OnWanInfoFragmentListener listener = new WanInfoFragmentOperation.OnWanInfoFragmentListener() {
        @Override
        public void show(final WanInfo wanInfo) {

            WanInfoActivity.this.show(wanInfo);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void end() {
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    private void show(WanInfo wanInfo) {

        // A new list is built on each call. Row 0 is a header whose values equal their keys, so
        // the same row layout prints the column titles. With two connections, listitem holds three
        // maps.
        listitem = new ArrayList<>();
        Map<String, String> titleMap = new HashMap<>();
        titleMap.put("描述", "描述");
        titleMap.put("状态", "状态");
        titleMap.put("地址获取方法", "地址获取方法");
        titleMap.put("IP地址", "IP地址");
        titleMap.put("VlanId", "VlanId");
        titleMap.put("上网拨号状态", "上网拨号状态");
        titleMap.put("语音注册状态", "语音注册状态");

        listitem.add(titleMap);

        // A null wanInfo yields a header-only table.
        if (wanInfo != null) {
            for (int i = 0; i < wanInfo.getConnectWanInfos().size(); i++) {
                ConnectWanInfo connectWanInfo = (ConnectWanInfo) wanInfo.getConnectWanInfos().get(i);
                Map<String, String> map = new HashMap<>();
                map.put("描述", connectWanInfo.getDesc());
                map.put("状态", connectWanInfo.getConnStatus());
                map.put("地址获取方法", connectWanInfo.getRouteModel());
                map.put("IP地址", connectWanInfo.getIpaddress());
                // A VLAN id of "0" is shown as "/": "0" becomes "/", while "46" stays "46".
                map.put("VlanId", connectWanInfo.getVlanId().equals("0") ? "/" : connectWanInfo.getVlanId());
                map.put("上网拨号状态", connectWanInfo.getPppoeStatus());
                map.put("语音注册状态", connectWanInfo.getVoipStatus());

                listitem.add(map);
            }
        }

        // The key array and the view-id array are parallel, so the i-th key fills the i-th view
        // and their orders must match.
        listAdapter = new SimpleAdapter(this, listitem, R.layout.onu_wanlistitem
                , new String[]{"描述", "状态", "地址获取方法", "IP地址", "VlanId", "上网拨号状态", "语音注册状态"}
                , new int[]{R.id.tvDesc, R.id.tvConnStatus, R.id.tvIpAddressGetType, R.id.tvIpaddress, R.id.tvVlanId, R.id.tvPppoeStatus, R.id.tvVoipStatus}
        );
        listView.setAdapter(listAdapter);
    }

    /**
     * Looks up a TextView by id and sets its text.
     */
    private void display(int resId, String value) {
        TextView textView = (TextView) findViewById(resId);
        textView.setText(value);
    }

    @SuppressLint("WrongConstant")
    private Handler showHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Only what 10000 is acted on; every other message falls through to the base
                // handler.
                if (msg.what == 10000) {
                    Toast toast = Toast.makeText(WanInfoActivity.this, msg.obj.toString(), 1);
                    toast.show();
                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        forceStop = true;
        if (wanInfoFragmentOperation != null) {
            wanInfoFragmentOperation.close();
            wanInfoFragmentOperation = null;
        }
        // Pending messages are dropped and the handler is unregistered, so no toast can show after
        // destroy.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);

    }
}
