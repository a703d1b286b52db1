/*
 * Runs NewSpeedIptvTestActivity through one whole session against the device: wait for start-up,
 * start, check two polls of counters, open the extra info, stop, then quit through the
 * confirmation dialog. The activity is built with its own controller rather than TestHost.open, so
 * tearDown pauses, stops and destroys it unless quitting already destroyed it. Every wait passes
 * STEP so that the looper's clock moves along with the real time the device needs.
 */
package com.zz.testengine.module.iptvtest;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * IPTV测试 (main grid): the screen switches the device to mode 4; 开始 starts the device's IPTV
 * probe on the channel it receives, whose measurements fill the header, the tabs and 更多信息;
 * 停止 stops it and 退出 leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSpeedIptvTestActivityTest {
    /** The looper's step for each 20 ms of real time in waitFor: its clock goes ten times real time. */
    private static final long STEP = 200;
    /**
     * Each test must assign this before tearDown reads it.
     */
    private ActivityController<NewSpeedIptvTestActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
    }

    @After
    public void tearDown() {
        if (!controller.get().isDestroyed()) {
            // Runs only if quitting did not already destroy the activity, so it is never destroyed
            // twice.
            controller.pause().stop().destroy();
        }
        TestHost.device.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startTwoPollsAndStop() throws Exception {
        controller = Robolectric.buildActivity(NewSpeedIptvTestActivity.class).setup();
        NewSpeedIptvTestActivity activity = controller.get();
        // The progress bar hides once start-up is done; the CMD:5 query then confirms that mode 4
        // is set.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000, STEP);
        assertEquals("CMD:5,INFO:0,MODE:4", ask("CMD:5"));

        activity.findViewById(R.id.btnStart).performClick();
        TextView total = activity.findViewById(R.id.tsTotalPackage);
        // The total stays empty until the first poll arrives.
        waitFor(() -> !total.getText().toString().isEmpty(), 10000, STEP);
        long first = Long.parseLong(total.getText().toString());
        assertTrue(first > 0);
        // A changed total means the second poll has been added.
        waitFor(() -> !total.getText().toString().equals(String.valueOf(first)), 10000, STEP);
        long second = Long.parseLong(total.getText().toString());
        // the totals are the sums of the polls
        assertEquals(second, first + Long.parseLong(text(activity, R.id.tsPackage)));
        // The IP total must be exactly seven times the TS total: for example, second = 1000 must
        // read 7000.
        assertEquals(String.valueOf(second * 7), text(activity, R.id.ipTotalPackage));
        assertEquals("0", text(activity, R.id.tsLost));
        assertTrue(text(activity, R.id.tsDelay).matches("\\d+"));

        // The network_config tab is selected before the more-info dialog opens; packetFormat is
        // then awaited together with the dialog's sourceIP.
        activity.findViewById(R.id.network_config).performClick();
        TestHost.idle();
        activity.findViewById(R.id.btnMoreInfo).performClick();
        View more = ShadowDialog.getLatestDialog().findViewById(R.id.sourceIP);
        waitFor(() -> !text(activity, R.id.packetFormat).isEmpty()
                && !((TextView) more).getText().toString().isEmpty(), 10000, STEP);
        assertEquals("RTP", text(activity, R.id.packetFormat));
        // The stream's source is the local device, 127.0.0.1.
        assertEquals("127.0.0.1", ((TextView) more).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.btnStop).performClick();
        // The device's IPTV port returns to 0 once the probe stops.
        waitFor(() -> TestHost.device.getIptvPort() == 0, 10000, STEP);

        // Quit stays unclickable until the stop has finished.
        waitFor(() -> activity.findViewById(R.id.btnQuit).isClickable(), 10000, STEP);
        activity.findViewById(R.id.btnQuit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing, 10000, STEP);
    }
}
