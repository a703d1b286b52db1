package com.zz.testengine.module.highspeedtest;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.highspeedpppoe.HighspeedPppoeDialerActivity;
import com.zz.testengine.module.highspeedtest.o.HighFtpSpeedTestActivity;
import com.zz.testengine.module.highspeedtest.o.HighHttpSpeedTestActivity;
import com.zz.testengine.module.highspeedtest.o.HighSpeedIfconfigTestActivity;
import com.zz.testengine.module.highspeedtest.o.IpSetTestActivity;
import com.zz.testengine.module.highspeedtest.test.SpeedTestActivity;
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

import devicestub.FileServerStandIn;
import devicestub.FtpServerStandIn;

/**
 * The high-speed board's screens: the grid brings the board up; its tools run HTTP and FTP
 * downloads, set and show the board's NIC and dial PPPoE on it, all through EXT:1 board commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class HighSpeedTestActivityTest {
    private FileServerStandIn http;
    private FtpServerStandIn ftp;
    private File rootDir;

    @Before
    public void setUp() throws Exception {
        // no saved FTP servers or PPPoE accounts
        TestHost.configFile("highspeed/ftpconfig.txt").delete();
        TestHost.configFile("highspeedpppoedialer/config.txt").delete();
        TestHost.connectDevice();
        rootDir = Files.createTempDirectory("speed").toFile();
        Files.write(new File(rootDir, "1MB.bin").toPath(), new byte[1 << 20]);
        http = new FileServerStandIn(rootDir);
        http.start(0);
        ftp = new FtpServerStandIn(rootDir, "uftp", "pw#1");
        ftp.start(0);
    }

    @After
    public void tearDown() {
        TestHost.closeScreens();
        http.stop();
        ftp.stop();
        TestHost.device.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return TestHost.open(type, new Intent());
    }

    /** The board has power and an address, as after the grid started it and its NIC was set. */
    private static void boardUp() throws Exception {
        ask("CMD:6,PORT:17");
        ask("EXT:1,udhcpc -i eth0");
    }

    private static String toast() {
        TestHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void gridStartsTheBoardAndOpensItsTools() throws Exception {
        HighSpeedTestActivity grid = open(HighSpeedTestActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing(), 60000);
        assertEquals("CMD:5,INFO:0,MODE:4", ask("CMD:5"));
        Class<?>[] tools = {HighHttpSpeedTestActivity.class, HighFtpSpeedTestActivity.class,
                HighspeedPppoeDialerActivity.class, IpSetTestActivity.class, HighSpeedIfconfigTestActivity.class};
        GridView g = grid.findViewById(R.id.gridview);
        for (int i = 0; i < tools.length; i++) {
            g.performItemClick(null, i, i);
            assertEquals(tools[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void httpTestDownloadsOnTheBoard() throws Exception {
        boardUp();
        HighHttpSpeedTestActivity t = open(HighHttpSpeedTestActivity.class);
        type(t, R.id.ipaddress, "");
        t.findViewById(R.id.start).performClick();
        assertEquals("地址输入栏为空！", toast());

        type(t, R.id.ipaddress, "127.0.0.1:" + http.getPort() + "/1MB.bin");
        t.findViewById(R.id.start).performClick();
        waitFor(() -> text(t, R.id.etData).contains("test end"), 20000);
        assertTrue(text(t, R.id.etData), text(t, R.id.etData).contains("total: 1048576 bytes"));
    }

    @Test
    public void ftpTestDownloadsOnTheBoard() throws Exception {
        boardUp();
        HighFtpSpeedTestActivity t = open(HighFtpSpeedTestActivity.class);
        t.findViewById(R.id.btnStart).performClick();
        assertEquals("请输入信息!", toast());

        type(t, R.id.etFtpAddress, "127.0.0.1");
        type(t, R.id.etFtpPort, String.valueOf(ftp.getPort()));
        type(t, R.id.etUserName, "uftp");
        type(t, R.id.etPassword, "pw#1");
        type(t, R.id.etFile, "1MB.bin");
        type(t, R.id.etBufferSize, "64");
        t.findViewById(R.id.btnSaveFtp).performClick();
        t.findViewById(R.id.btnStart).performClick();
        waitFor(() -> text(t, R.id.etData).contains("test end"), 20000);
        assertTrue(text(t, R.id.etData), text(t, R.id.etData).contains("total: 1048576 bytes"));

        // the saved server is offered on the next visit; the closed screen takes no more results
        String shown = text(t, R.id.etData);
        TestHost.close(t);
        HighFtpSpeedTestActivity again = open(HighFtpSpeedTestActivity.class);
        assertEquals(1, ((Spinner) again.findViewById(R.id.sphistory)).getCount());
        assertEquals(String.valueOf(ftp.getPort()), text(again, R.id.etFtpPort));
        again.findViewById(R.id.btnStart).performClick();
        waitFor(() -> text(again, R.id.etData).contains("test end"), 20000);
        assertEquals(shown, text(t, R.id.etData));
    }

    @Test
    public void nicIsSetAndShown() throws Exception {
        ask("CMD:6,PORT:17");
        IpSetTestActivity set = open(IpSetTestActivity.class);
        ((Spinner) set.findViewById(R.id.spIpType)).setSelection(1);
        TestHost.idle();
        type(set, R.id.etIpaddress, "10.0.0.300");
        type(set, R.id.etMask, "255.255.255.0");
        type(set, R.id.etRoute, "10.0.0.1");
        set.findViewById(R.id.btnIpSet).performClick();
        assertEquals("IP地址格式不对！", toast());

        type(set, R.id.etIpaddress, "10.0.0.5");
        set.findViewById(R.id.btnIpSet).performClick();
        HighSpeedIfconfigTestActivity status = open(HighSpeedIfconfigTestActivity.class);
        waitFor(() -> {
            status.findViewById(R.id.start).performClick();
            Thread.sleep(500);
            TestHost.idle();
            return text(status, R.id.etData).contains("inet addr:10.0.0.5");
        }, 15000);
    }

    @Test
    public void pppoeDialsOnTheBoardAndHangsUp() throws Exception {
        boardUp();
        HighspeedPppoeDialerActivity d = open(HighspeedPppoeDialerActivity.class);
        d.findViewById(R.id.connect).performClick();
        assertEquals(d.getString(R.string.input), toast());

        type(d, R.id.etusername, "user1");
        type(d, R.id.etpassword, "pw1");
        d.findViewById(R.id.connect).performClick();
        EditText data = d.findViewById(R.id.etData);
        waitFor(() -> data.getText().toString().contains("PPPoE拨号成功！"), 20000);
        assertTrue(data.getText().toString().contains("local  IP address 100.64.0.2"));

        d.findViewById(R.id.disconnect).performClick();
        waitFor(() -> "PPPoe已断开连接！".equals(toast()), 10000);
    }

    @Test
    public void platformSpeedTestReportsTheRatedResult() throws Exception {
        boardUp();
        Files.write(new File(rootDir, "4MB.bin").toPath(), new byte[4 << 20]);
        TestHost.device.setPlatformNode("http://127.0.0.1:" + http.getPort() + "/4MB.bin");
        TestHost.device.setLineKbps(8000, 1000);
        SpeedTestActivity t = open(SpeedTestActivity.class);
        t.findViewById(R.id.btn_speedtest_StartTest).performClick();
        waitFor(() -> text(t, R.id.avg_down_rate).endsWith(" kb/s"), 40000);
        // the board's two threads share the 8 Mbit/s line
        long avg = Long.parseLong(text(t, R.id.avg_down_rate).replace(" kb/s", ""));
        assertTrue(String.valueOf(avg), avg > 0 && avg <= 8400);
        assertEquals("8M", text(t, R.id.bandwidth));
        assertEquals("当前速度约为50Mbps", text(t, R.id.speed));
    }

    @Test
    public void platformSpeedTestWithoutNetworkSaysSo() throws Exception {
        ask("CMD:6,PORT:17");
        SpeedTestActivity t = open(SpeedTestActivity.class);
        t.findViewById(R.id.btn_speedtest_StartTest).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "无法连接服务器，请重新测试！".equals(shadowOf(progress).getMessage().toString()), 15000);
    }
}
