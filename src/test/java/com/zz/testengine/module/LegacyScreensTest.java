package com.zz.testengine.module;

import static com.zz.testengine.TestHost.open;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.servicesend.ConnectTelnetSuccessSendMsg;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.zz.testengine.TestApiActivity;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.highspeedtest.adsl.TestAdslActivity;
import com.zz.testengine.module.pppoe.PppoeDialerActivity;
import com.zz.testengine.module.upgrade.FSExplorerActivity;
import com.zz.testengine.module.upgrade.UpgradeEngineActivity;
import com.zz.testengine.module.wanpppoe.PPPOEDialerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devicestub.DeviceStandIn;
import devicestub.FileServerStandIn;

/**
 * The legacy and debug screens, started by intent as the host starts them, against the device and
 * download server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
    }

    @After
    public void tearDown() {
        TestHost.closeScreens();
        Environment.closeSocket();
        TestHost.device.stop();
    }

    /** The whole answer of the device: up to the board prompt for EXT:1, else one line. */
    private static String ask(String command) throws Exception {
        try (Socket s = new Socket("127.0.0.1", TestHost.device.getSocketPort())) {
            s.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder answer = new StringBuilder(in.readLine());
            while (command.startsWith("EXT:1,") && !answer.toString().endsWith("/ # ")) {
                answer.append('\n').append(in.readLine());
            }
            return answer.toString();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void pppoeDialerDialsSavesTheAccountAndHangsUp() throws Exception {
        TestHost.configFile("pppoedialer/config.txt").delete();
        PppoeDialerActivity dialer = open(PppoeDialerActivity.class, null);
        LinearLayout action = dialer.findViewById(R.id.actionf);
        waitFor(() -> Environment.socket != null, 5000);
        type(dialer, R.id.name, "user1");
        type(dialer, R.id.password, "pw1");
        dialer.findViewById(R.id.btnSave).performClick();
        assertEquals(1, ((Spinner) dialer.findViewById(R.id.sphistory)).getCount());
        assertEquals("user1|pw1", Files.readAllLines(TestHost.configFile("pppoedialer/config.txt")
                .toPath()).get(0));

        dialer.findViewById(R.id.connect).performClick();
        waitFor(() -> action.getChildAt(0) == dialer.findViewById(R.id.disconnect), 30000);
        assertEquals("拨号成功", ShadowToast.getTextOfLatestToast());
        assertEquals("CMD:3,INFO:0,STATUS:up", ask("CMD:3"));
        dialer.findViewById(R.id.disconnect).performClick();
        waitFor(() -> action.getChildAt(0) == dialer.findViewById(R.id.connect), 30000);
        waitFor(() -> ask("CMD:3").endsWith("STATUS:down"), 5000);

        // the WAN dialer lists the accounts saved for it
        File accounts = TestHost.configFile("wanpppoedialer/config.txt");
        accounts.getParentFile().mkdirs();
        Files.write(accounts.toPath(),
                "user2|pw2\nuser3|pw3\n".getBytes(StandardCharsets.UTF_8));
        Activity wan = open(PPPOEDialerActivity.class, null);
        assertEquals(2, ((Spinner) wan.findViewById(R.id.sphistory)).getCount());
    }

    @Test
    public void pppoeDialerWantsNameAndPasswordTheDeviceTakes() throws Exception {
        PppoeDialerActivity dialer = open(PppoeDialerActivity.class, null);
        type(dialer, R.id.name, "");
        type(dialer, R.id.password, "pw1");
        dialer.findViewById(R.id.connect).performClick();
        TestHost.idle();
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

        // an account the device refuses (691): the failure shows and 连接 stays
        TestHost.device.setWrongPppoeAccount("user9", "pw9");
        waitFor(() -> Environment.socket != null, 5000);
        type(dialer, R.id.name, "user9");
        type(dialer, R.id.password, "pw9");
        dialer.findViewById(R.id.connect).performClick();
        waitFor(() -> "authentication failed".equals(ShadowToast.getTextOfLatestToast()), 10000);
        LinearLayout action = dialer.findViewById(R.id.actionf);
        assertEquals(dialer.findViewById(R.id.connect), action.getChildAt(0));
    }

    /** Picks the spinner entry and sends it; returns the text the screen shows. */
    private static String send(TestApiActivity api, String name, String until) throws Exception {
        Spinner commands = api.findViewById(R.id.spMsg);
        for (int i = 0; i < commands.getCount(); i++) {
            if (name.equals(commands.getItemAtPosition(i))) {
                commands.setSelection(i);
            }
        }
        EditText shown = api.findViewById(R.id.etShow);
        api.findViewById(R.id.sendCmd).performClick();
        waitFor(() -> shown.getText().toString().contains(until), 10000);
        return shown.getText().toString();
    }

    @Test
    public void testApiSendsTheChosenCommandToTheDevice() throws Exception {
        TestApiActivity api = open(TestApiActivity.class, null);
        EditText shown = api.findViewById(R.id.etShow);
        waitFor(() -> shown.getText().toString().contains("已经连接到路由器"), 5000);
        assertTrue(send(api, "获取设备信息", "---------------").contains("CMD:8,INFO:0,MANUFACTUREROUI:00E0FC"));
        assertTrue(send(api, "route", "END").contains("Destination"));
        type(api, R.id.etPort, "17");
        send(api, "打开GPIO", "CMD:6,INFO:0");
        assertTrue(send(api, "ifConfig(测速板子)", "HWaddr").contains("eth0"));
    }

    @Test
    public void testApiSaysWhenTheDeviceIsUnreachable() throws Exception {
        TestHost.device.stop();
        TestApiActivity api = open(TestApiActivity.class, null);
        EditText shown = api.findViewById(R.id.etShow);
        waitFor(() -> shown.getText().toString().contains("无法连接到路由器"), 10000);
        send(api, "获取设备信息", "无法连接!");
    }

    /** Serves the list and the image, downloads it and flashes it through the file chooser. */
    private UpgradeEngineActivity flash(String name, byte[] image) throws Exception {
        File pmt200 = folder.newFolder("download", "PMT200");
        Files.write(new File(pmt200, "androidfileconfig.xml").toPath(), ("<fileinfos><fileinfo><name>" + name
                + "</name><desc>GPON image</desc><rename></rename><isCheck>1</isCheck></fileinfo></fileinfos>")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pmt200, name).toPath(), image);
        FileServerStandIn server = new FileServerStandIn(folder.getRoot());
        server.start(0);
        Const.HTTPBASE = "http://127.0.0.1:" + server.getPort();
        new File("/sdcard/ponversion", name).delete();

        UpgradeEngineActivity upgrade = open(UpgradeEngineActivity.class, null);
        ListView list = upgrade.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null, 5000);
        upgrade.findViewById(R.id.btn_download).performClick();
        waitFor(() -> new File("/sdcard/ponversion", name).length() == image.length, 5000);
        server.stop();

        upgrade.findViewById(R.id.btnUpgrade).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(upgrade).getNextStartedActivity()) != null, 5000);
        assertEquals(FSExplorerActivity.class.getName(), chooser[0].getComponent().getClassName());
        FSExplorerActivity explorer = open(FSExplorerActivity.class, chooser[0]);
        ListView files = explorer.findViewById(R.id.fs_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (name.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        return upgrade;
    }

    @Test
    public void upgradeDownloadsAndFlashesAnImage() throws Exception {
        flash("gpon_v3.img", DeviceStandIn.image("GPON-V3.0", new byte[140 * 1024]));
        waitFor(() -> "升级成功，设备正在重启！".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(ask("CMD:8").contains("SOFTWAREVERSION:GPON-V3.0"));
    }

    @Test
    public void upgradeReportsAnImageTheDeviceRejects() throws Exception {
        byte[] image = DeviceStandIn.image("GPON-V3.0", new byte[140 * 1024]);
        image[image.length - 1] ^= 1;
        flash("bad.img", image);
        waitFor(() -> "升级失败,失败类型：8".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(ask("CMD:8").contains("SOFTWAREVERSION:V1.0.0"));
    }

    @Test
    public void telnetPlaygroundSendsItsLinesToTheBoard() throws Exception {
        ask("CMD:6,PORT:17");
        TestAdslActivity adsl = open(TestAdslActivity.class, null);
        adsl.findViewById(R.id.connect).performClick();
        TestHost.await(ConnectTelnetSuccessSendMsg.class, 10000);
        adsl.findViewById(R.id.connectPppoe).performClick();
        waitFor(() -> ask("EXT:1,cat /etc/eth0.pppoe").contains("test"), 10000);
    }
}
