/*
 * Presenter behind the main grid: it builds a fixed list of module entries, each a map of image
 * resource, label and target activity class, hands that list to the view and turns a click
 * position back into an activity launch. The constructor registers itself with the view and casts
 * the view to Context, so the view must be an Android Context or construction fails with
 * ClassCastException. start then launches the background service.
 */
package com.zz.testengine.module.main;

import android.content.Context;

import com.dalrevex.sdk.service.ServiceEngine;
import com.zz.testengine.R;
import com.zz.testengine.TestApiActivity;
import com.zz.testengine.module.capturepackage.CapturePackageActivity;
import com.zz.testengine.module.iptvtest.NewSpeedIptvTestActivity;
import com.zz.testengine.module.onu.OnuConfigTestActivity;
import com.zz.testengine.module.shanghai.WorkSheet2Activity;
import com.zz.testengine.module.shanghai.WorkSheetActivity;
import com.zz.testengine.module.upgrade.NewUpgradeEngineActivity;
import com.zz.testengine.module.wan.WanConfigTestActivity;
import com.zz.testengine.onu.OnuTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPersenter implements MaiinContract.Persenter {

    private MaiinContract.View view;
    private Context mContext;
    /**
     * Entries in insertion order; an entry's index is the position that onClick receives.
     */
    private List<Map<String, Object>> list;

    public MainPersenter(MaiinContract.View view) {
        this.view = view;
        this.view.setPersenter(this);
        mContext = (Context) view;
        list = new ArrayList<>();
        initList();
    }

    /**
     * Every map uses the keys IMG, IMG_TEXT and MODULAR_ACTIVITY, which onClick reads back; the
     * order of the list.add calls, not the map names, sets the grid order.
     */
    private void initList() {
        Map<String, Object> map1 = new HashMap<>();
        map1.put("IMG", R.drawable.onutest);
        map1.put("IMG_TEXT", "ONU测试");
        map1.put("MODULAR_ACTIVITY", OnuConfigTestActivity.class);
        list.add(map1);
        Map<String, Object> map5 = new HashMap<>();
        map5.put("IMG", R.drawable.wan_test);
        map5.put("IMG_TEXT", "WAN测试");
        map5.put("MODULAR_ACTIVITY", WanConfigTestActivity.class);
        list.add(map5);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("IMG", R.drawable.highspeed_test);
        map2.put("IMG_TEXT", "高速测速");
        map2.put("MODULAR_ACTIVITY", OnuTestActivity.class);
        list.add(map2);
        Map<String, Object> map6 = new HashMap<>();
        map6.put("IMG", R.drawable.highspeed_test);
        map6.put("IMG_TEXT", "单机千兆测速");
        map6.put("MODULAR_ACTIVITY", WorkSheetActivity.class);
        list.add(map6);
        Map<String, Object> map7 = new HashMap<>();
        map7.put("IMG", R.drawable.gzzw_meter_bg);
        map7.put("IMG_TEXT", "多机测速设置");
        map7.put("MODULAR_ACTIVITY", WorkSheet2Activity.class);
        list.add(map7);

        Map<String, Object> map4 = new HashMap<>();
        map4.put("IMG", R.drawable.download);
        map4.put("IMG_TEXT", "PON切换");
        map4.put("MODULAR_ACTIVITY", NewUpgradeEngineActivity.class);
        list.add(map4);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("IMG", R.drawable.iptvtest_launcher);
        map3.put("IMG_TEXT", "IPTV测试");
        map3.put("MODULAR_ACTIVITY", NewSpeedIptvTestActivity.class);
        list.add(map3);
        Map<String, Object> map8 = new HashMap<>();
        map8.put("IMG", R.drawable.ic_capture);
        map8.put("IMG_TEXT", "抓包");
        map8.put("MODULAR_ACTIVITY", CapturePackageActivity.class);
        list.add(map8);

        Map<String, Object> map9 = new HashMap<>();
        map9.put("IMG", R.drawable.ic_capture);
        map9.put("IMG_TEXT", "测试");
        map9.put("MODULAR_ACTIVITY", TestApiActivity.class);

    }

    @Override
    public void start() {
        // Passes the application context rather than the activity to the service engine.
        ServiceEngine.getServiceEngine().startService(mContext.getApplicationContext());
    }

    @Override
    public void detach() {

    }

    @Override
    public void setData() {
        // Hands over the presenter's own list, not a copy, so grid positions match list indexes.
        view.setAdapter(list);
    }

    @Override
    public void onClick(int position) {
        // The position indexes the list directly, so one past the end throws
        // IndexOutOfBoundsException; the stored value is cast back to Class for the view to
        // launch.
        view.startActivity((Class) list.get(position).get("MODULAR_ACTIVITY"));
    }


}
