/*
 * Shows a grid backed by LanGridAdapter; each click opens the activity class that the adapter
 * holds at that position.
 */
package com.zz.testengine.module.onutest.lantest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;

/**
 * The LAN test menu: Ping, Route, TraceRoute and Ifconfig, each opening its test screen.
 */
public class LanTestActivity extends BaseActivity {

    private LanGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_test);
        adapter = new LanGridAdapter(this);
        GridView gridView = (GridView) findViewById(R.id.lan_test_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes adapter.classes directly, so that array must line
                // up with the adapter's cells.
                startActivity(new Intent(LanTestActivity.this, adapter.classes[position]));
            }
        });
    }
}
