/*
 * Shows every WAN connection of the unit under test in a list and derives the TR069 status string
 * that OnuStatusActivity holds. doGetData starts a background thread that calls start() on a
 * WanInfoFragmentOperation every five seconds. The operation reports through listener, which
 * dismisses the activity's dialog and hands the WanInfo to show, which rebuilds the shared row
 * list and refreshes the adapter. The loop ends when forceStop is set or a newer operation
 * replaces the current one.
 */
package com.zz.testengine.module.onutest.outstatus;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalrevex.sdk.operation.WanInfoFragmentOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.BaseFragment;
import com.zz.testengine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WanInfoFragment extends BaseFragment {
    private ListView listView;
    /**
     * Backing list that the adapter reads. show must clear and refill this same instance and then
     * notify, because the adapter keeps a reference to it.
     */
    private ArrayList<Map<String, String>> listitem;
    private SimpleAdapter listAdapter;
    private Context context;

    /**
     * Volatile because the polling thread reads it on each pass. Replacing it is what tells an
     * older polling loop to exit.
     */
    private volatile WanInfoFragmentOperation getWanStatusOperation;
    /**
     * Cleared by doGetData and set by onPageEnd and onDestroy; the polling thread reads it before
     * each fetch.
     */
    private volatile boolean forceStop = false;
    public volatile boolean startGetData = true;
    private View mContentView;


    @Override
    public int bindLayout() {
        return R.layout.onu_waninfo;
    }

    @Override
    public void initView(View mContentView) {
        this.mContentView = mContentView;
        listView = (ListView) mContentView.findViewById(R.id.list);
        LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        listitem = new ArrayList<Map<String, String>>();
        // The adapter is built from this.context, which setContext fills in, not from mContext.
        // Each key in the array feeds the view id at the same index, so the keys written in show
        // must match these exactly.
        listAdapter = new SimpleAdapter(this.context,
                listitem, R.layout.onu_wanlistitem, new String[]{"描述", "状态", "地址获取方法", "IP地址", "VlanId", "上网拨号状态", "语音注册状态"}, new int[]{
                R.id.tvDesc, R.id.tvConnStatus, R.id.tvIpAddressGetType,
                R.id.tvIpaddress, R.id.tvVlanId, R.id.tvPppoeStatus, R.id.tvVoipStatus});
        listView.setAdapter(listAdapter);

    }

    @Override
    public void onPageStart() {
        doGetData();
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
    }

    /**
     * Both callbacks cast getActivity() to OnuStatusActivity, so they assume the fragment is still
     * attached to that activity.
     */
    WanInfoFragmentOperation.OnWanInfoFragmentListener listener = new WanInfoFragmentOperation.OnWanInfoFragmentListener() {


        @Override
        public void show(WanInfo status) {
            ((OnuStatusActivity) getActivity()).dissmissDialog();
            WanInfoFragment.this.show(status);
        }

        @Override
        public void end() {
            ((OnuStatusActivity) getActivity()).dissmissDialog();
        }
    };

    public void doGetData() {
        forceStop = false;
        // Closes and drops any earlier operation, so a second call does not leave two operations
        // in use.
        if (getWanStatusOperation != null) {
            getWanStatusOperation.close();
            getWanStatusOperation = null;
        }
        LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
        getWanStatusOperation = new WanInfoFragmentOperation();
        getWanStatusOperation.setListener(listener);
        // A ClearSignal goes to the service before the new operation's first start().
        ServiceEngine.getServiceEngine().newSendDataToService(new ClearSignal());
        ((OnuStatusActivity) getActivity()).showDialog();
        LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
        // Poll the WAN info every 5 seconds until stopped
        final WanInfoFragmentOperation operation = getWanStatusOperation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exits on either condition, but only between passes; a start() already running or
                // a sleep in progress finishes first.
                while (!forceStop && operation == getWanStatusOperation) {
                    LogcatUtil.d("forceStop" + forceStop + " startGetData" + startGetData + " OnuStatusActivity.mIsScreenOn" + OnuStatusActivity.mIsScreenOn);
                    operation.start();
                    SystemClock.sleep(5 * 1000);
                }
            }
        }).start();
    }

    /**
     * Rebuilds the whole list on each report rather than updating rows in place.
     */
    private void show(WanInfo info) {
        listitem.clear();
        Map<String, String> title = new HashMap<String, String>();
        title.put("描述", "描述");
        title.put("状态", "状态");
        title.put("地址获取方法", "地址获取方法");
        title.put("IP地址", "IP地址");
        title.put("VlanId", "VlanId");
        title.put("上网拨号状态", "上网拨号状态");
        title.put("语音注册状态", "语音注册状态");
        // A header row maps each key to itself, so the first list row shows the column titles.
        listitem.add(title);
        boolean have = false;
        boolean up = false;
        if (info == null) {
            ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
        } else {
            if (info.getConnectWanInfos().size() == 0) {
                ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
            }
            for (int i = 0; i < info.getConnectWanInfos().size(); i++) {
                ConnectWanInfo conn = info.getConnectWanInfos().get(i);
                Map<String, String> item = new HashMap<String, String>();
                item.put("描述", conn.getDesc());
                item.put("状态", conn.getConnStatus());
                item.put("地址获取方法", conn.getRouteModel());
                item.put("IP地址", conn.getIpaddress());
                // A VLAN id of "0" is shown as "/".
                item.put("VlanId", conn.getVlanId().equals("0") ? "/" : conn.getVlanId());
                item.put("上网拨号状态", conn.getPppoeStatus());
                item.put("语音注册状态", conn.getVoipStatus());
                listitem.add(item);
                // Only connections whose description contains "TR069" count toward the TR069
                // status. A single match sets have, even if its address is all zeros.
                if (conn.getDesc().contains("TR069")) {
                    have = true;
                    String[] arr = conn.getIpaddress().split("\\.");
                    if (arr != null) {
                        for (String str : arr) {
                            if (!TextUtils.isEmpty(str) && !str.equals("0"))
                                up = true;
                        }
                    }
                }
            }
            if (up == true)
                ((OnuStatusActivity) getActivity()).tr069Status = "已连接";
        }
        // Also covers a null info and an empty list, since have stays false in both cases.
        if (!have) {
            ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
        }
        // Runs even when info is null, so the list then shows only the header row.
        listAdapter.notifyDataSetChanged();
    }


    private void display(int layoutID, String str) {
        ((TextView) mContentView.findViewById(layoutID)).setText(str);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop after its current pass and closes the operation in use.
        forceStop = true;
        if (getWanStatusOperation != null) {
            getWanStatusOperation.close();
            getWanStatusOperation = null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
