/*
 * Builds the WAN hub's tile list and maps a tile click to the screen class to open. Each tile is a
 * map with IMG (drawable id), IMG_TEXT (label) and MODULAR_ACTIVITY (screen class). The view
 * renders the list and passes clicks back by position. The presenter resolves the class only once
 * WanConfigTestActivity.isIniting is true.
 */
package com.zz.testengine.module.wan;

import android.content.Context;

import com.zz.testengine.R;
import com.zz.testengine.module.onutest.WanInfoActivity;
import com.zz.testengine.module.onutest.autosetting.OnuAutoSettingActivity;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.outsetting.WanSettingActivity;
import com.zz.testengine.module.onutest.speedtest.SpeedTestActivity;
import com.zz.testengine.module.wanpppoe.WanPppoeDialerActivity;
import com.zz.testengine.module.writesn.WriteSnCodeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WanConfigTestPersenter implements WanConfigTestContract.Persenter{
    private WanConfigTestContract.View view;
    private Context mContext;
    private List<Map<String, Object>> list;

    public WanConfigTestPersenter(WanConfigTestContract.View view) {
        this.view = view;
        this.view.setPersenter(this);

        // The view must also be a Context, as the activity is; any other View implementation makes
        // this cast throw ClassCastException.
        mContext = (Context) this.view;
        list = new ArrayList<>();
        // Filled in the constructor, before the view's initView requests it through setAdapter.
        initList();
    }

    private void initList(){
        Map<String, Object> map = new HashMap<>();
        map.put("IMG", R.drawable.writesn_launcher);
        map.put("IMG_TEXT", "LOID写入");
        map.put("MODULAR_ACTIVITY", WriteSnCodeActivity.class);
        // Only maps passed to list.add become tiles, in insertion order: position 0 opens
        // WriteSnCodeActivity, 1 LanTestActivity, 2 WanPppoeDialerActivity, 3 WanSettingActivity
        // and 4 WanInfoActivity.
        list.add(map);

        map = new HashMap<>();
        map.put("IMG", R.drawable.lantest_launcher);
        map.put("IMG_TEXT", "LAN测试");
        map.put("MODULAR_ACTIVITY", LanTestActivity.class);
        list.add(map);

        map = new HashMap<>();
        map.put("IMG", R.drawable.pppoe_launcher);
        map.put("IMG_TEXT", "PPPOE拨号");
        map.put("MODULAR_ACTIVITY", WanPppoeDialerActivity.class);
        list.add(map);

        map = new HashMap<>();
        map.put("IMG", R.drawable.speed_test);
        map.put("IMG_TEXT", "普通测速");
        map.put("MODULAR_ACTIVITY", SpeedTestActivity.class);

        map = new HashMap<>();
        map.put("IMG", R.drawable.onu_setting);
        map.put("IMG_TEXT", "Wan配置");
        map.put("MODULAR_ACTIVITY", WanSettingActivity.class);
        list.add(map);

        map = new HashMap<>();
        map.put("IMG", R.drawable.onu_view);
        map.put("IMG_TEXT", "Wan状态");
        map.put("MODULAR_ACTIVITY", WanInfoActivity.class);
        list.add(map);

        map = new HashMap<>();
        map.put("IMG", R.drawable.onu_view);
        map.put("IMG_TEXT", "Wan状态");
        map.put("MODULAR_ACTIVITY", OnuAutoSettingActivity.class);

    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {

    }

    @Override
    public void setAdapter() {
        view.setAdapter(list);
    }

    @Override
    public void setOnItemClickListener(int position) {
        // Clicks made before the mode switch completes do nothing.
        if(!WanConfigTestActivity.isIniting){
            return;
        }
        // position comes from the grid showing this same list, so it indexes a built map, and the
        // stored value is cast back to Class.
        view.startActivity((Class) list.get(position).get("MODULAR_ACTIVITY"));

    }
}
