/*
 * Builds a one-item launcher grid whose entries carry their own target screen. On creation it
 * sends a DisConnectSocketReadMsg to the service engine. It then fills a list of maps with an
 * image, a caption and an activity class under fixed keys, and hands that list to GridViewAdapter.
 * A tap starts whatever class the tapped map stores under "MODULAR_ACTIVITY".
 */
package com.zz.testengine.module.phonewifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.GridViewAdapter;
import com.zz.testengine.module.phonewifi.wifilist.WifiListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneWifiActivity extends BaseActivity {
    private GridView gridView;
    private List<Map<String, Object>> list;
    private GridViewAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds false while the base class's
        // onCreate runs.
        isAdd=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonewifi);
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        gridView = (GridView) findViewById(R.id.gridview);
        list = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        map.put("IMG", R.drawable.wifi);
        map.put("IMG_TEXT","WiFi列表");
        map.put("MODULAR_ACTIVITY", WifiListActivity.class);
        list.add(map);

        adapter=new GridViewAdapter(this,list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from. The cast works
                // only because every map puts a Class under "MODULAR_ACTIVITY".
                startActivity(new Intent(PhoneWifiActivity.this, (Class<?>) list.get(position).get("MODULAR_ACTIVITY")));
            }
        });
    }
}
