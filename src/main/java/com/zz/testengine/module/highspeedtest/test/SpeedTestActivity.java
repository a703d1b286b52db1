/*
 * Speed-test screen that draws a rotating gauge needle and shows results pushed to it through the
 * SpeedTestContract.View callbacks. The persenter field is set only through setPersenter, because
 * the object made in onCreate is not kept. The start button clears the result fields and calls
 * persenter.start; the finish button closes the persenter, sends StopSpeedTestSignal and ends the
 * screen. Every needle move goes through startAnimation, which starts each rotation where the last
 * one ended. The Handler turns message codes into text, needle and toast updates.
 */
package com.zz.testengine.module.highspeedtest.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.ext.StopSpeedTestSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.bean.GetDownIndexParam;
import com.zz.testengine.bean.NormalSpeedResultDTO;
import com.zz.testengine.module.gzzhuangwei.vo.AccountVo;
import com.zz.testengine.module.gzzhuangwei.vo.SpeedLabelVo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedTestActivity extends BaseActivity implements SpeedTestContract.View, View.OnClickListener {
    private SpeedTestContract.Persenter persenter;
    private TextView speed;
    private Button mNormalSpeedTest_start_btn;
    private ImageView imageView;
    private TextView bandwidth;
    private TextView address;
    private TextView maxRate, minRate, avgDownRate;

    private volatile String[] mUrls;
    private final int ERROR_MESSAGE = -1;
    private final int FORCESTOP_MESSAGE = 0;
    private final int NORMAL_MESSAGE = 1;
    private final int CURRENTSPEED_MESSAGE = 10;
    private final int ENDTEST_MESSAGE = 11;
    private volatile String mCurTime;
    private AccountVo accountVo = new AccountVo();
    private TextView mNormalSpeedTest_City_tv;
    private TextView mNormalSpeedTest_SignSpeed_tv;
    private TextView mNormalSpeedTest_SignUpSpeed_tv;
    private TextView mNormalSpeedTest_AvgSpeed_tv;
    private TextView mNormalSpeedTest_AvgUpSpeed_tv;
    private TextView mNormalSpeedTest_state_tv;
    private TextView mNormalSpeedTest_Account_tv;
    private Button mNormalSpeedTest_finish_btn;
    private volatile String mGetTestSpeedNode;
    private GetDownIndexParam getDownIndexParam;
    private volatile String mUrl = "";
    /**
     * End angle of the last rotation, in degrees; startAnimation starts the next turn from here.
     */
    private int mBegin = 0;
    private int mBufferSize = 8;
    private volatile boolean mIsRunning = false;
    private volatile boolean mIsOver = false;
    private volatile boolean mIsGetIP = false;
    private List<SpeedLabelVo> mSpeedLables = new ArrayList<SpeedLabelVo>();
    private DecimalFormat df1 = new DecimalFormat("##0.0");
    private static final String TAG = "SpeedTestActivity";

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the activity.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case CURRENTSPEED_MESSAGE:
                        // msg.obj must convert to a number; dividing by 1000 turns "45000" into
                        // 45.0, shown as "45.0M". getAngle(45) then gives 63 + 5*13/10 = 69
                        // degrees.
                        double k = Double.valueOf(msg.obj.toString()) / 1000.0;
                        mNormalSpeedTest_state_tv.setText(df1.format(k) + "M");
                        int angle = getAngle((int) (k));
                        LogcatUtil.d("handleMessage: angle " + angle);
                        startAnimation(angle);
                        break;

                    case NORMAL_MESSAGE:
                        showAccount();
                        mNormalSpeedTest_start_btn.setText(getString(R.string.speedtest_start));
                        break;
                    case ENDTEST_MESSAGE:
                        mNormalSpeedTest_start_btn.setText(getString(R.string.speedtest_testagain));

                        mNormalSpeedTest_state_tv.setText(getString(R.string.speedtest_testover));
                        break;
                    case ERROR_MESSAGE:
                        Toast.makeText(SpeedTestActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                    case FORCESTOP_MESSAGE:
                        break;
                    // Code 10000 shows msg.obj as a long toast, the same as ERROR_MESSAGE.
                    case 10000:
                        Toast.makeText(SpeedTestActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_test_activity);
        new SpeedTestPersenter(this);
        initView();
        initLabel();
        getBufferSize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending message, so no queued update touches the views once the screen is
        // stopped.
        mhandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        bandwidth = (TextView) findViewById(R.id.bandwidth);
        address = (TextView) findViewById(R.id.address);
        speed = (TextView) findViewById(com.grandway.pmt200_en.R.id.speed);
        avgDownRate = (TextView) findViewById(R.id.avg_down_rate);
        minRate = (TextView) findViewById(R.id.min_rate);
        maxRate = (TextView) findViewById(R.id.max_rate);

        mNormalSpeedTest_City_tv = (TextView) findViewById(R.id.tv_speedtset_city);
        mNormalSpeedTest_SignSpeed_tv = (TextView) findViewById(R.id.tv_speedtset_maxspeeddown);
        mNormalSpeedTest_SignUpSpeed_tv = (TextView) findViewById(R.id.tv_speedtset_maxspeedup);
        mNormalSpeedTest_AvgSpeed_tv = (TextView) findViewById(R.id.tv_speedtset_avgspeeddown);
        mNormalSpeedTest_AvgUpSpeed_tv = (TextView) findViewById(R.id.tv_speedtset_avgspeedup);
        mNormalSpeedTest_state_tv = (TextView) findViewById(R.id.tv_speedtset_state);
        mNormalSpeedTest_start_btn = (Button) findViewById(R.id.btn_speedtest_StartTest);
        imageView = (ImageView) findViewById(R.id.iv_speedtset_needle);
        findViewById(R.id.btn_speedtest_finish).setOnClickListener(this);
        mNormalSpeedTest_state_tv.setText("正在获取IP地址");
        mNormalSpeedTest_start_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Puts "-" back in each result field and returns the needle to 0 before a new run starts.
        if (v.getId() == R.id.btn_speedtest_StartTest) {
            minRate.setText("-");
            maxRate.setText("-");
            avgDownRate.setText("-");
            bandwidth.setText("-");
            speed.setText("-");
            startAnimation(0);
            persenter.start();
        } else if (v.getId() == R.id.btn_speedtest_finish) {
            // Set first because doQuit reads it to decide whether to send the close broadcast.
            mIsOver = true;
            persenter.close();
            ServiceEngine.getServiceEngine().sendDataToService(new StopSpeedTestSignal());
            finish();
        }
    }

    @Override
    public void showSpeed(String value) {
        // value must be an integer string: this parse sits outside the try below, which guards
        // only the angle step.
        int intValue = Integer.parseInt(value);
        String speedValue = "";
        // Each branch covers a band 50 wide; for example, 120 fails the tests for 50 and 100 and
        // lands in the 100-150 text.
        if (intValue < 50) {
            speedValue = "当前速度约为50Mbps";
        } else if (intValue < 100) {
            speedValue = "当前速度约为50-100Mbps";
        } else if (intValue < 150) {
            speedValue = "当前速度约为100-150Mbps";
        } else if (intValue < 200) {
            speedValue = "当前速度约为150-200Mbps";
        } else if (intValue < 250) {
            speedValue = "当前速度约为200-250Mbps";
        } else if (intValue < 300) {
            speedValue = "当前速度约为250-300Mbps";
        } else {
            speedValue = "当前速度大于300Mbps";
        }
        speed.setText(speedValue);
        try {
            // Angle = (value / 10 + 6) * 1.4, cut to an int. For example, "100" gives 16 * 1.4 =
            // 22.4, so 22, and "55" gives 11.5 * 1.4 = 16.1, so 16. BigDecimal(1.4) holds the
            // double's exact value, a little under 1.4. Division by 10 always ends in a finite
            // decimal, so the catch only handles input that is not numeric.
            int angle = new BigDecimal(value).divide(new BigDecimal(10)).add(new BigDecimal(6)).multiply(new BigDecimal(1.4)).intValue();
            startAnimation(angle);
        } catch (Exception e) {
            LogcatUtil.d("数据格式不对！");
        }
    }

    @Override
    public void showAddress(String value) {
        address.setText("文件地址：" + value);
    }

    @Override
    public void doQuit() {
        // Only when the user pressed finish is the ordered broadcast sent, and setPackage limits
        // it to this app's own package.
        if (mIsOver) {
            Intent intent = new Intent("GUANGWAY_CLOSEAPP");
            intent.setPackage(SpeedTestActivity.this.getPackageName());
            SpeedTestActivity.this.sendOrderedBroadcast(intent, null);
        }
        finish();
    }

    private void showAccount() {
        // Account fields holding the literal text "null" are shown as "-".
        mNormalSpeedTest_City_tv.setText("null".equals(accountVo.getCity()) ? "-" : accountVo.getCity());
        mNormalSpeedTest_SignSpeed_tv.setText("null".equals(accountVo.getBandwidthDown()) ? "-" : accountVo.getBandwidthDown());
        mNormalSpeedTest_SignUpSpeed_tv.setText("null".equals(accountVo.getBandwidthUp()) ? "-" : accountVo.getBandwidthUp());
        mNormalSpeedTest_state_tv.setText(getString(R.string.speedtest_pleasestart));
    }

    private void getBufferSize() {
    }

    /**
     * Scans the labels from the highest speed down and uses the first one whose speed is not above
     * the input. For 45 that is the 40 label: 63 + (45 - 40) * 13 / 10 = 69. At or above the top
     * label, 120, the result is fixed at 170 + 3 = 173. A negative speed, or an empty list, gives
     * 0. The labels must be in rising speed order for this scan to work.
     */
    private int getAngle(int speed) {
        int level = 0;
        for (int i = mSpeedLables.size() - 1; i >= 0; i--) {
            SpeedLabelVo vo = mSpeedLables.get(i);
            if (speed >= vo.getSpeed()) {
                if (i == mSpeedLables.size() - 1) {
                    level = vo.getAngle() + 3;
                } else {
                    // 1.3 degrees per unit past the label, using integer division; 5 units add 6,
                    // not 6.5.
                    level = vo.getAngle() + (speed - vo.getSpeed()) * 13 / 10;
                }
                break;
            }
        }
        return level;
    }

    /**
     * Labels must be added in rising speed order for getAngle. The scan meets the last speed-0
     * entry first, so the three earlier ones are never picked; speeds 0 to 9 map to 8 + speed * 13
     * / 10.
     */
    private void initLabel() {
        SpeedLabelVo vo = new SpeedLabelVo();
        vo.setSpeed(0);
        vo.setAngle(8);
        mSpeedLables.add(vo);

        SpeedLabelVo vo2 = new SpeedLabelVo();
        vo2.setSpeed(0);
        vo2.setAngle(8);
        mSpeedLables.add(vo2);

        SpeedLabelVo vo3 = new SpeedLabelVo();
        vo3.setSpeed(0);
        vo3.setAngle(8);
        mSpeedLables.add(vo3);

        SpeedLabelVo vo31 = new SpeedLabelVo();
        vo31.setSpeed(0);
        vo31.setAngle(8);
        mSpeedLables.add(vo31);

        SpeedLabelVo vo4 = new SpeedLabelVo();
        vo4.setSpeed(10);
        vo4.setAngle(22);
        mSpeedLables.add(vo4);

        SpeedLabelVo vo5 = new SpeedLabelVo();
        vo5.setSpeed(20);
        vo5.setAngle(35);
        mSpeedLables.add(vo5);

        SpeedLabelVo vo6 = new SpeedLabelVo();
        vo6.setSpeed(30);
        vo6.setAngle(49);
        mSpeedLables.add(vo6);

        SpeedLabelVo vo7 = new SpeedLabelVo();
        vo7.setSpeed(40);
        vo7.setAngle(63);
        mSpeedLables.add(vo7);

        SpeedLabelVo vo8 = new SpeedLabelVo();
        vo8.setSpeed(50);
        vo8.setAngle(76);
        mSpeedLables.add(vo8);

        SpeedLabelVo vo9 = new SpeedLabelVo();
        vo9.setSpeed(60);
        vo9.setAngle(90);
        mSpeedLables.add(vo9);

        SpeedLabelVo vo10 = new SpeedLabelVo();
        vo10.setSpeed(70);
        vo10.setAngle(103);
        mSpeedLables.add(vo10);

        SpeedLabelVo vo11 = new SpeedLabelVo();
        vo11.setSpeed(80);
        vo11.setAngle(117);
        mSpeedLables.add(vo11);

        SpeedLabelVo vo12 = new SpeedLabelVo();
        vo12.setSpeed(90);
        vo12.setAngle(130);
        mSpeedLables.add(vo12);

        SpeedLabelVo vo13 = new SpeedLabelVo();
        vo13.setSpeed(100);
        vo13.setAngle(144);
        mSpeedLables.add(vo13);

        SpeedLabelVo vo14 = new SpeedLabelVo();
        vo14.setSpeed(110);
        vo14.setAngle(157);
        mSpeedLables.add(vo14);

        SpeedLabelVo vo15 = new SpeedLabelVo();
        vo15.setSpeed(120);
        vo15.setAngle(170);
        mSpeedLables.add(vo15);
    }

    /**
     * A new call replaces any rotation still running. It starts from mBegin, the previous target,
     * and not from where the needle is drawn at that moment.
     */
    protected void startAnimation(int endDegree) {

        // 动画集合
        AnimationSet set = new AnimationSet(true);
        // Pivot values of 1f relative to self put the pivot at the view's bottom-right corner.
        RotateAnimation animation = new RotateAnimation(mBegin, endDegree,

                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                1f);

        animation.setDuration(1000);// 设置动画持续时间

        animation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态

        set.addAnimation(animation);

        // fillAfter on both the set and the rotation keeps the needle at endDegree once the 1 s
        // turn ends.
        set.setFillAfter(true);

        imageView.startAnimation(set);

        // Saved so the next call turns from this angle; skip it and every turn would start from
        // the first mBegin.
        mBegin = endDegree;

    }

    @Override
    public void setPersenter(SpeedTestContract.Persenter presenter) {
        // This is the only place persenter is set, and onClick needs it, so it must be set before
        // either button is pressed.
        this.persenter = presenter;
    }

    @Override
    public void showData(NormalSpeedResultDTO resultDTO) {
        // The needle goes back to 0 before the totals appear. resultDTO.data must not be null, and
        // an empty dbCode is shown as "-".
        startAnimation(0);
        minRate.setText(resultDTO.data.minRate + " kb/s");
        maxRate.setText(resultDTO.data.maxRate + " kb/s");
        avgDownRate.setText(resultDTO.data.avgDownRate + " kb/s");
        bandwidth.setText(TextUtils.isEmpty(resultDTO.data.dbCode) ? "-" : resultDTO.data.dbCode);
    }

    @Override
    public void stopSpeed() {
        // Returns the needle to 0 from wherever the last rotation ended.
        startAnimation(0);
    }

}
