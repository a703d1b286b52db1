/*
 * Runs a remote speed test screen. onCreate builds the step list, reads login details from the
 * launching intent's extras, registers a listener on ShangHaiTestOperation and connects, keeping a
 * blocking dialog up until the listener reports that the board has started. The listener callbacks
 * move mNowPos through the steps (0, then 1, then 2), mark each step finished in the adapter, and
 * fill the read-only result fields when a test completes. Start re-runs a test on the current
 * connection and stop interrupts it. Exit and back both go through close(), which asks for
 * confirmation, closes the operation and finishes after a delay; finish() then returns a result
 * intent.
 */
package com.zz.testengine.module.shanghai;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrevex.sdk.operation.ShangHaiTestOperation;
import com.dalrevex.sdk.operation.telnet.ShanghaiUpdateOperation;
import com.dalrevex.sdk.pojo.ShangHaiInfoDTO;
import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.dalrevex.sdk.util.ActivityUtils;
import com.dalrevex.sdk.util.JsonHelper;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.dalrevex.sdk.widget.NoDoubleClickListener;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.shanghai.bean.SpeedLabelVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TelnetHighSpeedTestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HighSpeedTestActivity";

    /**
     * Sent back to the caller as the "speed" extra each time finish() runs.
     */
    private int mAverageSpeed = 0;

    private int begin = 0;

    private Button mStartBtn, mStopBtn, mExitBtn;

    private LinearLayout mHeaderLayout, mFooterLayout, mDashboardLayout;

    private TextView mContentTV;

    private ProgressBar mProgressBar;

    private ListView mListView;

    private SpeedTestAdapter mAdapter;

    private List<SpeedLabelVo> speedLables = new ArrayList<>();
    //标记当前所在的位置
    private volatile int mNowPos = 0;
    //标记测速是否完成 true为完成，false为未完成
    private volatile boolean mTestFinished = false;
    //标记是否开始发送命令 true为在发送命令，false此时命令没有发送
    private volatile boolean mCmdPosted = false;

    /**
     * Set only by the exit button; while it is true, any of the three wifi-state messages handled
     * by the handler finishes the activity.
     */
    private volatile boolean mExit = false;

    private int mConfigError = 0;

    /**
     * Set true unconditionally in onCreate and cleared by each wifi-state message in the handler.
     */
    private volatile boolean mWifiHasConnected = false;

    private EditText upAvgET;

    private EditText maxAvgET;

    private EditText downAvgET;

    private EditText minAvgET;

    private EditText isComplianceET;

    /**
     * True while a test counts as running; the stop button acts only when it is true. speedComple,
     * startSpeedFail, stop and exit clear it, and each start press sets it again.
     */
    private volatile boolean mStartStatus = true;

    /**
     * One field serves the startup dialog and every "testing" dialog. Each new dialog replaces the
     * reference, so callbacks and onDestroy can only dismiss the most recent one.
     */
    private ProgressDialog progressDialog;

    /**
     * Created fresh on each update click; any previous instance is closed and dropped first.
     */
    private ShanghaiUpdateOperation shanghaiUpdateOperation;
    /**
     * Set to null after close() in several places, which is why every use first checks it for
     * null.
     */
    private ShangHaiTestOperation shangHaiTestOperation;
    /**
     * Created once in onCreate and cancelled in onDestroy and by stop. A cancelled java.util.Timer
     * accepts no new tasks, and cancelling it again is harmless.
     */
    private Timer timer;

    /**
     * Held separately from progressDialog so that startSpeed can dismiss a failure dialog left
     * over from an earlier attempt.
     */
    private ProgressDialog failProgressDialog;

    /**
     * Must hold the intent extras: onCreate reads name, password, userid, type and worksheetnum
     * from it directly, so a launch with no extras throws there.
     */
    private Bundle bundle;

    /**
     * Builds the list, header and footers, wires the buttons, then connects the test operation and
     * shows a startup dialog; later progress arrives only through shangHaiTestListener.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shanghaihighspeedtest);
        ActivityUtils.getActivityUtils().pushActivity(this);
        bundle = getIntent().getExtras();
        mHeaderLayout = findViewById(R.id.ll_header);
        mContentTV = findViewById(R.id.tv_content);
        mListView = findViewById(R.id.listview);
        mDashboardLayout = (LinearLayout) findViewById(R.id.dashboard);
        mFooterLayout = (LinearLayout) findViewById(R.id.ll_footer);
        mStartBtn = findViewById(R.id.btn_start);
        mStopBtn = findViewById(R.id.btn_stop);
        mExitBtn = findViewById(R.id.btn_exit);
        // Reruns a test on the existing connection: it resets the result fields and flags, clears
        // the finished mark of the current step, shows a non-cancellable dialog whose cancel
        // button interrupts the operation, then calls newStartSpeed. If the operation was already
        // closed, it only logs.
        mStartBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                upAvgET.setText("");
                maxAvgET.setText("");
                downAvgET.setText("");
                minAvgET.setText("");
                isComplianceET.setText("");
                mStartStatus = true;
                mTestFinished = false;
                mCmdPosted = false;
                mConfigError = 0;
                LogcatUtil.d(mNowPos);
                // Undoes the addFinish the listener applied to this position, so the step shows as
                // pending again while the new test runs.
                mAdapter.removeFinish(mNowPos);

                progressDialog = new ProgressDialog(TelnetHighSpeedTestActivity.this);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在测速，请耐心等待");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shangHaiTestOperation != null) {
                            shangHaiTestOperation.interrupt();
                        }
                    }
                });
                progressDialog.show();

                upAvgET.setText("");
                maxAvgET.setText("");
                downAvgET.setText("");
                minAvgET.setText("");
                if (shangHaiTestOperation != null) {
                    shangHaiTestOperation.newStartSpeed();
                } else {
                    LogcatUtil.d("测速对象不存在");
                }
            }
        });
        mStopBtn.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);

        mProgressBar = findViewById(R.id.progress);
        upAvgET = findViewById(R.id.up_avg);
        maxAvgET = findViewById(R.id.max_avg);
        downAvgET = findViewById(R.id.down_avg);
        minAvgET = findViewById(R.id.min_avg);
        isComplianceET = findViewById(R.id.isCompliance);
        upAvgET.setEnabled(false);
        maxAvgET.setEnabled(false);
        downAvgET.setEnabled(false);
        minAvgET.setEnabled(false);
        isComplianceET.setEnabled(false);
        //删除所有父容器，使每个View能再次布局
        ViewUtil.removeFromSuperView(mHeaderLayout);
        ViewUtil.removeFromSuperView(mFooterLayout);
        ViewUtil.removeFromSuperView(mDashboardLayout);
        // Views taken from the activity layout carry their old parent's LayoutParams type.
        // ListView header and footer views need AbsListView.LayoutParams, so each is rewrapped,
        // keeping its width and height.
        mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(mHeaderLayout.getLayoutParams()));
        mFooterLayout.setLayoutParams(new AbsListView.LayoutParams(mFooterLayout.getLayoutParams()));
        mDashboardLayout.setLayoutParams(new AbsListView.LayoutParams(mDashboardLayout.getLayoutParams()));
        //添加headerView,和footerView
        mListView.addHeaderView(mHeaderLayout, null, false);
        // Order matters: the dashboard is added first, so it sits above mFooterLayout. Passing
        // false makes the header and footers unselectable.
        mListView.addFooterView(mDashboardLayout, null, false);
        mListView.addFooterView(mFooterLayout, null, false);
        mAdapter = new SpeedTestAdapter(this);
        mAdapter.setDatas(DataProvider.getDatas3());
        mListView.setAdapter(mAdapter);
        // The connected state is assumed here rather than checked; only the handler's messages
        // clear it.
        mWifiHasConnected = true;
        mContentTV.setText("wifi成功连接光维热点");

        // The credentials are copied from the extras into the DTO that connect() receives.
        ShangHaiInfoDTO shangHaiInfoDTO = new ShangHaiInfoDTO();
        shangHaiInfoDTO.name = bundle.getString("name");
        shangHaiInfoDTO.password = bundle.getString("password");
        shangHaiInfoDTO.userid = bundle.getString("userid");
        shangHaiInfoDTO.type = bundle.getString("type");
        shangHaiInfoDTO.worksheetnum = bundle.getString("worksheetnum");

        if (shangHaiTestOperation != null) {
            shangHaiTestOperation.close();
            shangHaiTestOperation = null;
        }
        shangHaiTestOperation = ShangHaiTestOperation.getInstance();
        // The listener is registered before connect() so that the first callbacks from the
        // connection attempt reach this activity.
        shangHaiTestOperation.setShangHaiTestListener(shangHaiTestListener);
        Intent intent = getIntent();
        // Three cases: "onu" sets ONU mode to true, any other non-null value leaves the
        // operation's current setting untouched, and a missing extra sets it to false.
        if (intent.getStringExtra("startFrom") != null) {
            String startFrom = intent.getStringExtra("startFrom");
            LogcatUtil.d(startFrom);
            if ("onu".equals(startFrom)) {
                LogcatUtil.d("ONU模式");
                shangHaiTestOperation.setStartFromOnu(true);
            }
        } else {
            LogcatUtil.d("非ONU模式");
            shangHaiTestOperation.setStartFromOnu(false);
        }

        shangHaiTestOperation.connect(shangHaiInfoDTO);

        // Startup dialog; startSuccess or startFail dismisses it. Its cancel button closes the
        // operation immediately and then still asks for confirmation through close().
        progressDialog = new ProgressDialog(TelnetHighSpeedTestActivity.this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在启动测速版");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (shangHaiTestOperation != null) {
                    shangHaiTestOperation.close();
                    shangHaiTestOperation = null;
                }
                close();
            }
        });
        progressDialog.show();

        // First fires after 1000 ms and then every 5000 ms on the Timer's own background thread,
        // until it is cancelled by stop or in onDestroy.
        if(timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000, 5000);

    }

    /**
     * Built without a Looper argument during field initialisation, so it binds to the thread that
     * creates the activity and can update views directly. The lint warning about holding the outer
     * activity is suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped if the handling thread has been flagged as interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {

                    case 4099:
                        //wifi已经连接上并非光维热点
                        mWifiHasConnected = false;
                        mContentTV.setText("wifi连接的并非光维热点");
                        if (mExit) {
                            finish();
                        }
                        break;
                    case 4098:
                        //wifi已开启但未连接光维热点
                        mWifiHasConnected = false;
                        mContentTV.setText("wifi已开启，请连接至光维热点");
                        if (mExit) {
                            finish();
                        }
                        break;
                    case 4097:
                        //wifi未连接
                        mWifiHasConnected = false;
                        mContentTV.setText("请开启wifi并连接至光维热点");
                        if (mExit) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The callbacks advance the step position. startHighSpeedBoard marks the current step and
     * resets to 0, startSuccess marks 0 and moves to 1, startSpeed marks 1 and moves to 2, and
     * speedComple marks 2 and stays there.
     */
    private ShangHaiTestOperation.ShangHaiTestListener shangHaiTestListener = new ShangHaiTestOperation.ShangHaiTestListener() {
        @Override
        public void connectSocket() {
            LogcatUtil.d("连接socket");
        }

        @Override
        public void connectSocketSuccess() {
            LogcatUtil.d("连接socket成功");
        }

        @Override
        public void startHighSpeedBoard() {
            // On the first run mNowPos is already 0, so step 0 is marked finished and the position
            // stays at 0.
            LogcatUtil.d("开始启动高速版");
            mAdapter.addFinish(mNowPos);
            mNowPos = 0;
        }

        @Override
        public void starting() {
            LogcatUtil.d("高速版正在启动中");
        }

        // The port string goes to the adapter's setIpAddress. The startup dialog is swapped for a
        // "testing" dialog whose cancel button interrupts the test instead of closing the
        // connection.
        @Override
        public void startSuccess(String port) {
            LogcatUtil.d("高速版启动成功");
            System.out.println(">>>>>>" + port);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            mAdapter.setIpAddress(port);
            mAdapter.addFinish(mNowPos);
            mNowPos = 1;
            progressDialog = new ProgressDialog(TelnetHighSpeedTestActivity.this);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在测速，请耐心等待");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shangHaiTestOperation != null) {
                        shangHaiTestOperation.interrupt();
                    }
                }
            });
            progressDialog.show();
        }

        // Non-cancellable alert with a single OK button that finishes the activity directly,
        // without going through close().
        @Override
        public void startFail() {
            LogcatUtil.d("高速版启动失败");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(TelnetHighSpeedTestActivity.this);
            builder.setTitle("提示");
            builder.setMessage("启动高速版失败，是否退出");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }

        // Dismisses a failure dialog that may still be open from a previous failed test when a new
        // one begins.
        @Override
        public void startSpeed() {
            LogcatUtil.d("开始测速");

            if (failProgressDialog != null) {
                failProgressDialog.dismiss();
            }
            mAdapter.addFinish(mNowPos);
            mNowPos = 2;
        }

        // The type string must be numeric, or Integer.parseInt throws. Type 0 fills the fields,
        // unless any of the four speed strings is empty, in which case a resource message is
        // shown. Types 1, 8 and 9 show an error with the configuration description appended. Any
        // other value only updates the step state, with no dialog.
        @Override
        public void speedComple(String type, ShangHaiTestDTO shangHaiTestDTO) {
            LogcatUtil.d("测速成功" + JsonHelper.getJsonHelper().toJson(shangHaiTestDTO));
            mStartStatus = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            mAdapter.addFinish(mNowPos);
            mNowPos = 2;
            CustomDialog.Builder cDialog = new CustomDialog.Builder(TelnetHighSpeedTestActivity.this);
            switch (Integer.parseInt(type)) {
                case 0:
                    if (TextUtils.isEmpty(shangHaiTestDTO.avgSpeed) || TextUtils.isEmpty(shangHaiTestDTO.peakSpeed)
                            || TextUtils.isEmpty(shangHaiTestDTO.upAvgSpeed) || TextUtils.isEmpty(shangHaiTestDTO.upPeakSpeed)) {
                        cDialog.setMessage("探针资源不足，请稍后再试！");
                        cDialog.create().show();
                    } else {
                        // The values are shown exactly as received, with "kbps" appended and no
                        // unit conversion. For example, avgSpeed "20480" becomes "20480kbps".
                        upAvgET.setText(shangHaiTestDTO.avgSpeed + "kbps");
                        maxAvgET.setText(shangHaiTestDTO.peakSpeed + "kbps");
                        downAvgET.setText(shangHaiTestDTO.upAvgSpeed + "kbps");
                        minAvgET.setText(shangHaiTestDTO.upPeakSpeed + "kbps");
                        // Only the exact string "1" counts as compliant; every other value shows
                        // the "no" text. equals is called on isCompliance, so it must be non-null
                        // here.
                        if (shangHaiTestDTO.isCompliance.equals("1")) {
                            isComplianceET.setText("是");
                        } else {
                            isComplianceET.setText("否");
                        }
                    }
                    break;
                case 1:
                    cDialog.setMessage("测速失败。" + shangHaiTestDTO.Auth_lineman_configTestDesc);
                    cDialog.create().show();
                    break;
                case 8:
                    cDialog.setMessage("缓冲区不足。" + shangHaiTestDTO.Auth_lineman_configTestDesc);
                    cDialog.create().show();
                    break;
                case 9:
                    cDialog.setMessage("测速平台登录接口失败。" + shangHaiTestDTO.Auth_lineman_configTestDesc);
                    cDialog.create().show();
                    break;
                default:
                    break;
            }
        }

        // Uses a generic text when msg is null or empty; otherwise msg is followed by a retry
        // hint. The OK button dismisses progressDialog and hands off to close() for the exit
        // confirmation.
        @Override
        public void startSpeedFail(String msg) {
            LogcatUtil.d("测速失败");
            mStartStatus = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            failProgressDialog = new ProgressDialog(TelnetHighSpeedTestActivity.this);
            failProgressDialog.setTitle("提示");
            if (TextUtils.isEmpty(msg)) {
                failProgressDialog.setMessage("测速失败，请退出重新测试。");
            } else {
                failProgressDialog.setMessage(msg + ",请退出重试！");
            }
            failProgressDialog.setCancelable(false);
            failProgressDialog.setCanceledOnTouchOutside(false);
            failProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    close();
                }
            });
            failProgressDialog.show();
        }
    };

    /**
     * Every exit path ends here, including startFail's OK button, close()'s delayed runnable and
     * the handler. Each of them returns RESULT_OK with the speed extra.
     */
    @Override
    public void finish() {
        //关闭activity时回传值
        Intent intent = new Intent();
        intent.putExtra("speed", mAverageSpeed);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The timer is cancelled and a visible dialog is dismissed so no window stays attached to the
     * destroyed activity. The operation is then closed and dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(shangHaiTestOperation != null) {
           shangHaiTestOperation.close();
        }
        shangHaiTestOperation = null;
    }

    /**
     * Back is routed through the confirmation dialog instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Cancelling the dialog re-enables the three buttons that exit disabled. Confirming shows an
     * "exiting" dialog and closes the operation at once, then dismisses the dialog and finishes
     * 3000 ms later through ToastUtil's postDelayed.
     */
    private void close() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TelnetHighSpeedTestActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否退出？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStartBtn.setClickable(true);
                mStopBtn.setClickable(true);
                mExitBtn.setClickable(true);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog progressDialog = new ProgressDialog(TelnetHighSpeedTestActivity.this);
                progressDialog.setTitle("设置");
                progressDialog.setMessage("正在退出...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                ToastUtil.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        finish();
                    }
                }, 3000);
                if (shangHaiTestOperation != null) {
                    shangHaiTestOperation.close();
                    shangHaiTestOperation = null;
                }
            }
        });
        builder.show();
    }

    /**
     * Receives clicks for the stop and exit buttons, which are registered with this listener in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same reset-and-restart sequence as the start button's listener in onCreate.
            case R.id.btn_start:
                upAvgET.setText("");
                maxAvgET.setText("");
                downAvgET.setText("");
                minAvgET.setText("");
                isComplianceET.setText("");
                mStartStatus = true;
                mTestFinished = false;
                mCmdPosted = false;
                mConfigError = 0;
                LogcatUtil.d(mNowPos);
                mAdapter.removeFinish(mNowPos);

                progressDialog = new ProgressDialog(TelnetHighSpeedTestActivity.this);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在测速，请耐心等待");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shangHaiTestOperation != null) {
                            shangHaiTestOperation.interrupt();
                        }
                    }
                });
                progressDialog.show();

                upAvgET.setText("");
                maxAvgET.setText("");
                downAvgET.setText("");
                minAvgET.setText("");
                if (shangHaiTestOperation != null) {
                    shangHaiTestOperation.newStartSpeed();
                } else {
                    LogcatUtil.d("测速对象不存在");
                }
                break;
            case R.id.btn_stop:
                //停止当前的命令
                if (mStartStatus) {
                    mProgressBar.setVisibility(View.GONE);
                    mContentTV.setText("人工停止测试!");
                    mStartStatus = false;
                    mTestFinished = true;
                    mConfigError = 0;
                    mAdapter.removeFinish(5);
                    // The timer cannot be restarted once cancelled here; a later start does not
                    // recreate it.
                    if(timer != null) {
                        timer.cancel();
                    }
                    if(shangHaiTestOperation != null) {
                        shangHaiTestOperation.interrupt();
                    }
                }
                break;
            case R.id.btn_exit:
                //停止命令，退出当前activity
                mConfigError = 0;
                // The buttons stay disabled until the confirmation dialog's cancel button
                // re-enables them, which blocks repeated presses while the dialog is open.
                mStartBtn.setClickable(false);
                mStopBtn.setClickable(false);
                mExitBtn.setClickable(false);
                mStartStatus = false;
                mTestFinished = true;
                mAdapter.removeFinish(5);
                // Set before close() so that a wifi-state message arriving during the confirmation
                // also finishes the activity.
                mExit = true;
                close();
                break;

            case R.id.btn_update:
                // Closing the previous instance first ensures that at most one update operation is
                // held at a time.
                if (shanghaiUpdateOperation != null) {
                    shanghaiUpdateOperation.close();
                    shanghaiUpdateOperation = null;
                }
                shanghaiUpdateOperation = new ShanghaiUpdateOperation();
                shanghaiUpdateOperation.start();
                break;
            default:
                break;
        }
    }
}
