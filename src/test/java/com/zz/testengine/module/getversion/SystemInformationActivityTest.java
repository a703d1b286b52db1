/*
 * Drives the main screen's system-information menu item against a running device and checks the
 * text the opened screen builds. The update-check base URL is pointed at a closed local port
 * first. The service is then bound and connected, and the board is powered before the main
 * activity starts, so the opened screen can read the device's version. The text is polled, with
 * the looper idled each round, until it holds the system-version line.
 */
package com.zz.testengine.module.getversion;

import static com.zz.testengine.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SystemInformationActivityTest {

    @Test
    public void menuOpensSystemInformationWithTheDeviceVersion() throws Exception {
        // the update check finds no server
        try (ServerSocket free = new ServerSocket(0)) {
            // The ServerSocket takes a free port and is closed when the try block ends, so nothing
            // listens there and the update check's connection is refused instead of reaching a
            // server.
            Const.HTTPBASE = "http://127.0.0.1:" + free.getLocalPort();
        }
        TestHost.startDevice();
        TestHost.bindService();
        // the test board has power, as after a test screen switched it on
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        // Waits for ConnectSuccessSendMsg, with a 10 000 ms limit, before the GPIO signal is sent.
        await(ConnectSuccessSendMsg.class, 10000);
        ServiceEngine.getServiceEngine().sendDataToService(new OpenGpioSignal(17));
        // Gives the signal a real 300 ms to reach the device before any screen starts.
        Thread.sleep(300);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuSystemInformation);
        // The menu click only records the intent; the test builds SystemInformationActivity from
        // that same intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SystemInformationActivity info = Robolectric.buildActivity(SystemInformationActivity.class, intent)
                .setup().get();
        TextView text = info.findViewById(R.id.information);
        long end = System.currentTimeMillis() + 10000;
        // The text is filled in later, so the loop idles the main looper every 20 ms until the
        // system-version label appears or 10 s pass; on timeout the assertEquals below shows the
        // text it got.
        while (!text.getText().toString().contains("系统版本") && System.currentTimeMillis() < end) {
            TestHost.idle();
            Thread.sleep(20);
        }
        assertEquals("APK版本：1.0\n系统版本：Linux version 3.10.14 (builder@standin) (gcc version 4.8.5)"
                + " #1 SMP PREEMPT Mon Jan 1 00:00:00 CST 2024", text.getText().toString());
    }
}
