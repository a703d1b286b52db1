package com.zz.testengine.module.wifi;

import static com.zz.testengine.TestHost.ask;
import static com.zz.testengine.TestHost.open;
import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.wifi.list.WifiActivity;
import com.zz.testengine.module.wifi.speed.HttpSpeedTestActivity;
import com.zz.testengine.module.wifi.speed.WifiHighHttpSpeedTestActivity;
import com.zz.testengine.module.wifi.speed.WifiSpeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import devicestub.FileServerStandIn;

/**
 * The device's Wi-Fi screens, started as the host starts them, against the device stand-in: the
 * menus, the network list with its connect, and the two HTTP speed tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifiTest.TenthSleep.class)
public class DeviceWifiTest {

    /** The board start-up paces itself with SystemClock.sleep (16 s): wait a tenth of it for real. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class TenthSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // Integer division, so pauses under 10 ms become no wait at all.
                Thread.sleep(ms / 10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that Thread.sleep cleared, so the caller can still
                // see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The looper's step for each 20 ms of real time in waitFor: its clock goes five times real time. */
    private static final long STEP = 100;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Serves the temporary folder's root, so a file under "files" is reachable at /files/<name>.
     */
    private FileServerStandIn server;
    /**
     * Host, port and path with no scheme, typed into the speed screens' address field as it
     * stands.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        File pmt = folder.newFolder("files");
        // 1 << 20 is 1,048,576 zero bytes, the payload every speed test downloads.
        Files.write(new File(pmt, "1MB.bin").toPath(), new byte[1 << 20]);
        server = new FileServerStandIn(folder.getRoot());
        server.start(0);
        // The port is read after start, so it is the one the server actually uses.
        url = "127.0.0.1:" + server.getPort() + "/files/1MB.bin";
        TestHost.startDevice();
        // The device is started before the bind, so the service has something to connect to.
        TestHost.bindService();
    }

    @After
    public void tearDown() {
        // Screens close before the server and device stop, so no screen is left polling a stopped
        // device.
        TestHost.closeScreens();
        server.stop();
        TestHost.device.stop();
    }

    /** The Wi-Fi menu, which connects to the device. */
    private WifiSpeedTestActivity menu() throws Exception {
        // Opened with no intent, as the host's main menu would open it.
        WifiSpeedTestActivity menu = open(WifiSpeedTestActivity.class, null);
        // Blocks for up to 10000 ms until the SDK reports the device connection; later screens
        // rely on it.
        TestHost.await(ConnectSuccessSendMsg.class, 10000);
        return menu;
    }

    /**
     * Taps a grid cell by position and returns the intent it started; getNextStartedActivity
     * consumes that intent, so each click's result can be read only once.
     */
    private static Intent click(Activity menu, int position) {
        GridView grid = menu.findViewById(R.id.gridview);
        // A null view is enough here: the screen's item handler is given only the position and id.
        grid.performItemClick(null, position, position);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menusOpenTheListAndTheSpeedTests() throws Exception {
        Activity wifi = menu();
        // Cell 0 of the Wi-Fi menu opens the network list and cell 1 the speed menu.
        assertEquals(WifiActivity.class.getName(), click(wifi, 0).getComponent().getClassName());
        Intent speed = click(wifi, 1);
        assertEquals(WifiSpeedActivity.class.getName(), speed.getComponent().getClassName());
        // The speed menu is built from the intent cell 1 produced, so its extras reach it.
        Activity speeds = open(WifiSpeedActivity.class, speed);
        // On the speed menu, cell 0 opens the board test and cell 1 the phone's own HTTP test.
        assertEquals(WifiHighHttpSpeedTestActivity.class.getName(), click(speeds, 0).getComponent().getClassName());
        assertEquals(HttpSpeedTestActivity.class.getName(), click(speeds, 1).getComponent().getClassName());
    }

    /** Opens the list, waits for the scan and taps the network. */
    private WifiActivity tap(String essid) throws Exception {
        // Opens the network list from the intent of cell 0 of a freshly connected menu.
        WifiActivity list = open(WifiActivity.class, click(menu(), 0));
        ListView networks = list.findViewById(R.id.listView);
        // Exactly two rows are awaited because every caller adds two networks first; a different
        // count makes this wait run out.
        waitFor(() -> networks.getCount() == 2, 10000, STEP);
        // Every row whose SSID matches is clicked, so a duplicate name would be tapped more than
        // once.
        for (int i = 0; i < networks.getCount(); i++) {
            // A fresh row view is built per position to read its SSID; rows without an SSID view
            // are skipped.
            if (networks.getAdapter().getView(i, null, networks).findViewById(R.id.ssid) != null
                    && essid.equals(((TextView) networks.getAdapter().getView(i, null, networks)
                    .findViewById(R.id.ssid)).getText().toString())) {
                networks.performItemClick(networks.getAdapter().getView(i, null, networks), i, i);
            }
        }
        return list;
    }

    /**
     * Takes the most recent dialog as the password prompt and only fills its R.id.pass field; the
     * caller decides which button to press.
     */
    private static AlertDialog passwordDialog(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pass)).setText(password);
        return dialog;
    }

    @Test
    public void listScansAndJoinsANetwork() throws Exception {
        // The second network makes the list reach the two rows tap() waits for.
        TestHost.device.addWifiNetwork("Office", "office123");
        TestHost.device.addWifiNetwork("Guest", null);
        WifiActivity list = tap("Office");
        TextView msg = list.findViewById(R.id.showMsg);
        // Before any join, the status line shows that no network is connected.
        assertTrue(msg.getText().toString().contains("当前没有连接WiFi"));

        passwordDialog("office123").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The signal-strength line is the last to appear, so waiting on it ensures the whole
        // status block has been written.
        waitFor(() -> msg.getText().toString().contains("信号强度：-40 dBm"), 20000, STEP);
        assertTrue(msg.getText().toString(), msg.getText().toString().contains("当前连接的WiFi：Office")
                && msg.getText().toString().contains("IP地址：192.168.10.100"));
        // The device itself must now report Office as the joined ESSID, not only the screen.
        assertEquals("CMD:51,INFO:0,TYPE:STATUS,ESSID:Office", ask("CMD:51,TYPE:STATUS"));
    }

    @Test
    public void shortOrWrongPasswordsDoNotJoin() throws Exception {
        TestHost.device.addWifiNetwork("Office", "office123");
        TestHost.device.addWifiNetwork("Guest", null);
        tap("Office");
        // "short" has five characters; with that length in the field the positive button stays
        // disabled.
        AlertDialog dialog = passwordDialog("short");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // A password of accepted length but not the network's is sent to the device.
        passwordDialog("wrong-pass").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 30000 ms until the latest dialog is a ProgressDialog carrying the
        // wrong-password prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && "密码错误，点击确定重新输入密码！"
                .equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())),
                30000, STEP);
        // An empty ESSID in the status reply shows the device joined nothing.
        assertEquals("CMD:51,INFO:0,TYPE:STATUS,ESSID:", ask("CMD:51,TYPE:STATUS"));
    }

    @Test
    public void httpSpeedTestReportsTheAverage() throws Exception {
        // Reaches the phone HTTP speed test through the menus, after menu() has waited for the
        // device connection.
        HttpSpeedTestActivity test = open(HttpSpeedTestActivity.class, click(open(WifiSpeedActivity.class,
                click(menu(), 1)), 0));
        ((EditText) test.findViewById(R.id.ipaddress)).setText(url);
        test.findViewById(R.id.start).performClick();
        EditText data = test.findViewById(R.id.etData);
        // Succeeds once the result area reports the finished run with its average speed.
        waitFor(() -> data.getText().toString().contains("测速完成,平均速度="), 20000, STEP);
    }

    @Test
    public void boardHttpSpeedTestStartsTheBoardAndRuns() throws Exception {
        // Only connects the device; the returned menu is not used further.
        menu();
        WifiHighHttpSpeedTestActivity test = open(WifiHighHttpSpeedTestActivity.class, null);
        // The board screen shows a progress dialog while the board starts; that start-up is paced
        // by SystemClock.sleep, which TenthSleep shortens.
        ProgressDialog starting = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The wait ends when the dialog closes, meaning board start-up is over.
        waitFor(() -> !starting.isShowing(), 20000, STEP);
        // the board's network, set as the board screens do (udhcpc)
        assertTrue(ask("EXT:1,udhcpc -i eth0").startsWith("EXT:1"));

        ((EditText) test.findViewById(R.id.ipaddress)).setText(url);
        test.findViewById(R.id.start).performClick();
        EditText data = test.findViewById(R.id.etData);
        // Waits for the board's end marker, then checks that the run reported an average.
        waitFor(() -> data.getText().toString().contains("test end"), 20000, STEP);
        assertTrue(data.getText().toString().contains("average speed"));
    }

    @Test
    public void speedTestsRefuseAnEmptyAddress() {
        // Both speed screens are opened directly, without a menu or intent.
        for (Class<? extends Activity> type : new Class[] {HttpSpeedTestActivity.class,
                WifiHighHttpSpeedTestActivity.class}) {
            Activity test = open(type, null);
            ((EditText) test.findViewById(R.id.ipaddress)).setText("");
            test.findViewById(R.id.start).performClick();
            // Runs posted work so the toast raised by the click is shown before it is read.
            TestHost.idle();
            assertEquals("地址输入栏为空！", ShadowToast.getTextOfLatestToast());
            // With an empty address no run starts, so the result area stays empty.
            assertEquals("", ((EditText) test.findViewById(R.id.etData)).getText().toString());
        }
    }
}
