/*
 * Hosts five tabs in a ViewPager linked to a TabLayout: device info, WAN state, XPON state, remote
 * info, and an LLID or T-CONT list depending on ponType. initData builds an ordered list of maps,
 * each holding a tab title and a fragment, which MyFragmentAdapter consumes. Fragments call
 * showDialog before a fetch and dissmissDialog when a result arrives. showDialog also schedules a
 * runnable that changes the dialog message after 5 seconds unless the dialog is dismissed first. A
 * broadcast receiver registered in onCreate logs screen changes and is unregistered in onDestroy.
 */
package com.zz.testengine.module.onutest.outstatus;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.onutest.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnuStatusActivity extends BaseActivity {
    private Context mContext;
    private TabLayout tabLayout;
    private ViewPager myViewPager;
    /**
     * Each map has two entries whose keys are the texts of R.string.title and R.string.fragment;
     * list order is tab order.
     */
    private List<Map<String, Object>> fragments = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Static, starts true, and is read by RemoteInfoFragment's poll loop before each request.
     */
    public static boolean mIsScreenOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved support-fragment state before super.onCreate stops the framework from
        // restoring old fragment instances, so only the fresh ones from initData are used.
        if (null != savedInstanceState) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_status);
        // Must be set before initData, which reads resource strings through it.
        mContext = this;
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        myViewPager = (ViewPager) findViewById(R.id.viewpager);
        initData();
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        myFragmentAdapter.setContext(this);
        myFragmentAdapter.setData(fragments);
        myViewPager.setAdapter(myFragmentAdapter);
        // With five pages, a limit of 5 keeps every tab's fragment alive while the others are
        // shown.
        myViewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(myViewPager);
        startScreenListen();
    }

    private void initData() {
        Map<String, Object> map = new HashMap<>();
        // Keys come from resources so they match the ones MyFragmentAdapter reads.
        map.put(mContext.getResources().getString(R.string.title), "设备信息");
        DeviceInfoFragment deviceInfoFragment = new DeviceInfoFragment();
        deviceInfoFragment.setContext(this);
        map.put(mContext.getResources().getString(R.string.fragment), deviceInfoFragment);
        fragments.add(map);

        Map<String, Object> map2 = new HashMap<>();
        map2.put(mContext.getResources().getString(R.string.title), "WAN状态");
        WanInfoFragment wanInfoFragment = new WanInfoFragment();
        wanInfoFragment.setContext(this);
        map2.put(mContext.getResources().getString(R.string.fragment), wanInfoFragment);
        fragments.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put(mContext.getResources().getString(R.string.title), "XPON状态");
        XPonInfoFragment xPonInfoFragment = new XPonInfoFragment();
        map3.put(mContext.getResources().getString(R.string.fragment), xPonInfoFragment);
        fragments.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put(mContext.getResources().getString(R.string.title), "远程信息");
        RemoteInfoFragment remoteInfoFragment = new RemoteInfoFragment();
        map4.put(mContext.getResources().getString(R.string.fragment), remoteInfoFragment);
        fragments.add(map4);

        Map<String, Object> map5 = new HashMap<>();
        // ponType 2 (EPON) titles the last tab "LLID"; any other value titles it "T-CONT".
        if (2 == OnuEverionment.ponType) {
            map5.put(mContext.getResources().getString(R.string.title), "LLID");
        } else {
            map5.put(mContext.getResources().getString(R.string.title), "T-CONT");
        }
        LLIDTCOUNTFragment llidCountFragment = new LLIDTCOUNTFragment();
        llidCountFragment.setmContext(this);
        map5.put(mContext.getResources().getString(R.string.fragment), llidCountFragment);
        fragments.add(map5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity goes away, so its window does not
        // outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Pairs with registerReceiver in startScreenListen, which onCreate always calls.
        unregisterReceiver(mBatInfoReceiver);
    }

    private void startScreenListen() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_USER_PRESENT);
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBatInfoReceiver, mFilter);
    }

    /**
     * Removes a pending timeout first, so a timer from an earlier dialog cannot alter this one.
     * Each call creates a new dialog and stores it in progressDialog.
     */
    public void showDialog() {
        ToastUtil.getInstance().removeCallbacks(runnable);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请等待");
        progressDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close it; only the negative button (AlertDialog buttons
        // dismiss by default) or dissmissDialog can.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
        // If no result arrives within 5000 ms, runnable changes the message to a failure notice.
        ToastUtil.getInstance().postDelayed(runnable, 5000);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only the message changes; the dialog stays open.
            progressDialog.setMessage("获取数据失败，请退出重试！");
        }
    };

    /**
     * Cancels the pending timeout and then dismisses the dialog currently held in progressDialog.
     */
    public void dissmissDialog() {
        ToastUtil.getInstance().removeCallbacks(runnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only logs screen on and off; the other two actions are matched but produce no effect.
     */
    BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 根据不同的广播做出不同的处理
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogcatUtil.d("亮屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogcatUtil.d("熄屏");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            }
        }
    };

    /**
     * Public; RemoteInfoFragment.show displays it. It starts with a not-connected text.
     */
    public String tr069Status = "未连接";
}
