/*
 * Activity base that registers a main-thread handler with ServiceEngine for the whole life of the
 * screen. Each reply becomes a handleMessage call that subclasses override.
 */
package com.zz.testengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.dalrevex.sdk.service.ServiceEngine;

/**
 * Base of the screens that take the service's replies directly: every reply ServiceEngine fans
 * out while the screen exists is passed to handleMessage on the main thread.
 */
public class MBaseActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so it binds to the main looper and runs
     * handleMessage there.
     */
    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MBaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before subclasses send their first request, so no reply is missed.
        ServiceEngine.getServiceEngine().addHandler(replyHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears replies already queued, so none reach handleMessage after destruction.
        replyHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(replyHandler);
    }

    /**
     * One reply from the service; msg.obj holds the reply object. Does nothing here.
     */
    public void handleMessage(Message msg) {
    }
}
