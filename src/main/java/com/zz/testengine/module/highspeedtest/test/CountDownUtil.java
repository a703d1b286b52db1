/*
 * Keeps one shared Android CountDownTimer, so at most one countdown from this class is live at a
 * time. addTimer cancels any earlier timer and runs a 100 s countdown that ticks every 2 s. On
 * three of those ticks it sends CatQh(type) through ServiceEngine, and when the countdown finishes
 * it sends the caller's signal. close stops the countdown early, and nothing more is sent after
 * that.
 */
package com.zz.testengine.module.highspeedtest.test;

import android.os.CountDownTimer;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.CatQh;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.util.LogcatUtil;

public class CountDownUtil {
    private CountDownTimer countDownTimer;
    private static CountDownUtil countDownUtil = new CountDownUtil();
    /**
     * Counts onTick calls since the last addTimer; num * 2 roughly tracks the seconds that have
     * passed, because ticks are 2 s apart.
     */
    private int num = 0;

    private CountDownUtil() {

    }

    public static CountDownUtil getCountDownUtil() {
        return countDownUtil;
    }

    //100秒后向服务发送信号，其间在第80、84、88秒发送CatQh
    public void addTimer(final int type, final BaseSignal baseSignal) {
        // The count is reset and the old timer cancelled first, so an earlier countdown can
        // neither send its signals nor move this count.
        num = 0;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(100_000, 2_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                num++;
                // Ticks 40, 42 and 44 give 80, 84 and 88; each count is reached once, so CatQh
                // goes out at most three times per timer.
                if (num * 2 == 80) {
                    LogcatUtil.d("CatQh" + type);
                    ServiceEngine.getServiceEngine().sendDataToService(new CatQh(type));
                } else if (num * 2 == 84) {
                    LogcatUtil.d("CatQh" + type);
                    ServiceEngine.getServiceEngine().sendDataToService(new CatQh(type));
                } else if (num * 2 == 88) {
                    LogcatUtil.d("CatQh" + type);
                    ServiceEngine.getServiceEngine().sendDataToService(new CatQh(type));
                }
            }

            @Override
            public void onFinish() {
                // Runs only if close or a new addTimer has not cancelled the timer first.
                ServiceEngine.getServiceEngine().sendDataToService(baseSignal);
            }
        };
        countDownTimer.start();
    }

    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
