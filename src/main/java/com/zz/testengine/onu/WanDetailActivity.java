/*
 * Shows the details of one WAN connection, passed in as JSON under the "data" extra, and lets the
 * user edit or delete it. On creation it fills the text views from that ConnectWanInfo. It then
 * creates a WanSettingOperation whose listener stores the WAN config list when show delivers it,
 * and finishes the screen on deleteSuccess. Edit finds the config whose interface name equals the
 * connection's desc and passes it to AddWanActivity. Delete asks for confirmation, then sends a
 * config that carries only that name. The operation is closed in onDestroy.
 */
package com.zz.testengine.onu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.dalrevex.sdk.operation.WanSettingOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.zz.testengine.R;
import com.zz.testengine.util.DialogUtil;

import java.util.List;

public class WanDetailActivity extends AppCompatActivity {
    private TextView tv_connect_status;
    private TextView tv_mode;
    private TextView tv_connect_mode;
    private TextView tv_internet_access;
    private TextView tv_vlan_id;
    private TextView tv_voip_status;
    private TextView tv_pppoe_status;
    private TextView tv_ip_address;
    private TextView tv_dns;
    /**
     * Parsed from the intent's "data" JSON in initView. Its desc also serves as the WAN interface
     * name used to match and delete configs.
     */
    private ConnectWanInfo connectWanInfo;
    private LinearLayout ll_pppoe_status;
    private WanSettingOperation wanSettingOperation;

    /**
     * Null until the operation's show callback delivers the configs, and the edit button does
     * nothing before then.
     */
    private List<WanConfigInfo> wanConfigInfoArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView() {
        // The activity needs a "data" extra holding ConnectWanInfo JSON, because every later field
        // read depends on it.
        connectWanInfo = GsonUtils.fromJson(getIntent().getStringExtra("data"), ConnectWanInfo.class);
        ll_pppoe_status = findViewById(R.id.ll_pppoe_status);
        tv_connect_status = findViewById(R.id.tv_connect_status);
        tv_connect_status.setText(connectWanInfo.getConnStatus());
        tv_mode = findViewById(R.id.tv_mode);
        String desc = connectWanInfo.getDesc();
        // desc must contain "_" and, after it, "_R_" or "_B_", with "_R_" preferred when both
        // occur. The mode is the text between them: for "1_INTERNET_R_VID_", firstIndex is 1 and
        // index is 10, so the mode is "INTERNET".
        int firstIndex = desc.indexOf("_");
        int index = desc.contains("_R_") ? desc.indexOf("_R_") : desc.indexOf("_B_");
        tv_mode.setText(connectWanInfo.getDesc().substring(firstIndex + 1, index));
        tv_connect_mode = findViewById(R.id.tv_connect_mode);
        tv_connect_mode.setText(connectWanInfo.getRealRouteModel());
        ll_pppoe_status = findViewById(R.id.ll_pppoe_status);
        tv_internet_access = findViewById(R.id.tv_internet_access);
        // Bridge connections have no IP mode, so access shows "/" and the PPPoE row is hidden.
        // Otherwise the row is shown only when the IP mode is "PPPoE".
        if ("Bridge".equals(connectWanInfo.getRealRouteModel())) {
            tv_internet_access.setText("/");
            ll_pppoe_status.setVisibility(View.GONE);
        } else {
            tv_internet_access.setText(connectWanInfo.getIpModel());
            if (connectWanInfo.getIpModel().equals("PPPoE")) {
                ll_pppoe_status.setVisibility(View.VISIBLE);
            } else {
                ll_pppoe_status.setVisibility(View.GONE);
            }
        }
        tv_vlan_id = findViewById(R.id.tv_vlan_id);
        tv_vlan_id.setText(connectWanInfo.getVlanId());

        tv_voip_status = findViewById(R.id.tv_voip_status);
        tv_voip_status.setText(connectWanInfo.getVoipStatus());

        tv_pppoe_status = findViewById(R.id.tv_pppoe_status);
        // The test asks whether the reported status is contained in the fixed literal, so a status
        // that is only part of that literal also counts as connected.
        if ("已连接".contains(connectWanInfo.getPppoeStatus())) {
            tv_pppoe_status.setText(getResources().getString(R.string.connected));
        } else {
            tv_pppoe_status.setText(getResources().getString(R.string.not_connected));
        }
        tv_ip_address = findViewById(R.id.tv_ip_address);
        tv_ip_address.setText(connectWanInfo.getIpaddress());

        tv_dns = findViewById(R.id.tv_dns);
        tv_dns.setText(connectWanInfo.getDns());

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showCommonOkCancelAlertDialog(WanDetailActivity.this, WanDetailActivity.this.getResources().getString(R.string.tip),
                        WanDetailActivity.this.getResources().getString(R.string.want_delete), onClickListener, null);

            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Configs arrive asynchronously after doGetData, and until then a tap is ignored.
                if (wanConfigInfoArray == null) {
                    return;
                }
                Intent intent = new Intent(WanDetailActivity.this, AddWanActivity.class);
                // If no config's interface name equals desc, AddWanActivity starts without a
                // "data" extra.
                for (WanConfigInfo info : wanConfigInfoArray) {
                    if (info.getWanIfName().equals(connectWanInfo.getDesc())) {
                        intent.putExtra("data", GsonUtils.toJson(info));
                        break;
                    }
                }
                startActivity(intent);
            }
        });

        // Only show and deleteSuccess act here; failures and the add and update callbacks are
        // ignored.
        wanSettingOperation = new WanSettingOperation(new WanSettingOperation.OnWanSettingOperationListener() {
            @Override
            public void show(List<WanConfigInfo> wanCinfigs) {
                wanConfigInfoArray = wanCinfigs;
            }

            @Override
            public void failType(int type) {
            }

            @Override
            public void addSuccess() {
            }

            @Override
            public void deleteSuccess() {
                WanDetailActivity.this.finish();
            }

            @Override
            public void updateSuccess() {
            }
        });
        // Requests the config list that show later stores for the edit button.
        wanSettingOperation.doGetData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the dialog's confirm button is pressed and reads wanSettingOperation at that
     * moment, after initView has set it. Deletion is keyed only by the interface name, and a
     * successful delete closes this screen through deleteSuccess.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            String desc = connectWanInfo.getDesc();
            WanConfigInfo wanConfigInfo = new WanConfigInfo();
            wanConfigInfo.setWanIfName(desc);
            wanSettingOperation.deleteWanConfigInfo(wanConfigInfo);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the operation created in initView; the null check covers a destroy that happens
        // before it was created.
        if (wanSettingOperation != null) {
            wanSettingOperation.close();
        }
    }
}
