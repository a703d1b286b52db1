/*
 * Runs the ADSL test screen: a grid opens the sub-tests, and about one second after creation a
 * chain of device commands prepares the ADSL module. Each step arrives as a reply posted to
 * showHandler, which then sends the next command. The order is: close HIGH_SPEED_UART0, open
 * HIGH_SPEED_UART1, start ComcDevice2 and ask for the switch mode, then switch to mode 3 if the
 * device reports another mode. switchModeOperation is the one piece of state kept across these
 * steps; it is closed on error, on message 3973 or in onDestroy.
 */
package com.zz.testengine.module.adsl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.CloseGpioReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.cmd.OpenGpioReply;
import com.dalrevex.sdk.service.signal.cmd.CloseGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.GpioConst;
import com.zz.testengine.module.adsltest.ComcADSLActivity;
import com.zz.testengine.module.adsltest.ComcDevice2;
import com.zz.testengine.module.main.MyGridView;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.speedtest.SpeedTestActivity;
import com.zz.testengine.module.wanpppoe.WanPppoeDialerActivity;

/**
 * ADSL配置测试
 */
public class AdslConfigTestActivity extends BaseActivity implements ComcDevice.DeviceListener {
    /**
     * These codes share showHandler's what space with 10000, 3973 and the AdslConst codes, so a
     * new code must not reuse any of those values.
     */
    private final int QUIT = 10;
    /**
     * Cleared by the startup thread once it posts SHOW_FIRST_IN, and also by onActivityResult; it
     * is volatile because that background thread reads and writes it while the main thread may
     * write it too.
     */
    private volatile boolean firstTimeIn = true;
    private final int SHOW_FIRST_IN=21;
    private final int EXIT_ADSL=22;

    private MyGridView gridview;
    private Dialog waitDlg;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    // the switch to mode 3 while it runs; it takes the device's replies until closed
    private DoSwitchModeOperation switchModeOperation;

    @Override
    public void onDeviceUp() {

        // Starts the telnet test object held statically in AdslConst; the USER_STOP and
        // ADSL_INIT_* cases in showHandler later stop that same object.
        AdslConst.cmdTelnetEqTest.start();
    }

    public void onBackPressed() {
        // Back does not finish the activity directly; it goes through dialog() from the base
        // class.
        dialog();
    }

    @Override
    public void onDeviceDown() {

    }

    private void doFinish() {
        finish();
    }

    private void closeSwitchMode() {
        // Nulling the field after close lets this run again from the error case, from 3973 and
        // from onDestroy without closing the same operation twice.
        if (switchModeOperation != null) {
            switchModeOperation.close();
            switchModeOperation = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a switch that is still running, so it stops taking replies once the screen is
        // gone.
        closeSwitchMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adsl_activity_config_test);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // initView has to come after setContentView because it looks up the grid in the inflated
        // layout; show() then schedules the device startup.
        initView();
        show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a started activity marks the first visit as over, so a startup still
        // sleeping in show() will not post SHOW_FIRST_IN.
        firstTimeIn=false;
    }

    private void show() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Waits one second off the main thread, then posts SHOW_FIRST_IN so doShowInitInfo
                // runs on showHandler's thread; the flag limits this to the first entry.
                SystemClock.sleep(1000);
                if (firstTimeIn) {
                    showHandler.obtainMessage(SHOW_FIRST_IN).sendToTarget();
                    firstTimeIn = false;
                }
            }
        }).start();
    }

    /**
     * Starts the ADSL module once connected to the device: closing HIGH_SPEED_UART0 begins the
     * chain that showHandler drives from the replies.
     */
    private void doShowInitInfo() {
        // Registers showHandler through the base class before connecting, because the chain below
        // advances only on replies that arrive in that handler.
        addReplyHandler(showHandler);
        ConnectSocketOperation connectSocketOperation = new ConnectSocketOperation();
        connectSocketOperation.setListener(new ConnectSocketOperation.ConnectSocketListener() {
            @Override
            public void connectSuccess() {
                ServiceEngine.getServiceEngine().sendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
            }

            @Override
            public void connectFail() {
            }
        });
        connectSocketOperation.start();
    }


    private void switchMode() {
        // Only asks for the current mode; the answer comes back as a GetSwitchModeTypeReply in
        // showHandler, which decides whether to switch.
        ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
    }


    private void iniDialog() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("ADSL模块启动中...");

        builder.setPositiveButton("停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The shown dialog is kept in alertDialog so the ADSL_INIT_* cases can dismiss it; the
        // stop button's listener is empty, so pressing it only closes the dialog.
        alertDialog=builder.show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    @Override
    protected void doQuit() {
        // The progress bar appears at once, while the finish is posted as EXIT_ADSL and runs later
        // on the handler's thread.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                showHandler.obtainMessage(EXIT_ADSL).sendToTarget();
            }
        }).start();
    }


    private Handler showHandler = new Handler() {
        public void handleMessage(Message msg) {
            // When the thread running this handler is interrupted, every case below is skipped and
            // only the base handleMessage runs.
            if (!Thread.currentThread().isInterrupted()) {
                // Replies are matched by the type of msg.obj, and each success sends the next
                // command; the switch on msg.what below still runs for the same message.
                if(msg.obj instanceof CloseGpioReply){
                    if(!((CloseGpioReply) msg.obj).isSuccess()){
                        // A failure ends the chain by posting 10000 with the text, which is then
                        // shown as a toast and closes any running switch.
                        showHandler.obtainMessage(10000, "关闭电口8失败！").sendToTarget();
                    }else{
                        ServiceEngine.getServiceEngine().sendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART1));
                    }
                }else if(msg.obj instanceof OpenGpioReply){
                    if(!((OpenGpioReply) msg.obj).isSuccess()){
                        showHandler.obtainMessage(10000, "关闭电口8失败！").sendToTarget();
                    }else{
                        //开启电口8端口设备切换正常
                        new ComcDevice2(AdslConfigTestActivity.this).start();
                        switchMode();
                    }
                }else if(msg.obj instanceof GetSwitchModeTypeReply){
                    int modeType=((GetSwitchModeTypeReply)msg.obj).getModeType();
                    // When the device already reports mode 3, no operation is created and the
                    // field stays null; otherwise a reported mode such as 1 is switched to 3, with
                    // showHandler given to the operation.
                    if(3!=modeType){
                        switchModeOperation = new DoSwitchModeOperation();
                        switchModeOperation.doSwitchModeType(modeType, 3, showHandler);
                    }
                }
                switch (msg.what) {
                    case 10000:
                        ToastUtil.getInstance(). toastShowS(msg.obj.toString());
                        closeSwitchMode();
                        break;
                    case 3973:
                        // mode 3 adds one WAN: its answer ends the switch
                        closeSwitchMode();
                        break;
                    case SHOW_FIRST_IN:
                        doShowInitInfo();
                        break;
                    case EXIT_ADSL:
                        doFinish();
                        break;
                    case QUIT:
                        break;
                    // Only stops the telnet test when one has been set in AdslConst; the null
                    // check keeps a stop request before any start from throwing.
                    case AdslConst.USER_STOP:
                        //如果是用户点击停止按钮，则清除adsl服务和加载程序
                         if(AdslConst.cmdTelnetEqTest!=null) {
                            AdslConst.cmdTelnetEqTest.stop();
                         }
                        break;
                    //以下为加载状态
                    case AdslConst.ADSL_INIT_SUCCESS:
                        // alertDialog is assigned only in iniDialog, so it is null here when that
                        // dialog was never shown.
                        if(alertDialog!=null) alertDialog.dismiss();
                        Toast.makeText(AdslConfigTestActivity.this, "ADSL连接成功!",Toast.LENGTH_LONG).show();
                        if(AdslConst.cmdTelnetEqTest!=null) {
                            AdslConst.cmdTelnetEqTest.stop();
                        }
                        break;
                    case AdslConst.ADSL_INIT_FAIL:
                        if(alertDialog!=null) alertDialog.dismiss();
                        Toast.makeText(AdslConfigTestActivity.this, "ADSL无法连接!",Toast.LENGTH_LONG).show();
                        if(AdslConst.cmdTelnetEqTest!=null) {
                            AdslConst.cmdTelnetEqTest.stop();
                        }
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private void initView() {
        // The grid is cast from the layout's adslgridview, and the adapter supplies its four
        // cells.
        gridview=(MyGridView)findViewById(R.id.adslgridview);
        //设置Adapter
        AdslGridAdapter adapter=new AdslGridAdapter(AdslConfigTestActivity.this);
        gridview.setAdapter(adapter);

        //设置监听器
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this activity's own classes array, not the adapter's one.
                startActivity(new Intent(AdslConfigTestActivity.this, classes[position]));
            }
        });
    }
    /**
     * This array must stay in the same order as the adapter's img_text and imgs: position 2 shows
     * "PPPOE拨号" and opens WanPppoeDialerActivity.
     */
    public Class<?>[] classes={ComcADSLActivity.class, LanTestActivity.class, WanPppoeDialerActivity.class, SpeedTestActivity.class};
}
