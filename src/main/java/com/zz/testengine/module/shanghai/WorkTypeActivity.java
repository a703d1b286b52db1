/*
 * An activity that clears the inherited isAdd flag before super.onCreate runs, then shows the
 * worksheet layout.
 */
package com.zz.testengine.module.shanghai;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;

public class WorkTypeActivity  extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        isAdd = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worksheet1);
    }
}
