/*
 * Hub screen for WAN-side tests that shows a grid of test tiles and prepares the device before any
 * tile can open. The presenter supplies the tile list and handles clicks. The activity shows a
 * progress dialog that cannot be cancelled, starts ConnectSocketOperation and, on success, chains
 * SwitchWanModeOperation. Only when that switch completes is the static isIniting flag set, and
 * both the presenter and startActivity check it, so earlier clicks are dropped.
 */
package com.zz.testengine.module.wan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.SwitchWanModeOperation;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.main.MyGridView;

import java.util.List;
import java.util.Map;

public class WanConfigTestActivity extends BaseActivity implements WanConfigTestContract.View{

    /**
     * Static and volatile because the presenter reads it and the callbacks set it. initView resets
     * it to false on every onCreate, so a new instance starts locked even if an earlier one
     * finished switching.
     */
    public static volatile boolean isIniting;
    private WanConfigTestContract.Persenter persenter;
    private MyGridView gridview;
    private ProgressDialog progressDialog;
    private ConnectSocketOperation connectSocketOperation;
    private SwitchWanModeOperation switchWanModeOperation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wan_activity_config_test);
        // The constructor calls setPersenter, so this must run before initView, which uses
        // persenter for clicks and for setAdapter.
        new WanConfigTestPersenter(this);
        initView();
        mbShowExitDialog = true;

        connectSocketOperation = new ConnectSocketOperation();
        connectSocketOperation.setListener(connectSocketListener);
        // Started after initView so the progress dialog is already showing when the callbacks
        // dismiss it.
        connectSocketOperation.start();
    }

    private void initView(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请等待");
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither touch nor back closes it; only connectFail, complete or onDestroy dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        isIniting = false;
        gridview=(MyGridView) findViewById(R.id.wangridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                persenter.setOnItemClickListener(position);
                // A tile click closes and clears the switch operation, so it is closed once and
                // onDestroy then skips it.
                if(switchWanModeOperation!=null){
                    switchWanModeOperation.close();
                    switchWanModeOperation = null;
                }
            }

        });
        persenter.setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog!=null)
            progressDialog.dismiss();

        if(switchWanModeOperation!=null){
            switchWanModeOperation.close();
            switchWanModeOperation = null;
        }
    }

    @Override
    public void setPersenter(WanConfigTestContract.Persenter persenter) {
        this.persenter = persenter;
    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        gridview.setAdapter(new WanGridAdapter(this, list));
    }

    @Override
    public void startActivity(Class onuTestClass) {
        if(!isIniting){
            return;
        }

        Intent intent=new Intent(this,onuTestClass);
        intent.putExtra("startFrom","wan");
        startActivity(intent);
    }

    /**
     * Field initialisers run when the activity is constructed, so both listeners exist before
     * onCreate and connectSuccess hand them on.
     */
    ConnectSocketOperation.ConnectSocketListener connectSocketListener = new ConnectSocketOperation.ConnectSocketListener() {
        @Override
        public void connectSuccess() {
            switchWanModeOperation = new SwitchWanModeOperation();
            switchWanModeOperation.setSwitchONUModeListener(switchWanModeListener);
            switchWanModeOperation.start();
        }

        @Override
        public void connectFail() {
            if(progressDialog!=null)
                progressDialog.dismiss();
            ToastUtil.getInstance().toastShowS("连接失败，请退出重试");

        }
    };

    SwitchWanModeOperation.SwitchWanModeListener switchWanModeListener = new SwitchWanModeOperation.SwitchWanModeListener() {
        @Override
        public void complete() {
            if(progressDialog!=null)
                progressDialog.dismiss();
            isIniting = true;
        }

        @Override
        public void fail() {
            // Only a message is shown; isIniting stays false, so the grid stays locked.
            ToastUtil.getInstance().toastShowS("切换模式失败，请退出重试");
        }
    };
}
