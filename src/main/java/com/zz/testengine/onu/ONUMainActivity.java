/*
 * Main screen for testing an ONU device: it binds the service engine, connects the socket and,
 * once the service reports success, queries device information for the header. Service messages
 * reach the handler field, and connect results show or hide the disconnect banner and a blocking
 * progress dialog. Reconnects are tried on resume and on Wi-Fi connection while the socket is
 * inactive and the Wi-Fi gateway starts with 198. A bottom bar switches between a test fragment
 * and a settings fragment by hiding one and showing the other.
 */
package com.zz.testengine.onu;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.dalrevex.sdk.netty.NettyClientManager;
import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.GetDeviceInfoOperation;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.InteruptConnect;
import com.dalrevex.sdk.service.servicesend.SocketConnectFailSendMsg;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.umeng.commonsdk.UMConfigure;
import com.zz.testengine.R;

import java.util.ArrayList;
import java.util.List;

public class ONUMainActivity extends AppCompatActivity {

    private LinearLayout ll_connect;
    private LinearLayout ll_disconnect;
    private TextView tv_connect;

    private BottomNavigationView bottomNavigationView;
    private TextView tv_msg;
    private TextView tv_mode;
    /**
     * Fragment currently shown; replaceFrgment skips switching to it.
     */
    private Fragment fragment;
    private ONUTestFragment blankFragment;
    private ONUSettingFragment hooliganCatFragment;
    /**
     * Time in ms of the last back press that showed the exit toast; it is 0 at start, so the first
     * press always shows the toast.
     */
    private long firstTime;
    private ConnectSocketOperation connectSocketOperation;
    private GetDeviceInfoOperation getDeviceInfoOperation;
    /**
     * True once the service is bound; onResume retries the connection only after that.
     */
    private boolean isStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnuBusIndex.init();
        setContentView(R.layout.activity_onu_main);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    private void initView() {
        ll_disconnect = (LinearLayout) findViewById(R.id.ll_disconnect);
        tv_connect = (TextView) findViewById(R.id.tv_connect);

        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));//设置字体颜色
        setSupportActionBar(toolbar);

        checkPermission();

        //start service
        ServiceEngine.getServiceEngine().startService(getApplicationContext(), new ServiceEngine.BindCallBack() {
            // The handler is registered before the first connect attempt so that attempt's
            // messages reach this screen. A failed bind does nothing and leaves isStart false.
            @Override
            public void onSuccess() {
                ServiceEngine.getServiceEngine().addHandler(handler);
                isStart = true;
                showProgress();
                connectSocketOperation.start();
            }

            @Override
            public void onFail() {

            }
        });

        // The second part of the hint is a blue clickable span that opens the system Wi-Fi
        // settings.
        SpanUtils
                .with(tv_connect)
                .append(getResources().getString(R.string.tip_disconnect1))
                .append(getResources().getString(R.string.tip_disconnect2))
                .setClickSpan(getResources().getColor(R.color.colorBlue), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .create();

        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        blankFragment = new ONUTestFragment();
        hooliganCatFragment = new ONUSettingFragment();
        // The test fragment is placed with replace, so it counts as added; the settings fragment
        // is added on its first selection.
        fragment = blankFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).commit();

        connectSocketOperation = new ConnectSocketOperation();
        // A hidden banner means connected and a shown banner means the last attempt failed; the
        // handler toggles it the same way.
        connectSocketOperation.setListener(new ConnectSocketOperation.ConnectSocketListener() {
            @Override
            public void connectSuccess() {
                ll_disconnect.setVisibility(View.GONE);
            }

            @Override
            public void connectFail() {
                ll_disconnect.setVisibility(View.VISIBLE);
            }
        });

        getDeviceInfoOperation = GetDeviceInfoOperation.getInstance();
        getDeviceInfoOperation.setGetDeviceInfoListener(new GetDeviceInfoOperation.GetDeviceInfoListener() {
            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                // Marks the test fragment as connected, shows the product class, OUI and hardware
                // version, and saves the whole DeviceInfo as JSON under the SystemInfo preference
                // key.
                blankFragment.connectSuccess();
                tv_mode.setText(deviceInfo.getProductClass());
                tv_msg.setText(deviceInfo.getManufacturerOUI() + "\n"
                        + getResources().getString(R.string.hardware) + ": " + deviceInfo.getHardwareVersion());
                PreferenceManager.getInstance().setValue("SystemInfo", GsonUtils.toJson(deviceInfo));
            }

            @Override
            public void onFail() {
                // A failed query is only printed; the header keeps its text.
                System.out.println(">>>>>>fail");
            }
        });

        NetworkUtils.registerNetworkStatusChangedListener(new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                if (!NettyClientManager.getInstance().isActive() && networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
                    String gatewayStr = NetworkUtils.getGatewayByWifi();
                    if (gatewayStr != null && gatewayStr.indexOf("198") == 0) {
                        showProgress();
                        connectSocketOperation.start();
                    }
                }
            }
        });

        // Initializes Umeng analytics as a phone device type on every creation of this screen.
        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "English", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries on each return to the screen once the service is bound, using the same socket
        // and gateway test as the network listener.
        if (isStart && !NettyClientManager.getInstance().isActive()) {
            String gatewayStr = NetworkUtils.getGatewayByWifi();
            if (gatewayStr != null && gatewayStr.indexOf("198") == 0) {
                showProgress();
                connectSocketOperation.start();
            }
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Home shows the test fragment and dashboard shows the settings fragment; other ids
            // return false and leave the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    replaceFrgment(hooliganCatFragment, blankFragment);
                    return true;
                case R.id.navigation_dashboard:
                    replaceFrgment(blankFragment, hooliganCatFragment);
                    return true;
            }
            return false;
        }

    };

    /**
     * Shows the test fragment, asks it for its PDF image, then 100 ms later switches to the
     * settings fragment, whatever was showing before the call.
     */
    public void startPDF() {
        replaceFrgment(hooliganCatFragment, blankFragment);
        blankFragment.getPDFImage();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaceFrgment(blankFragment, hooliganCatFragment);
            }
        }, 100);
    }

    /**
     * Hides one and shows two, adding two to the framelayout on first use; nothing happens when
     * two is already current. The field is updated first, so a repeated call is skipped.
     */
    private void replaceFrgment(Fragment one, Fragment two) {
        if (fragment != two) {
            fragment = two;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!two.isAdded()) { //判断Fragment2 是否添加，若没添加则添加
                // commitAllowingStateLoss lets the add go through after state is saved, where the
                // plain commit on the show path would throw.
                transaction
                        .hide(one)
                        .add(R.id.framelayout, two)
                        .commitAllowingStateLoss();
            } else {
                transaction
                        .hide(one)
                        .show(two)
                        .commit();
            }

        }
    }


    /**
     * Requests, in one batch, whichever of the storage write, storage read and coarse location
     * permissions are not yet granted; returns false when it asked and true when none were
     * missing.
     */
    private boolean checkPermission() {
        try {
            List<String> permissions = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //判断是否有权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (permissions.size() > 0) {
                String[] p2 = permissions.toArray(new String[permissions.size()]);
                ActivityCompat.requestPermissions(this, p2, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            }
        } catch (Exception e) {
        }

        // Also reached when a check throws, because the exception is swallowed.
        return true;
    }


    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else if (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            } else {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // as SystemInfoActivity does, so that a late reply finds no listener of this screen
        getDeviceInfoOperation.close();
        // Asks the service to drop the socket connection.
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
    }

    @Override
    public void onBackPressed() {
        // A press at 10000 ms with firstTime 0 shows the toast and sets firstTime to 10000; a
        // press at 11500 ms has a gap of 1500, which is not over 2000, so the process exits.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_exit_application));
            firstTime = secondTime;
        } else {
            System.exit(0);
        }
    }

    /**
     * Built on the main thread together with the activity, so service messages are handled there;
     * they are told apart by the type of msg.obj, and other types are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The banner is hidden and the info query is posted 200 ms later; the progress dialog
            // is not dismissed here.
            if (msg.obj instanceof ConnectSuccessSendMsg) {
                ll_disconnect.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceInfoOperation.start();
                    }
                }, 200);
            } else if (msg.obj instanceof SocketConnectFailSendMsg) {
                // Failure and interruption are handled alike: the banner is shown and the dialog
                // closed.
                ll_disconnect.setVisibility(View.VISIBLE);
                dismissProgress();
            } else if (msg.obj instanceof InteruptConnect) {
                ll_disconnect.setVisibility(View.VISIBLE);
                dismissProgress();
            }
        }
    };

    private ProgressDialog progressDialog;

    /**
     * Dismisses any previous dialog before building a new non-cancelable one, so repeated attempts
     * never stack dialogs.
     */
    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.tip));
        progressDialog.setMessage(getResources().getString(R.string.connect_device));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // An exception from show is printed and swallowed, and the connect attempt goes on.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the message if a dialog is already showing; otherwise it builds a new one, and
     * here the call to show is not guarded.
     */
    public void showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.tip));
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * Null-safe; exceptions from dismiss are printed, not thrown.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
