package com.zz.testengine.module.capturepackage;

import static com.zz.testengine.TestHost.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * 抓包 (main grid): an optional file name, then the start button sets the device time, checks the
 * USB stick, switches to mode 4 and starts the capture; a second click stops and saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturePackageActivityTest {
    /**
     * Kept so tearDown can end the activity's lifecycle before the device stops.
     */
    private ActivityController<CapturePackageActivity> controller;
    private CapturePackageActivity activity;
    private Button start;

    @Before
    public void setUp() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        controller = Robolectric.buildActivity(CapturePackageActivity.class).setup();
        activity = controller.get();
        start = activity.findViewById(R.id.btn_capturePackage_start);
        TestHost.await(ConnectSuccessSendMsg.class, 5000);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestHost.device.stop();
    }

    /** Runs the main looper ten times faster than real time until the start button shows text. */
    private void waitForButton(String text) throws Exception {
        TestHost.waitFor(() -> text.equals(start.getText().toString()), 10000, 200);
    }

    /** Types a name into the 输入文件名 dialog and confirms it; returns the dialog. */
    private AlertDialog enterName(String name) {
        activity.findViewById(R.id.btn_capturePackage_inputFileName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name dialog reuses the power_edit field id.
        EditText field = dialog.findViewById(R.id.power_edit);
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the name check and any toast have happened when this returns.
        TestHost.idle();
        return dialog;
    }

    /** Starts a capture, stops it and returns the files on the device's USB stick. */
    private Map<String, String> captureAndSave() throws Exception {
        start.performClick();
        waitForButton("正在抓包，点击停止抓包");
        // While the capture runs, the device is in mode 4.
        assertEquals("CMD:5,INFO:0,MODE:4", ask("CMD:5"));
        start.performClick();
        waitForButton("点击开始抓包");
        assertEquals("抓包文件保存完毕", ShadowToast.getTextOfLatestToast());
        // The map goes from file name to the time stamp stored with each file.
        return TestHost.device.getUsbFiles();
    }

    @Test
    public void namedCaptureSetsTheTimeSwitchesToMode4AndIsSavedOnTheStick() throws Exception {
        AlertDialog dialog = enterName("ONU01");
        assertFalse(dialog.isShowing());
        Map<String, String> files = captureAndSave();
        assertEquals(1, files.size());
        // the name gets a counter that starts at 2
        String stamp = files.get("ONU012.pcap");
        // The stored stamp has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(stamp, stamp.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void nameWithAnIllegalCharacterIsRefusedAndTheCaptureIsNamedByTheTime() throws Exception {
        AlertDialog dialog = enterName("ONU/01");
        // A name with a slash is refused: a toast shows, the dialog stays open with its field
        // cleared, and it is then cancelled.
        assertEquals("包含非法字符！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.power_edit)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Map<String, String> files = captureAndSave();
        assertEquals(1, files.size());
        // Without a name, the file is named by fourteen digits and .pcap.
        assertTrue(files.toString(), files.keySet().iterator().next().matches("\\d{14}\\.pcap"));
    }

    @Test
    public void withoutAUsbStickTheCaptureWaitsForARetry() throws Exception {
        TestHost.device.setUsbPresent(false);
        start.performClick();
        waitForButton("没有检测到U盘，点击重新检测U盘");
        // Without a stick the device stays in mode 1, and the button offers a retry that goes
        // straight to capturing once the stick is present.
        assertEquals("CMD:5,INFO:0,MODE:1", ask("CMD:5"));

        TestHost.device.setUsbPresent(true);
        start.performClick();
        waitForButton("正在抓包，点击停止抓包");
    }
}
