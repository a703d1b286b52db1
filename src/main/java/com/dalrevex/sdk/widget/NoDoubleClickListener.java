/*
 * Subclasses get onNoDoubleClick at most once per second; the timestamp belongs to the listener
 * instance, so views sharing one instance share the limit.
 */
package com.dalrevex.sdk.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming within MIN_CLICK_DELAY_TIME of the last one passed
 * on, so a double tap starts the action only once.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // elapsedRealtime is unaffected by wall clock changes.
        long now = SystemClock.elapsedRealtime();
        // The gap is measured from the last click passed on, not the last one made: clicks at
        // 5000, 5600 and 6100 ms pass, drop and pass.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
