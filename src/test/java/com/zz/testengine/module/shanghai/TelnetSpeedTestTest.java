/*
 * Runs the single-machine gigabit test end to end: the worksheet's 下一步 intent starts the test
 * activity, whose results come from the device's Telnet output cut into 16-byte pieces. One
 * activity serves four steps in order, each relying on the state the previous one left: the first
 * run's speeds, a refused PPPoE login, an interrupted run, then exit. The static helpers until and
 * dialogText are shared with the other shanghai tests. until advances the Robolectric main looper
 * in step with real time, so the app's background work and its posted callbacks both progress.
 */
package com.zz.testengine.module.shanghai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrevex.sdk.service.replys.telnet.TerminationReply;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import devicestub.DeviceStandIn;

/**
 * 单机千兆测速 from the worksheet's 下一步: board power-up, Telnet, the board's speed-test program,
 * its result by type, with the board's output arriving in pieces; 开始 again, 停止, 退出.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnetSpeedTestTest {

    @Test
    public void singleTestShowsSpeedsThenLoginFailureStopsAndPowersDown() throws Exception {
        DeviceStandIn device = TestHost.startDevice();
        // the board's output reaches the app in pieces that end mid-line
        device.setTelnetPieceBytes(16);
        TestHost.bindService();
        WorkSheetActivity sheet = Robolectric.buildActivity(WorkSheetActivity.class).setup().get();
        ((EditText) sheet.findViewById(R.id.et_name)).setText("user1");
        ((EditText) sheet.findViewById(R.id.et_pw)).setText("pw1");
        ((EditText) sheet.findViewById(R.id.et_worker_no)).setText("W01");
        ((EditText) sheet.findViewById(R.id.et_worksheet_no)).setText("P6-1");
        sheet.findViewById(R.id.commit).performClick();
        // The started intent carries the worksheet fields to the test activity built from it next.
        Intent next = shadowOf(sheet).getNextStartedActivity();
        Activity test = Robolectric.buildActivity(TelnetHighSpeedTestActivity.class, next).setup().get();

        // type 0: the line's speeds (stand-in default 1000000/100000 kbit/s) and compliance
        EditText upAvg = test.findViewById(R.id.up_avg);
        until("speeds", () -> upAvg.getText().length() > 0, 60000);
        // Each value is a fixed share of the default line rates: 940000 and 94000 are 94 percent
        // of 1000000 and 100000, and 980000 and 98000 are 98 percent.
        assertEquals("940000kbps", upAvg.getText().toString());
        assertEquals("980000kbps", text(test, R.id.max_avg));
        assertEquals("94000kbps", text(test, R.id.down_avg));
        assertEquals("98000kbps", text(test, R.id.min_avg));
        assertEquals("是", text(test, R.id.isCompliance));

        // 开始 runs it again; the platform refuses this broadband account: type 9
        device.setWrongPppoeAccount("user1", "pw1");
        tapStart(test);
        // The refusal is set on the device before 开始, so this run reports type 9 instead of
        // speeds.
        until("type 9", () -> dialogText().contains("测速平台登录接口失败。platform login failed"), 20000);
        ShadowDialog.getLatestDialog().dismiss();

        // 停止 interrupts the running program at once (it would run 6 s): no result comes
        device.setWrongPppoeAccount(null, null);
        tapStart(test);
        // Four seconds with a condition that never holds put the run into its main phase before
        // 停止, so the stop has to interrupt the program itself.
        until("", () -> false, 4000); // its setup commands take about 3 s
        // Clearing earlier replies makes the await below see only a TerminationReply that arrives
        // after the stop.
        TestHost.replies.clear();
        test.findViewById(R.id.btn_stop).performClick();
        TestHost.await(TerminationReply.class, 2500);
        // The field held 940000kbps after the first run, so an empty value shows it was cleared
        // and the stopped run wrote no result.
        assertEquals("", upAvg.getText().toString());

        // 退出 powers the board down
        test.findViewById(R.id.btn_exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("board off", () -> {
            // A refused connection on the Telnet port counts as the board being off; a successful
            // connect means it still listens, and any other error counts as not yet.
            try (Socket s = new Socket("127.0.0.1", device.getTelnetPort())) {
                return false;
            } catch (ConnectException e) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        until("finish", test::isFinishing, 5000);
    }

    /**
     * Runs the main looper, its clock kept with real time, until the condition holds; with no
     * name it just runs for the time.
     */
    static void until(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns at once
        // without running the looper.
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (!condition.getAsBoolean()) {
            // Example: with ms 1000, an empty name and a condition that never holds, about twenty
            // steps run and then the method returns; with a name, the first step past the deadline
            // fails with "no <name> within 1000 ms".
            if (last > end) {
                if (what.isEmpty()) {
                    return;
                }
                fail("no " + what + " within " + ms + " ms");
            }
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // The looper is idled for exactly the real time since the last step, so delays the app
            // posts fire about when they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** 开始 once the last answers are in; it takes no second tap within 1 s (device clock). */
    private static void tapStart(Activity test) throws InterruptedException {
        // Waits 1 s of real time for outstanding answers, then moves the looper clock a further
        // 1100 ms so the activity's 1 s guard against repeated taps has surely passed.
        until("", () -> false, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        test.findViewById(R.id.btn_start).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All text shown in the latest dialog. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog or a dismissed one the result is empty, so callers' contains checks stay
        // false instead of throwing.
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their texts are collected as well, each
            // followed by a newline, in depth-first view order.
            b.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
