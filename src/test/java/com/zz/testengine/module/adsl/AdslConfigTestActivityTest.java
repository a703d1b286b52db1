package com.zz.testengine.module.adsl;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.open;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.ViewAnimator;
import android.widget.TextView;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.adsltest.AdslEnvironment;
import com.zz.testengine.module.adsltest.ComcADSLActivity;
import com.zz.testengine.module.adsltest.ComcCharts;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.speedtest.SpeedTestActivity;
import com.zz.testengine.module.wanpppoe.WanPppoeDialerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ADSL entry switches the device to mode 3, once; its ADSL test reads the modem's line over
 * telnet, and replays a saved record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleepClock.class, AdslConfigTestActivityTest.NoSandbox.class})
public class AdslConfigTestActivityTest {

    /** The tabs' LocalActivityManager launches through ActivityThread, which asks this in vain here. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.connectDevice();
        Const.MODEMADDRESS = "127.0.0.1";
        Const.MODEMPORT = TestHost.device.getModemPort();
    }

    @After
    public void tearDown() {
        TestHost.closeScreens();
        AdslEnvironment.programExited = true;
        TestHost.device.stop();
    }

    private ComcADSLActivity openAdslTest() throws Exception {
        AdslConfigTestActivity config = open(AdslConfigTestActivity.class, null);
        waitFor(() -> ask("CMD:5").contains("MODE:3"), 30000);
        // the modem's start-up countdown shows over the screen
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.msg) != null));
        GridView grid = config.findViewById(R.id.adslgridview);
        Class<?>[] screens = {LanTestActivity.class, WanPppoeDialerActivity.class, SpeedTestActivity.class,
                ComcADSLActivity.class};
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, (i + 1) % 4, 0);
            assertEquals(screens[i].getName(), shadowOf(config).peekNextStartedActivity().getComponent().getClassName());
        }
        return open(ComcADSLActivity.class, shadowOf(config).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's TabHost keeps the tabs without content: starts each tab's activity in the
     * screen's activity group, as the framework's TabHost does, then selects each tab.
     */
    private static void showTabs(ComcADSLActivity adsl) {
        ViewAnimator container = adsl.findViewById(R.id.ViewContainer);
        TabHost tabs = (TabHost) container.getChildAt(1);
        String[] tags = {"rtdate", "curves", "bitChart", "summary"};
        for (String tag : tags) {
            Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
            AdslEnvironment.activityGroup.startActivity(tag, content);
        }
        for (int i = tags.length - 1; i >= 0; i--) {
            tabs.setCurrentTab(i);
        }
        TestHost.idle();
    }

    /** Draws a chart page as the screen shows it (its charts are built at the first draw). */
    private static void draw(View page) {
        page.layout(0, 0, 800, 800);
        page.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void adslTestShowsTheModemsLine() throws Exception {
        ComcADSLActivity adsl = openAdslTest();
        // the mode switch has ended: a later WAN list (as PPPoE拨号's 连接 asks) starts no new one
        TestHost.await(NewAddWanConfigInfoReply.class, 15000);
        Path onuWans = TestHost.configFile("devicemode/1.txt").toPath();
        String saved = new String(Files.readAllBytes(onuWans), StandardCharsets.UTF_8);
        TestHost.replies.clear();
        ServiceEngine.getServiceEngine().sendDataToService(new GetWanConfigInfoSignal());
        TestHost.await(GetWanConfigInfoReply.class, 10000);
        assertEquals(saved, new String(Files.readAllBytes(onuWans), StandardCharsets.UTF_8));
        showTabs(adsl);
        waitFor(() -> AdslEnvironment.rtDataView != null && "20.0".equals(text(AdslEnvironment.rtDataView, R.id.localAttn)), 30000);
        Activity rt = AdslEnvironment.rtDataView;
        assertEquals("10.4", text(rt, R.id.remoteAttn));
        assertEquals("12.5", text(rt, R.id.localSnr));
        assertEquals("20480", text(rt, R.id.downSpeed));
        assertEquals("1220", text(rt, R.id.maxUpSpeed));
        assertEquals("ADSL2+", text(rt, R.id.standard));
        assertEquals("快速", text(rt, R.id.tvFast));
        waitFor(() -> AdslEnvironment.pLineListener.getToneData().size() == 512, 15000);
        assertEquals(15, (int) AdslEnvironment.pLineListener.getToneData().get(33));
        draw(AdslEnvironment.curveShowView);
        waitFor(() -> ComcCharts.chartDSLAttn.getSampleCount() > 0 && ComcCharts.chartToneBits2.getSampleCount() == 112, 15000);
        draw(AdslEnvironment.curveShowView);
        draw(AdslEnvironment.bitsShowView);
        assertEquals("20480", text(AdslEnvironment.summaryView, R.id.downSpeedAvg));
        assertEquals("20.0", text(AdslEnvironment.summaryView, R.id.localAttnMax));
        assertEquals("联机", text(adsl, R.id.status2));

        // 保存, then 历史记录 → the record: it replays in place of the running line test
        shadowOf(adsl).clickMenuItem(R.id.mi_save);
        TestHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        shadowOf(adsl).clickMenuItem(R.id.mi_his);
        TestHost.idle();
        TestHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        waitFor(() -> "历史数据回放。".equals(text(adsl, R.id.mainStatus)), 5000);
        adsl.findViewById(R.id.btnClose).performClick();
        TestHost.idle();
        assertTrue(adsl.isFinishing());
    }

    @Test
    public void eqTestLogsInToTheModemAndReportsShowtime() throws Exception {
        ask("EXT:4");
        List<Integer> shown = new CopyOnWriteArrayList<>();
        AdslConst.showHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                shown.add(msg.what);
            }
        };
        AdslEnvironment.programExited = false;
        CmdTelnetEqTest eq = new CmdTelnetEqTest();
        eq.start();
        try {
            waitFor(() -> shown.contains(AdslConst.ADSL_INIT_SUCCESS), 20000);
        } finally {
            eq.stop();
            AdslConst.showHandler = null;
        }
    }

    @Test
    public void wrongModemLoginStopsAfterThreeTries() throws Exception {
        TestHost.device.setModemAccount("admin", "secret");
        ComcADSLActivity adsl = openAdslTest();
        TextView status = AdslEnvironment.statusView.findViewById(R.id.statusLabel);
        // the text and the buttons come in two posted steps
        waitFor(() -> "设备连接失败！程序停止".equals(status.getText().toString())
                && adsl.findViewById(R.id.btnContainer).getVisibility() == View.VISIBLE, 40000);
        assertEquals(3, AdslEnvironment.loginErrorNum);
        assertEquals(View.VISIBLE, adsl.findViewById(R.id.btnContainer).getVisibility());
        assertFalse(AdslEnvironment.EqTesting);
    }
}
