/*
 * Shows a grid of speed-test choices and opens the one the user taps, while the presenter owns the
 * item list and this activity only renders it. Creating SpeedTestPersenter in onCreate makes it
 * call setPersenter back, so the persenter field is filled before initView uses it. initView wires
 * grid clicks to the presenter and asks it to push the list through setAdapter. A click returns
 * here as startActivity(Class), which opens the chosen screen with an explicit Intent.
 */
package com.zz.testengine.module.onutest.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.main.MyGridView;

import java.util.List;
import java.util.Map;

public class SpeedTestActivity extends BaseActivity implements SpeedTestContract.View {

    private MyGridView gridview;

    private SpeedTestContract.Persenter persenter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtest_main);
        // The constructor registers itself through setPersenter, so this must run before initView,
        // which dereferences persenter.
        new SpeedTestPersenter(this);
        initView();
    }

    private void initView() {
        gridview = (MyGridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The grid position is passed through unchanged; the presenter reads the same list
                // the adapter shows, so the positions line up.
                persenter.setOnItemClick(position);
            }
        });
        persenter.setData();
    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        gridview.setAdapter(new SpeedGridAdapter(this, list));
    }

    @Override
    public void startActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void setPersenter(SpeedTestContract.Persenter persenter) {
        this.persenter = persenter;
    }


}
