package com.zz.testengine.module.iptv;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.open;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.netty.NettyClientManager;
import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.adsltest.InputDialogView;
import com.zz.testengine.module.iptvtest.IptvTestActivity;
import com.zz.testengine.module.iptvtest.NormalSpeedIptvTestActivity;
import com.zz.testengine.RealSleepClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The older IPTV screens: the IPTV entry powers the module and opens the IPTV test, which reads
 * the native library's analysis; the normal-speed test polls the device and keeps a history file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class IptvTestConfigActivityTest {
    private static final String HISTORY = "/sdcard/zznew/config/iptvtest/history.txt";

    @Before
    public void setUp() throws Exception {
        TestHost.connectDevice();
    }

    @After
    public void tearDown() {
        TestHost.closeScreens();
        TestHost.device.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        TestHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean deviceSaid(String answer) {
        for (Object r : TestHost.replies) {
            if (r instanceof StringReply && ((StringReply) r).getData().contains(answer)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the IPTV entry and its IPTV测试, as a tap on the grid's picture does. */
    private IptvTestActivity openIptvTest(IptvTestConfigActivity config) {
        GridView grid = config.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item).performClick();
        Intent started = shadowOf(config).getNextStartedActivity();
        assertEquals(IptvTestActivity.class.getName(), started.getComponent().getClassName());
        return open(IptvTestActivity.class, started);
    }

    @Test
    public void entryPowersTheModuleAndLeavesPoweringItOff() throws Exception {
        IptvTestConfigActivity config = open(IptvTestConfigActivity.class, new Intent());
        waitFor(() -> deviceSaid("EXT:7,INFO:0"), 5000);
        waitFor(() -> "iptv模块连接成功!".equals(toast()), 40000);
        openIptvTest(config);

        config.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> deviceSaid("EXT:8,INFO:0") && config.isFinishing(), 5000);
        assertFalse(ShadowToast.showedToast("iptv模块无法连接!"));
    }

    @Test
    public void entryTellsWhenTheDeviceCannotBeReached() throws Exception {
        TestHost.device.stop();
        waitFor(() -> !NettyClientManager.getInstance().isActive(), 5000);
        open(IptvTestConfigActivity.class, new Intent());
        waitFor(() -> ShadowToast.showedToast("iptv模块无法连接!"), 40000);
        assertFalse(ShadowToast.showedToast("iptv模块连接成功!"));
    }

    /**
     * Builds the library's stand-in (stubs/native/iptvtest.c) with the machine's gcc for this JVM
     * into target/native, which must be on java.library.path (the tests' JVM settings).
     */
    private static void buildLibrary() throws Exception {
        File dir = new File("target/native").getAbsoluteFile();
        assumeTrue("target/native is not on java.library.path",
                System.getProperty("java.library.path").contains(dir.getPath()));
        dir.mkdirs();
        String jdk = System.getProperty("java.home");
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include",
                "-I" + jdk + "/include/linux", "-o", new File(dir, "libiptvtest.so").getPath(),
                "stubs/native/iptvtest.c").inheritIO().start();
        assertEquals(0, gcc.waitFor());
    }

    @Test
    public void iptvTestShowsTheLibrarysAnalysis() throws Exception {
        buildLibrary();
        IptvTestActivity t = open(IptvTestActivity.class, new Intent());
        t.findViewById(R.id.btnStart).performClick();
        assertEquals("正在计算中...", text(t, R.id.comment));
        waitFor(() -> Long.parseLong(text(t, R.id.tsTotalPackage)) > 0, 10000);
        // the channel's 4 Mbit/s in whole TS packets, no loss, a good picture
        long bps = Long.parseLong(text(t, R.id.tsBandwidth));
        assertTrue(String.valueOf(bps), bps > 3800000 && bps < 4200000);
        assertEquals("0", text(t, R.id.tsTotalLost));
        assertEquals("好", text(t, R.id.qualityInfo));
        t.findViewById(R.id.btnStart).performClick();
        assertEquals("测试还没完全结束！请稍等。。", toast());
        t.findViewById(R.id.btnStop).performClick();
    }

    @Test
    public void normalSpeedTestPollsTheDeviceAndKeepsHistory() throws Exception {
        new File(HISTORY).delete();
        NormalSpeedIptvTestActivity t = open(NormalSpeedIptvTestActivity.class, new Intent());
        waitFor(() -> ask("CMD:5").contains("MODE:4"), 10000);
        t.findViewById(R.id.btnStart).performClick();
        waitFor(() -> Long.parseLong(text(t, R.id.tsTotalPackage)) > 0, 15000);
        assertEquals("0", text(t, R.id.tsTotalLost));
        t.findViewById(R.id.btnStart).performClick();
        assertEquals("测试还没完全结束！请稍等。。", toast());
        t.findViewById(R.id.btnStop).performClick();
        waitFor(() -> TestHost.device.getIptvPort() == 0, 5000);

        // 保存 with a description, then 历史记录 lists it
        shadowOf(t).clickMenuItem(4);
        InputDialogView input = (InputDialogView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) input.getChildAt(0)).setText("channel 1");
        ((ViewGroup) input.getChildAt(1)).getChildAt(0).performClick();
        List<String> saved = Files.readAllLines(new File(HISTORY).toPath());
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("|channel 1|"));
        shadowOf(t).clickMenuItem(5);
        TestHost.idle();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("channel 1"));
    }
}
