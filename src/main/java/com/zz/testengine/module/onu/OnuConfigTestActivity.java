/*
 * Hosts the ONU menu grid and keeps a non-cancellable progress dialog up until the device is
 * ready: first a socket connection, then an ONU mode switch. onCreate builds the presenter, which
 * registers itself here, then runs initView, then starts ConnectSocketOperation. The connect
 * success callback starts SwitchONUModeOperation, and its completion hides the dialog and sets the
 * static isIniting flag that the presenter checks on every click. A connection or mode-switch
 * failure finishes the activity.
 */
package com.zz.testengine.module.onu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.SwitchONUModeOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.main.MyGridView;

import java.util.List;
import java.util.Map;

public class OnuConfigTestActivity extends BaseActivity implements OnuConfigContract.View{

private OnuConfigContract.Persenter persenter;
private MyGridView gridview;
private volatile boolean firstTimeIn =false;
/**
 * Static so the presenter can read it, and volatile so a write is visible to reads on other
 * threads. It is true only after the mode switch completes, and each initView resets it to false.
 */
public static volatile boolean isIniting = false;
private ConnectSocketOperation operation;
private SwitchONUModeOperation switchONUModeOperation;
private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_activity_config_test);
        // Must come before initView, which calls the presenter that this constructor assigns
        // through setPersenter.
        new OnuConfigPersenter(this);
        initView();
        operation = new ConnectSocketOperation();
        operation.setListener(connectSocketListener);
        operation.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (operation!=null){
            operation.close();
            operation = null;
        }
        if(switchONUModeOperation!=null){
            switchONUModeOperation.close();
            switchONUModeOperation = null;
        }
    }

    @SuppressLint("WrongConstant")
    private void initView(){


        progressDialog =  new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请等待");

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The user cannot dismiss the dialog, so only the connect and mode-switch callbacks end
        // the wait.
        progressDialog.show();
        isIniting = false;
        mbShowExitDialog = true;
        gridview =(MyGridView) findViewById(R.id.onugridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                persenter.setOnItemClickListener(position);
            }

        });

       persenter.setAdapter();
    }


    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        gridview.setAdapter(new OnuGridAdapter(this, list));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    @Override
    public void setPersenter(OnuConfigContract.Persenter persenter) {
        this.persenter = persenter;
    }




    ConnectSocketOperation.ConnectSocketListener connectSocketListener = new ConnectSocketOperation.ConnectSocketListener() {

        @Override
        public void connectSuccess() {
            LogcatUtil.d("连接成功");
            if (operation != null)
                operation = null;
             // Any earlier mode-switch operation is closed before a new one replaces it, so at
             // most one is held at a time.
             if(switchONUModeOperation!=null){
                 switchONUModeOperation.close();
                 switchONUModeOperation = null;
             }
            switchONUModeOperation = new SwitchONUModeOperation();
            switchONUModeOperation.setSwitchONUModeListener(switchONUModeListener);
            switchONUModeOperation.start();
        }

        @Override
        public void connectFail() {
            if (operation != null)
                operation = null;
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            finish();
        }

    };

   SwitchONUModeOperation.SwitchONUModeListener switchONUModeListener = new SwitchONUModeOperation.SwitchONUModeListener() {

       @Override
       public void complete() {
           if(progressDialog!=null){
               progressDialog.dismiss();
           }
           // From here on, grid clicks get past the presenter's first check.
           isIniting = true;
       }

       @Override
       public void fail() {
           finish();
       }

   };




    @Override
    public void startActivity(Object cls) {
        // cls must be a Class object, as stored in the presenter's MODULAR_ACTIVITY entries, or
        // the cast throws.
        Intent intent = new Intent(this, (Class<?>) cls);
        intent.putExtra("startFrom","onu");
        // An Intent argument resolves to the framework's startActivity(Intent), which is more
        // specific than this Object overload, so this call does not recurse.
        startActivity(intent);
    }
}
