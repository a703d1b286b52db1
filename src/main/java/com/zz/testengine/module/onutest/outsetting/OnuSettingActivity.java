/*
 * Hosts four setting fragments (LOID, broadband, remote management, LAN) in tabs backed by a
 * ViewPager. It also owns the shared "please wait" dialog that the fragments open while they load
 * data. initData builds the page list before the adapter is attached, and the tab order follows
 * the list order. showDialog and dissmissDialog must be paired. If dissmissDialog is not called
 * within 7 seconds, a queued runnable changes the dialog text to a failure notice.
 */
package com.zz.testengine.module.onutest.outsetting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.onutest.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnuSettingActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ProgressDialog progressDialog;

    private Context mContext = this;

    private List<Map<String, Object>> fragments = new ArrayList<>();

    private boolean startFromWan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop saved fragments so they are not restored
        if (savedInstanceState != null) {
            // Clearing the saved fragment state keeps the FragmentManager from recreating old
            // fragments after a restart. The fresh instances from initData are used instead.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_settingtab);

        Intent intent = getIntent();
        // startFromWan is true only when the "startFrom" extra is exactly "wan". It is handed to
        // the broadband fragment.
        if(intent.getStringExtra("startFrom") != null && "wan".equals(intent.getStringExtra("startFrom"))){
            startFromWan = true;
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        initData();
        MyFragmentAdapter myAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        myAdapter.setContext(this);
        myAdapter.setData(fragments);
        viewPager.setAdapter(myAdapter);
        // A limit of 4 is more than the three neighbours of any page, so all four fragments stay
        // alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

    }



    /**
     * Each page is a map holding its title and fragment under keys taken from string resources,
     * which the adapter presumably reads with the same keys.
     */
    private void initData(){
        Map<String, Object> map1 = new HashMap<>();
        map1.put(mContext.getResources().getString(R.string.title), "LOID设置");
        map1.put(mContext.getResources().getString(R.string.fragment), new LoIdSettingFragment());
        fragments.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put(mContext.getResources().getString(R.string.title), "宽带设置");

        NewWanSettingFragment wanSettingFragment = new NewWanSettingFragment();
        wanSettingFragment.setContext(this,startFromWan);
        map2.put(mContext.getResources().getString(R.string.fragment), wanSettingFragment);
        fragments.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put(mContext.getResources().getString(R.string.title), "远程管理");
        map3.put(mContext.getResources().getString(R.string.fragment), new ItmsSettingFragment());
        fragments.add(map3);

        Map<String, Object> map4 = new HashMap<>();
        map4.put(mContext.getResources().getString(R.string.title), "LAN设置");
        map4.put(mContext.getResources().getString(R.string.fragment), new DhcpSettingFragment());
        fragments.add(map4);
    }

    /**
     * Reads the progressDialog field when it runs, so it always changes the most recently created
     * dialog.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.setMessage("获取数据失败，请退出重试！");
        }
    };

    /**
     * Any pending failure runnable is removed first, so only one 7-second timer is queued even
     * when several fragments call this in turn.
     */
    public void showDialog() {
        ToastUtil.getInstance().removeCallbacks(runnable);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请等待");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progressDialog.show();
        ToastUtil.getInstance().postDelayed(runnable, 7000);
    }

    /**
     * Cancels the 7-second failure text before closing, so a dismissed dialog is not updated
     * later.
     */
    public void dissmissDialog() {
        ToastUtil.getInstance().removeCallbacks(runnable);
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
