/*
 * Menu screen listing two speed tests in a grid, the high-speed HTTP test and the plain HTTP test.
 * Each grid entry is a map holding an icon, a label and the Activity class to open under
 * MODULAR_ACTIVITY. Tapping an item records its position and starts that class at once. The
 * handler starts the same recorded item when a ConnectTelnetSuccessSendMsg arrives, then clears
 * its messages and removes itself from ServiceEngine.
 */
package com.zz.testengine.module.wifi.speed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.servicesend.ConnectTelnetSuccessSendMsg;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiSpeedActivity extends BaseActivity {
    private List<Map<String, Object>> list;
    private GridView gridView;
    private GridViewAdapter adapter;
    /**
     * Index of the last tapped grid item; the handler reads it to choose which activity to open.
     */
    private int mPosition;
    //接收消息处理
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only this message type is acted on, and the handler drops further messages and
            // leaves the service engine before launching.
            if (msg.obj instanceof ConnectTelnetSuccessSendMsg) {
                handler.removeCallbacksAndMessages(null);
                ServiceEngine.getServiceEngine().removeHandler(handler);
                startActivity(new Intent(WifiSpeedActivity.this, (Class<?>) list.get(mPosition).get("MODULAR_ACTIVITY")));
            }
        }

        ;
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_speed);

        gridView = (GridView) findViewById(R.id.gridview);
        list = new ArrayList<Map<String, Object>>();

        // IMG and IMG_TEXT go to the grid adapter, while MODULAR_ACTIVITY is cast to a Class by
        // the click listener and the handler.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("IMG", R.drawable.http_speed);
        map.put("IMG_TEXT", "高速HTTP测速");
        map.put("MODULAR_ACTIVITY", WifiHighHttpSpeedTestActivity.class);
        list.add(map);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("IMG", R.drawable.http_speed);
        map2.put("IMG_TEXT", "HTTP测速");
        map2.put("MODULAR_ACTIVITY", HttpSpeedTestActivity.class);
        list.add(map2);

        adapter = new GridViewAdapter(WifiSpeedActivity.this, list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before launching so a later connect message opens the
                // same test.
                mPosition = position;
                startActivity(new Intent(WifiSpeedActivity.this, (Class<?>) list.get(position).get("MODULAR_ACTIVITY")));
            }
        });
    }
}
