/*
 * Builds the high-speed test menu as a list of maps. Each map holds an icon resource under "IMG",
 * a label under "IMG_TEXT" and the target activity class under "MODULAR_ACTIVITY". The list is
 * built once in the constructor, after the presenter has registered itself with the view. setData
 * hands the list to the view's adapter, and setOnItemClick looks up the tapped position to open
 * that entry's activity. ONU mode gives four entries and leaves out PPPoE dialing; otherwise there
 * are five.
 */
package com.zz.testengine.module.highspeedtest;

import android.content.Context;

import com.zz.testengine.R;
import com.zz.testengine.module.highspeedpppoe.HighspeedPppoeDialerActivity;
import com.zz.testengine.module.highspeedtest.o.HighFtpSpeedTestActivity;
import com.zz.testengine.module.highspeedtest.o.HighHttpSpeedTestActivity;
import com.zz.testengine.module.highspeedtest.o.HighSpeedIfconfigTestActivity;
import com.zz.testengine.module.highspeedtest.o.IpSetTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighSpeedTestPersenter implements HighSpeedTestContract.Persenter {
    private Context mContext;
    private HighSpeedTestContract.View view;
    /**
     * Stays false with the one-argument constructor, which therefore builds the non-ONU list.
     */
    private Boolean isOnu = false;
    private List<Map<String, Object>> list;

    public HighSpeedTestPersenter(HighSpeedTestContract.View view) {
        // The view must be a Context, such as the activity; otherwise this cast throws
        // ClassCastException.
        mContext = (Context) view;
        this.view = view;
        // The view holds this presenter before initList runs, so it can call setData right after
        // construction returns.
        this.view.setPersenter(this);

        initList();
    }

    public HighSpeedTestPersenter(HighSpeedTestContract.View view, boolean isOnuTest) {
        mContext = (Context) view;
        this.view = view;
        this.view.setPersenter(this);
        //在onu模式下不需要判断PPPOE通道
        this.isOnu = isOnuTest;

        initList();
    }

    private void initList() {
        list = new ArrayList<>();
        // List order is grid order; in ONU mode that is HTTP, FTP, NIC setup, NIC status.
        if (isOnu) {
            Map<String, Object> map = new HashMap<>();
            map.put("IMG", R.drawable.http_speed);
            map.put("IMG_TEXT", "HTTP测速");
            map.put("MODULAR_ACTIVITY", HighHttpSpeedTestActivity.class);
            list.add(map);

            Map<String, Object> map1 = new HashMap<>();
            map1.put("IMG", R.drawable.ftp_speed);
            map1.put("IMG_TEXT", "FTP测速");
            map1.put("MODULAR_ACTIVITY", HighFtpSpeedTestActivity.class);
            list.add(map1);

            Map<String, Object> map4 = new HashMap<>();
            map4.put("IMG", R.drawable.netcardset);
            map4.put("IMG_TEXT", "网卡设置");
            map4.put("MODULAR_ACTIVITY", IpSetTestActivity.class);
            list.add(map4);

            Map<String, Object> map5 = new HashMap<>();
            map5.put("IMG", R.drawable.lantest_launcher);
            map5.put("IMG_TEXT", "网卡状态");
            map5.put("MODULAR_ACTIVITY", HighSpeedIfconfigTestActivity.class);
            list.add(map5);
        } else {
            // The non-ONU order puts PPPoE dialing third: HTTP, FTP, PPPoE, NIC setup, NIC status.
            Map<String, Object> map1 = new HashMap<>();
            map1.put("IMG", R.drawable.http_speed);
            map1.put("IMG_TEXT", "HTTP测速");
            map1.put("MODULAR_ACTIVITY", HighHttpSpeedTestActivity.class);
            list.add(map1);

            Map<String, Object> map2 = new HashMap<>();
            map2.put("IMG", R.drawable.ftp_speed);
            map2.put("IMG_TEXT", "FTP测速");
            map2.put("MODULAR_ACTIVITY", HighFtpSpeedTestActivity.class);
            list.add(map2);

            Map<String, Object> map3 = new HashMap<>();
            map3.put("IMG", R.drawable.pppoe_launcher);
            map3.put("IMG_TEXT", "PPPOE拨号");
            map3.put("MODULAR_ACTIVITY", HighspeedPppoeDialerActivity.class);
            list.add(map3);

            Map<String, Object> map4 = new HashMap<>();
            map4.put("IMG", R.drawable.netcardset);
            map4.put("IMG_TEXT", "网卡设置");
            map4.put("MODULAR_ACTIVITY", IpSetTestActivity.class);
            list.add(map4);

            Map<String, Object> map5 = new HashMap<>();
            map5.put("IMG", R.drawable.lantest_launcher);
            map5.put("IMG_TEXT", "网卡状态");
            map5.put("MODULAR_ACTIVITY", HighSpeedIfconfigTestActivity.class);
            list.add(map5);

            Map<String, Object> map6 = new HashMap<>();
            map6.put("IMG", R.drawable.lantest_launcher);
            map6.put("IMG_TEXT", "网卡状态");

            Map<String, Object> map7 = new HashMap<>();
            map7.put("IMG", R.drawable.adsltest);
            map7.put("IMG_TEXT", "ADSL");
        }
    }

    @Override
    public void setOnItemClick(int position) {
        // position indexes the list directly and must be below its size (4 or 5). For example,
        // position 2 opens HighspeedPppoeDialerActivity in non-ONU mode but IpSetTestActivity in
        // ONU mode.
        view.startActivity((Class) list.get(position).get("MODULAR_ACTIVITY"));
    }

    @Override
    public void setData() {
        view.setAdapter(list);
    }

    /**
     * start and detach have no work to do here.
     */
    @Override
    public void start() {
    }

    @Override
    public void detach() {

    }
}
