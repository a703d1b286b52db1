/*
 * Holds the fixed speed-test menu entries and answers the view's requests. The constructor
 * registers itself with the view and builds the list once, so setData hands that same list to
 * setAdapter. setOnItemClick reads the target class from the entry at the clicked position. The
 * view is cast to Context, so it must be an Android Context such as the activity.
 */
package com.zz.testengine.module.onutest.speedtest;

import android.content.Context;

import com.zz.testengine.R;
import com.zz.testengine.module.onutest.speedtest.o.FtpSpeedTestActivity;
import com.zz.testengine.module.onutest.speedtest.o.HttpSpeedTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedTestPersenter implements SpeedTestContract.Persenter{
    private Context mContext;
    private SpeedTestContract.View view;

    private List<Map<String, Object>> list;

    public SpeedTestPersenter(SpeedTestContract.View view) {
        this.view = view;
        // This cast throws ClassCastException if the view is not a Context.
        this.mContext = (Context) view;
        this.list=new ArrayList<>();
        this.view.setPersenter(this);
        initList();
    }

    /**
     * Each entry uses the keys "IMG" (drawable id), "IMG_TEXT" (label) and "MODULAR_ACTIVITY"
     * (target class). List order is grid order, so position 0 opens HttpSpeedTestActivity and
     * position 1 opens FtpSpeedTestActivity.
     */
    private void initList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("IMG", R.drawable.http_speed);
        map.put("IMG_TEXT", "HTTP测速");
        map.put("MODULAR_ACTIVITY", HttpSpeedTestActivity.class);
        list.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("IMG", R.drawable.ftp_speed);
        map1.put("IMG_TEXT", "FTP测速");
        map1.put("MODULAR_ACTIVITY", FtpSpeedTestActivity.class);
        list.add(map1);
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {

    }

    @Override
    public void setData() {
        view.setAdapter(list);
    }

    @Override
    public void setOnItemClick(int position) {
        // The position must index an existing entry (0 or 1 here); any other value makes list.get
        // throw IndexOutOfBoundsException.
        view.startActivity((Class) list.get(position).get("MODULAR_ACTIVITY"));
    }


}
