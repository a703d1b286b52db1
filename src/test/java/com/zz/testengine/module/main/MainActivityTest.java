/*
 * Checks MainActivity's grid, the row showing the saved multi-machine address, and the update
 * check at start-up. setUp serves a temporary folder over HTTP with a download/PMT200 directory,
 * points Const.HTTPBASE at it and grants storage and location permissions, so each start() runs
 * the update check against the version.xml written by serveVersion. The update tests poll with the
 * looper idled every 20 ms, because the check runs on its own thread and posts its dialog and
 * toasts back.
 */
package com.zz.testengine.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.capturepackage.CapturePackageActivity;
import com.zz.testengine.module.iptvtest.NewSpeedIptvTestActivity;
import com.zz.testengine.module.onu.OnuConfigTestActivity;
import com.zz.testengine.module.shanghai.WorkSheet2Activity;
import com.zz.testengine.module.shanghai.WorkSheetActivity;
import com.zz.testengine.module.upgrade.NewUpgradeEngineActivity;
import com.zz.testengine.module.wan.WanConfigTestActivity;
import com.zz.testengine.onu.OnuTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devicestub.FileServerStandIn;

/** The start screen: its grid, the last multi-machine address, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServerStandIn server;
    private File pmt200;

    @Before
    public void setUp() throws Exception {
        // newFolder with two names creates download/PMT200 under the root, the directory the
        // version file and the APK are served from.
        pmt200 = folder.newFolder("download", "PMT200");
        server = new FileServerStandIn(folder.getRoot());
        server.start(0);
        Const.HTTPBASE = "http://127.0.0.1:" + server.getPort();
        // Granted before any start() so the activity finds these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestHost.bindService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void gridListsTheEightTestsAndEachStartsItsActivity() {
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridview);
        String[] labels = {"ONU测试", "WAN测试", "高速测速", "单机千兆测速", "多机测速设置", "PON切换", "IPTV测试", "抓包"};
        Class<?>[] screens = {OnuConfigTestActivity.class, WanConfigTestActivity.class, OnuTestActivity.class,
                WorkSheetActivity.class, WorkSheet2Activity.class, NewUpgradeEngineActivity.class,
                NewSpeedIptvTestActivity.class, CapturePackageActivity.class};
        // Exactly eight cells are laid out; labels and screens are indexed by the same position.
        assertEquals(8, grid.getChildCount());
        for (int i = 0; i < 8; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.tv_item)).getText().toString());
            // Each click's intent is taken off the queue at once, so the next
            // getNextStartedActivity returns the next cell's intent.
            grid.performItemClick(cell, i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void lastMultiMachineAddressShowsOnlyWhenSaved() {
        // With no saved HxboxServer value, the row stays hidden.
        MainActivity none = start();
        assertEquals(View.GONE, none.findViewById(R.id.ll_mutli).getVisibility());

        PreferenceManager.getInstance().setValue("HxboxServer", "127.0.0.1:8080 ");
        MainActivity saved = start();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.ll_mutli).getVisibility());
        assertEquals("上次多机服务地址：127.0.0.1:8080 ",
                ((TextView) saved.findViewById(R.id.tv_mutli_result)).getText().toString());
        saved.findViewById(R.id.bt_go_mutli).performClick();
        Intent browser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8080", browser.getDataString());
    }

    private void serveVersion(String code) throws Exception {
        // Writes a one-entry version.xml with the given code and update type 1, which the app's
        // update check compares against.
        Files.write(new File(pmt200, "version.xml").toPath(),
                ("<versions><version><code>" + code + "</code><updatetype>1</updatetype></version></versions>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the update check's thread; returns the dialog it opened, or null. */
    private static Dialog awaitDialog(long ms) throws InterruptedException {
        // Polling stops at the first dialog or after ms milliseconds; null is the result
        // sameVersionStartsNoDownload expects.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Idling before each look lets a dialog posted by the check's thread be shown.
            TestHost.idle();
            if (ShadowDialog.getLatestDialog() != null) {
                return ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndRefusedUnlessSignedLikeTheApp() throws Exception {
        // 1.0.4 is above 1.0.3, which sameVersionStartsNoDownload serves as the app's own version.
        serveVersion("1.0.4");
        // 4096 zero bytes: the download completes but is not a signed APK, so the app refuses it.
        Files.write(new File(pmt200, "TestEngine.apk").toPath(), new byte[4096]);
        // the app saves the download here
        new File("/sdcard").mkdirs();
        start();
        Dialog dialog = awaitDialog(5000);
        assertTrue(dialog.isShowing());
        TextView progress = dialog.findViewById(R.id.tvProgress);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the failure toast; the progress reads 100% because the whole file
        // arrived before it was refused.
        while (!"下载更新文件失败!".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            TestHost.idle();
            Thread.sleep(20);
        }
        assertEquals("正在下载 :100%", progress.getText().toString());
        assertEquals("下载更新文件失败!", ShadowToast.getTextOfLatestToast());
        // The refused file must not be left behind in /sdcard.
        assertFalse(new File("/sdcard/TestEngine.apk").exists());
    }

    @Test
    public void sameVersionStartsNoDownload() throws Exception {
        serveVersion("1.0.3");
        start();
        // 1.5 s without any dialog counts as no update being offered.
        assertNull(awaitDialog(1500));
    }
}
