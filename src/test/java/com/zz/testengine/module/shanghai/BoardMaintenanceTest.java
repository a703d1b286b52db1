/*
 * Drives the worksheet activity's menu against a device whose HTTP upstream is a local file server
 * serving a prepared folder tree. The three menu items run in order on one activity. The version
 * dialog is closed before the upgrade starts. The upgraded files are checked on the board before
 * the percent dialog writes its preference.
 */
package com.zz.testengine.module.shanghai;

import static com.zz.testengine.module.shanghai.TelnetSpeedTestTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devicestub.DeviceStandIn;
import devicestub.FileServerStandIn;

/** The worksheet's menu: the board's version, the speed-test program's upgrade, the percent. */
@RunWith(RobolectricTestRunner.class)
public class BoardMaintenanceTest {
    /**
     * Root of the file server's tree; it and everything written under it are removed after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void versionUpgradeAndPercent() throws Exception {
        // the update server: the script the board fetches, and what the script fetches
        File dir = new File(folder.getRoot(), "download/PMT200/hxbox_1122");
        dir.mkdirs();
        String url = "wget http://files.example/download/PMT200/hxbox_1122/";
        // The script's wget lines name files under the same path as dir, so the board's fetches
        // land on the three files written next.
        write(new File(dir, "wget_hbox.sh"), "#!/bin/sh\n" + url + "hxbox\n" + url + "hxbox.conf\n" + url + "settings.json\n");
        write(new File(dir, "hxbox"), "\u007fELF hxbox 1122\n");
        write(new File(dir, "hxbox.conf"), "level=2\n");
        write(new File(dir, "settings.json"), "{\"port\":14567}\n");
        FileServerStandIn files = new FileServerStandIn(folder.getRoot());
        // Port 0 is passed and the real port is read back with getPort; that port becomes the
        // device's HTTP upstream on the next line.
        files.start(0);
        DeviceStandIn device = TestHost.startDevice();
        device.setHttpUpstream("127.0.0.1:" + files.getPort());
        TestHost.bindService();
        WorkSheetActivity sheet = Robolectric.buildActivity(WorkSheetActivity.class).setup().get();

        // 版本信息: the board kernel's build tag
        shadowOf(sheet).clickMenuItem(R.id.high_version);
        // The version can take up to 60 s to appear; until keeps the main looper running while it
        // waits.
        until("version", () -> TelnetSpeedTestTest.dialogText().contains("#1 SMP PREEMPT"), 60000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();

        // 升级测速引擎: the board downloads the program; mac.inc holds the XPON MAC + 160
        shadowOf(sheet).clickMenuItem(R.id.shanghai_upgreade);
        until("upgrade", () -> "升级成功".equals(ShadowToast.getTextOfLatestToast()), 90000);
        assertEquals("\u007fELF hxbox 1122\n", device.getBoardFile("/udisk/hxbox"));
        assertEquals("{\"port\":14567}\n", device.getBoardFile("/udisk/settings.json"));
        // Worked number: 0x00E0FC000001 + 160 = 0x00E0FC0000A1, and %012x pads it to twelve
        // lowercase hex digits, so the file must read 00e0fc0000a1 followed by a newline.
        assertEquals(String.format("%012x", 0x00E0FC000001L + 160) + "\n", device.getBoardFile("/udisk/mac.inc"));

        // 达标比例 is kept in the preferences
        shadowOf(sheet).clickMenuItem(R.id.percent);
        Dialog percent = ShadowDialog.getLatestDialog();
        ((EditText) percent.findViewById(R.id.percent)).setText("90");
        ((AlertDialog) percent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling finish before the preference is read back.
        TestHost.idle();
        assertEquals("90", PreferenceManager.getInstance().getValue("percent"));
        files.stop();
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
