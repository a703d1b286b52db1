/*
 * Shows the ONU's WAN connections in a ListView backed by wans, which WanSettingAdapter is given
 * at creation. Each onResume calls load(), which starts a fresh WanInfoFragmentOperation. Its show
 * callback replaces the list through showWans, and its end callback only hides the spinner.
 * onPause and every new load close the running operation first, so at most one is open at a time.
 */
package com.zz.testengine.onu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.dalrevex.sdk.operation.WanInfoFragmentOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.zz.testengine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ONU's WAN connections. A row opens WanDetailActivity (extra "data": the row's
 * ConnectWanInfo as JSON); the add button opens AddWanActivity without data. The list is read
 * again each time the screen comes back, so edits and deletions show.
 */
public class WanSettingActivity extends AppCompatActivity {

    /**
     * Changed only by showWans, which clears and refills this same list object before notifying
     * the adapter.
     */
    private final List<ConnectWanInfo> wans = new ArrayList<>();
    private WanSettingAdapter adapter;
    private WanInfoFragmentOperation operation;
    private ProgressBar progressBar;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onu_wan_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.pb_wan_loading);
        tvEmpty = (TextView) findViewById(R.id.tv_wan_empty);
        ListView listView = (ListView) findViewById(R.id.lv_wan);
        adapter = new WanSettingAdapter(this, wans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WanSettingActivity.this, WanDetailActivity.class);
                // position indexes wans, the list the adapter shows, and the row's ConnectWanInfo
                // is serialized with GsonUtils.
                intent.putExtra("data", GsonUtils.toJson(wans.get(position)));
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_add_wan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddWanActivity gets no extras; a new WAN shows when onResume reloads the list.
                startActivity(new Intent(WanSettingActivity.this, AddWanActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after WanDetailActivity or AddWanActivity
        // returns.
        load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The operation is closed and dropped on pause, and onResume starts a new one.
        closeOperation();
    }

    private void load() {
        // An operation left from an earlier load is closed before the new one replaces it.
        closeOperation();
        progressBar.setVisibility(View.VISIBLE);
        operation = new WanInfoFragmentOperation();
        operation.setListener(new WanInfoFragmentOperation.OnWanInfoFragmentListener() {
            @Override
            public void show(WanInfo wanInfo) {
                showWans(wanInfo);
            }

            @Override
            public void end() {
                // No answer: the previous list stays.
                progressBar.setVisibility(View.GONE);
                // The empty text shows only when wans is empty, either after an empty earlier
                // answer or because no answer came yet.
                tvEmpty.setVisibility(wans.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        operation.start();
    }

    private void showWans(WanInfo wanInfo) {
        progressBar.setVisibility(View.GONE);
        // The list is cleared even when wanInfo is null, so a null answer ends in the empty text.
        wans.clear();
        if (wanInfo != null && wanInfo.getConnectWanInfos() != null) {
            for (ConnectWanInfo info : wanInfo.getConnectWanInfos()) {
                // The row and the detail screen read the index and type out of names such as
                // "1_INTERNET_R_VID_100"; other names cannot be shown.
                String desc = info.getDesc();
                // "1_INTERNET_R_VID_100" passes ('_' at index 1, contains "_R_"); "_INTERNET_R_"
                // fails because '_' is at index 0; "1_TR069" fails, having neither "_R_" nor
                // "_B_".
                if (desc == null || desc.indexOf('_') <= 0 || !(desc.contains("_R_") || desc.contains("_B_"))) {
                    continue;
                }
                if (info.getIpModel() == null) {
                    // A null IP model becomes "", so everything that reads the list gets a
                    // non-null string.
                    info.setIpModel("");
                }
                wans.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(wans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void closeOperation() {
        if (operation != null) {
            operation.close();
            // Nulling the field makes the next closeOperation a no-op.
            operation = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
