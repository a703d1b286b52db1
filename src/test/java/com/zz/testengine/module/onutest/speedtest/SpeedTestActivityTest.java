package com.zz.testengine.module.onutest.speedtest;

import static com.zz.testengine.TestHost.open;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.RealSleepClock;
import com.zz.testengine.module.onutest.speedtest.o.FtpSpeedTestActivity;
import com.zz.testengine.module.onutest.speedtest.o.HttpSpeedTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import devicestub.FileServerStandIn;
import devicestub.FtpServerStandIn;

/** 普通测速: the grid opens the HTTP and FTP tests, which the device runs (CMD:35/37/36, CMD:32/34/33). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SpeedTestActivityTest {
    private FileServerStandIn http;
    private FtpServerStandIn ftp;

    @Before
    public void setUp() throws Exception {
        TestHost.configFile("speed/ftpconfig.txt").delete();
        TestHost.connectDevice();
        File root = Files.createTempDirectory("speed").toFile();
        Files.write(new File(root, "2MB.bin").toPath(), new byte[2 << 20]);
        http = new FileServerStandIn(root);
        http.start(0);
        ftp = new FtpServerStandIn(root, "uftp", "pw#1");
        ftp.start(0);
    }

    @After
    public void tearDown() {
        TestHost.closeScreens();
        http.stop();
        ftp.stop();
        TestHost.device.stop();
    }

    /** Opens 普通测速 and the grid entry at position. */
    private <T extends Activity> T fromGrid(int position, Class<T> type) {
        SpeedTestActivity grid = open(SpeedTestActivity.class, new Intent());
        ((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, position, position);
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        TestHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void httpTestRunsOnTheDevice() throws Exception {
        HttpSpeedTestActivity t = fromGrid(0, HttpSpeedTestActivity.class);
        type(t, R.id.ipaddress, "");
        t.findViewById(R.id.start).performClick();
        assertEquals("地址输入栏为空！", toast());

        type(t, R.id.ipaddress, "127.0.0.1:" + http.getPort() + "/2MB.bin");
        t.findViewById(R.id.start).performClick();
        waitFor(() -> text(t, R.id.etData).contains("测速完成,平均速度="), 20000);

        t.findViewById(R.id.stop).performClick();
        waitFor(() -> text(t, R.id.etData).contains("人工停止测速！"), 10000);
    }

    @Test
    public void ftpTestRunsOnTheDevice() throws Exception {
        FtpSpeedTestActivity t = fromGrid(1, FtpSpeedTestActivity.class);
        t.findViewById(R.id.btnStart).performClick();
        assertEquals("请输入信息!", toast());

        type(t, R.id.etFtpAddress, "127.0.0.1");
        type(t, R.id.etFtpPort, String.valueOf(ftp.getPort()));
        type(t, R.id.etUserName, "uftp");
        type(t, R.id.etPassword, "pw#1");
        type(t, R.id.etFile, "2MB.bin");
        type(t, R.id.etBufferSize, "64");
        t.findViewById(R.id.btnStart).performClick();
        waitFor(() -> text(t, R.id.etData).contains("测速完成,平均速度="), 20000);

        // a wrong password: the device reports the failed download
        t.findViewById(R.id.btnStop).performClick();
        type(t, R.id.etPassword, "wrong");
        t.findViewById(R.id.btnStart).performClick();
        waitFor(() -> text(t, R.id.etData).contains("测速失败："), 20000);
    }
}
