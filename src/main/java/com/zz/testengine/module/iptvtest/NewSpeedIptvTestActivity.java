/*
 * Runs an IPTV stream test screen. It shows a progress dialog while it waits for the service
 * connection, then makes sure the device is in mode type 4 before a test is run. Replies from
 * ServiceEngine arrive on showHandler, which starts the mode query and then the mode switch. Each
 * data sample from IptvTestOperation goes to the two summary text views, to the tab fragments that
 * exist, and to the more-info view when one is open. The quit confirmation and onDestroy share the
 * isClose flag, so the operation is closed once.
 */
package com.zz.testengine.module.iptvtest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.operation.IptvTestOperation;
import com.dalrevex.sdk.operation.OnResultListener;
import com.dalrevex.sdk.pojo.iptv.CountPOJO;
import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;

public class NewSpeedIptvTestActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewSpeedIptvTestActivit";
    private Button btnMoreInfo;
    private Button btnQuit;
    private Button btnStart;
    private Button btnStop;
    private TextView tsLost;
    private TextView tsDelay;

    private ProgressBar progressBar;
    private Button countBtn;
    private Button networkConfigBtn;
    private Button videoQualityBtn;
    private View countLine;
    private View netWorkLine;
    private View videoLine;

    private CountFragment countFragment;
    private NetWorkConfigFragment netWorkConfigFragment;
    private VideoQualityFragment videoQualityFragment;


    /**
     * Created in onCreate and closed either by the quit confirmation or by onDestroy, never both,
     * because of isClose.
     */
    private IptvTestOperation operation;

    /**
     * Replaced on every GetSwitchModeTypeReply. Any previous instance is closed first, so only one
     * switch is in progress at a time.
     */
    private DoSwitchModeOperation doSwitchModeOperation;

    /**
     * The waiting dialog shown in onCreate. It is dismissed by the connect-success reply or by the
     * 5-second timeout message 132, whichever comes first.
     */
    private ProgressDialog progressDialog;
    private Handler showHandler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            // Nothing is handled when the current thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
            } else {
                super.handleMessage(msg);

                // A successful connection starts the mode query. It also cancels the pending
                // timeout so message 132 cannot report a failure afterwards.
                if (msg.obj instanceof ConnectSuccessSendMsg) {
                    ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
                    showHandler.removeMessages(132);
                    if (progressDialog != null) progressDialog.dismiss();
                } else if (msg.obj instanceof GetSwitchModeTypeReply) {
                    GetSwitchModeTypeReply getSwitchModeTypeReply = (GetSwitchModeTypeReply) msg.obj;
                    if(doSwitchModeOperation != null) {
                        doSwitchModeOperation.close();
                        doSwitchModeOperation = null;
                    }
                    // The new operation only hides the progress bar once the switch ends; its
                    // result callback does nothing.
                    doSwitchModeOperation = new DoSwitchModeOperation(new OnResultListener() {
                        @Override
                        public void onResult(Object result) {

                        }

                        @Override
                        public void end() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                    int connectModeType=getSwitchModeTypeReply.getModeType();
                    // Any mode other than 4 is switched to 4, with showHandler receiving the
                    // switch traffic. If the device is already in mode 4 there is nothing to wait
                    // for, so the progress bar is hidden at once.
                    if(connectModeType!=4){
                        doSwitchModeOperation.doSwitchModeType(connectModeType, 4,showHandler);

                    }else{
                        progressBar.setVisibility(View.GONE);
                    }

                }
                // Message 132 arrives only when no connect-success reply came within the 5 s set
                // in onCreate.
                if (msg.what == 132) {
                    progressDialog.dismiss();
                    ToastUtil.getInstance().toastShowS("切换模式失败，请退出重试");
                }
            }
        }
    };

    /**
     * 监听测试数据
     */
    private IptvTestOperation.IptvTestListener listener = new IptvTestOperation.IptvTestListener() {
        @Override
        public void getData(JniNetModuleStruct jniNetModuleStruct, CountPOJO countPOJO) {
            // The same sample feeds the two headline values (packet loss and mdidf) and every
            // consumer below.
            tsLost.setText(String.valueOf(jniNetModuleStruct.tsPacketLost));
            tsDelay.setText(String.valueOf(jniNetModuleStruct.mdidf));

            if (countFragment != null) {
                countFragment.getData(jniNetModuleStruct, countPOJO);
            }

            if (netWorkConfigFragment != null) {
                netWorkConfigFragment.getData(jniNetModuleStruct);
            }
            // Stays null until the video tab is first opened, so earlier samples are not delivered
            // to it.
            if (videoQualityFragment != null) {
                videoQualityFragment.getData(jniNetModuleStruct);
            }
            // Static slot set by showMoreInfo; it is non-null only after the user has opened the
            // more-info dialog.
            if (LocalEnvironment.moreInfoView != null) {
                LocalEnvironment.moreInfoView.showValue(jniNetModuleStruct);
            }
        }
    };
    /**
     * Set by the quit confirmation after it closes operation, so onDestroy does not close it a
     * second time.
     */
    private boolean isClose = false;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clearing the support library's saved fragment bundle before super.onCreate stops old
        // fragments from being restored. Without this they would sit alongside the one added by
        // replaceFragment below.
        if (savedInstanceState != null) {//丢弃已保存的Fragment状态
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iptv_main);

        //注册之后如果就获取到链接成功，发获取模式
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        //需要获取当前是否可以切模式
        ServiceEngine.getServiceEngine().addHandler(showHandler);

        btnMoreInfo = (Button) findViewById(R.id.btnMoreInfo);
        btnMoreInfo.setOnClickListener(this);
        btnQuit = (Button) findViewById(R.id.btnQuit);
        btnQuit.setOnClickListener(this);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        btnStop = (Button) findViewById(R.id.btnStop);
        btnStop.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        countLine = findViewById(R.id.count_line);
        netWorkLine = findViewById(R.id.network_line);
        videoLine = findViewById(R.id.video_line);
        countBtn = (Button) findViewById(R.id.count);
        networkConfigBtn = (Button) findViewById(R.id.network_config);
        videoQualityBtn = (Button) findViewById(R.id.video_quality);
        countBtn.setOnClickListener(this);
        networkConfigBtn.setOnClickListener(this);
        videoQualityBtn.setOnClickListener(this);

        // The count and network fragments are created up front, so they receive data from the
        // first sample. The video fragment is created lazily in onClick.
        countFragment = new CountFragment();
        netWorkConfigFragment = new NetWorkConfigFragment();
        replaceFragment(countFragment);


        tsLost = (TextView) findViewById(R.id.tsLost);
        tsDelay = (TextView) findViewById(R.id.tsDelay);
        operation = new IptvTestOperation();
        operation.setIptvTestListener(listener);

        // The cancel button has an empty listener, and back presses and outside taps are disabled.
        // As a result, the dialog closes only through showHandler.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请等待！");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        progressDialog.show();

        // Starts the 5000 ms connection timeout, which is handled as message 132 in showHandler.
        showHandler.sendEmptyMessageDelayed(132,5000);
    }

    /**
     * The content container holds one fragment at a time. Calling this again with the same
     * instance re-attaches it, which triggers its onResume.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // While a test runs, Start stays disabled and grayed until Stop is pressed. Stop and Quit
        // are locked for 2 s to avoid a fast start/stop or quit.
        if (view.getId() == R.id.btnStart) {
            btnStart.setClickable(false);
            btnStart.setBackgroundColor(getResources().getColor(R.color.gray));
            btnStop.setBackgroundColor(getResources().getColor(R.color.white));
            btnStop.setClickable(false);
            btnQuit.setClickable(false);
            showHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnStop.setClickable(true);
                    btnQuit.setClickable(true);
                }
            }, 2000);

            if (operation != null) {
                operation.startIptvTest();
            }
        } else if (view.getId() == R.id.btnStop) {
            // Stop is disabled right away and is only re-enabled by the next Start. Start and Quit
            // become clickable again after 2 s.
            btnQuit.setClickable(false);
            btnStop.setClickable(false);
            btnStart.setBackgroundColor(getResources().getColor(R.color.white));
            btnStop.setBackgroundColor(getResources().getColor(R.color.gray));
            showHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnStart.setClickable(true);
                    btnQuit.setClickable(true);
                }
            }, 2000);
            if (operation != null) {
                operation.stopIptvTest();
            }
        } else if (view.getId() == R.id.btnMoreInfo) {
            showMoreInfo();
        } else if (view.getId() == R.id.btnQuit) {
            quitDialog();
        } else if (view.getId() == R.id.count) {
            // Tab switches follow one pattern: show the fragment, show only its underline, and
            // color its label black with the others gray.
            if (countFragment == null) {
                countFragment = new CountFragment();
            }
            replaceFragment(countFragment);
            countLine.setVisibility(View.VISIBLE);
            netWorkLine.setVisibility(View.INVISIBLE);
            videoLine.setVisibility(View.INVISIBLE);
            countBtn.setTextColor(getResources().getColor(R.color.black));
            networkConfigBtn.setTextColor(getResources().getColor(R.color.gray));
            videoQualityBtn.setTextColor(getResources().getColor(R.color.gray));

        } else if (view.getId() == R.id.network_config) {
            if (netWorkConfigFragment == null) {
                netWorkConfigFragment = new NetWorkConfigFragment();
            }
            replaceFragment(netWorkConfigFragment);

            countLine.setVisibility(View.INVISIBLE);
            netWorkLine.setVisibility(View.VISIBLE);
            videoLine.setVisibility(View.INVISIBLE);

            countBtn.setTextColor(getResources().getColor(R.color.gray));
            networkConfigBtn.setTextColor(getResources().getColor(R.color.black));
            videoQualityBtn.setTextColor(getResources().getColor(R.color.gray));

        } else if (view.getId() == R.id.video_quality) {
            if (videoQualityFragment == null) {
                videoQualityFragment = new VideoQualityFragment();
            }
            replaceFragment(videoQualityFragment);
            countLine.setVisibility(View.INVISIBLE);
            netWorkLine.setVisibility(View.INVISIBLE);
            videoLine.setVisibility(View.VISIBLE);

            countBtn.setTextColor(getResources().getColor(R.color.gray));
            networkConfigBtn.setTextColor(getResources().getColor(R.color.gray));
            videoQualityBtn.setTextColor(getResources().getColor(R.color.black));
        }
    }

    protected void quitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Marks the operation as closed before closing it, so onDestroy skips its own
                // close.
                isClose=true;
                operation.close();
                // A separate local dialog that hides the field of the same name. It is shown for 2
                // s before finish so the closing operation has time to shut down.
                final ProgressDialog progressDialog = new ProgressDialog(NewSpeedIptvTestActivity.this);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在退出");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                showHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        finish();
                    }
                }, 2000);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any switch still in progress, mirroring the replacement step in showHandler.
        if(doSwitchModeOperation != null) {
            doSwitchModeOperation.close();
            doSwitchModeOperation = null;
        }
        if (!isClose) {
            operation.close();
        }
        // Drops the pending timeout message and any delayed button or quit runnables, so none run
        // against a destroyed activity. The handler is then unregistered from ServiceEngine.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the Quit button instead of finishing right
        // away.
        quitDialog();
    }


    private void showMoreInfo() {
        // Each call builds a new view and overwrites the static slot. Later samples therefore go
        // only to the most recently opened dialog.
        MoreInfoView moreInfoView = new MoreInfoView(this);
        LocalEnvironment.moreInfoView = moreInfoView;
        Dialog dialog = new Dialog(this);
        dialog.setTitle("其它信息");
        dialog.setContentView(moreInfoView);
        moreInfoView.setContainDialog(dialog);
        LocalEnvironment.moreInfoView.getContainDialog().show();
    }
}
