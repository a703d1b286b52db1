/*
 * A Handler on the main looper, created once on first use, so anything posted to it runs on the UI
 * thread whichever thread posts it; both toast methods reach Toast that way.
 */
package com.dalrevex.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Toasts from any thread; also the main-thread handler that screens post delayed work to.
 */
public class ToastUtil extends Handler {
    private static ToastUtil toastUtil;

    private ToastUtil() {
        // Binding to the main looper rather than the caller's is what lets threads without a
        // looper show toasts.
        super(Looper.getMainLooper());
    }

    public static synchronized ToastUtil getInstance() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void toastShowS(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void toastShowL(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private void show(final String text, final int duration) {
        post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding on to a screen that may
                // close before it runs.
                Toast.makeText(Utils.getApp(), text, duration).show();
            }
        });
    }
}
