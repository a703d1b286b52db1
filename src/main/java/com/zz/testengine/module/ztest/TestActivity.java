/*
 * Shows the activity_test layout and, right after creation, starts the speedometer view's
 * automatic simulated speed display; the activity holds no other state.
 */
package com.zz.testengine.module.ztest;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dalrevex.sdk.widget.SpeedOmeterView;
import com.zz.testengine.R;

public class TestActivity extends AppCompatActivity {

    private SpeedOmeterView speedOmeterView;

    /**
     * The persistable-state variant of onCreate only forwards to the superclass; the layout is set
     * up in the one-argument onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        speedOmeterView = (SpeedOmeterView) findViewById(com.grandway.pmt200_en.R.id.speed);
        //启动自动模拟测速
        speedOmeterView.startAutoSpeed();
    }
}
