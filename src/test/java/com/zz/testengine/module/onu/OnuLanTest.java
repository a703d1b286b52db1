package com.zz.testengine.module.onu;

import static com.zz.testengine.module.onu.OnuSteps.click;
import static com.zz.testengine.module.onu.OnuSteps.text;
import static com.zz.testengine.module.onu.OnuSteps.type;
import static com.zz.testengine.module.onu.OnuSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.zz.testengine.R;
import com.zz.testengine.module.onutest.lantest.IfconfigTestActivity;
import com.zz.testengine.module.onutest.lantest.LanTestActivity;
import com.zz.testengine.module.onutest.lantest.PingTestActivity;
import com.zz.testengine.module.onutest.lantest.RouteTestActivity;
import com.zz.testengine.module.onutest.lantest.TracerouteTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Lan测试: ping, route table, traceroute and ifconfig, each streamed from the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class OnuLanTest {

    @Test
    public void lanDiagnosticsStreamUntilTheEndMark() throws Exception {
        new File("/sdcard/zznew/config/pingtest/config.txt").delete();
        new File("/sdcard/zznew/config/traceroutetest/config.txt").delete();
        OnuSteps.start();
        LanTestActivity lan = OnuSteps.open(OnuSteps.enter(), 2, LanTestActivity.class);

        PingTestActivity ping = OnuSteps.open(lan, R.id.lan_test_grid, 0, PingTestActivity.class);
        View p = ping.getWindow().getDecorView();
        saveSix(p);
        type(p, R.id.ipaddress, "127.0.0.1");
        click(p, R.id.start);
        until("ping statistics", 20000, () -> text(p, R.id.etData).contains("round-trip min/avg/max"));
        assertTrue(text(p, R.id.etData), text(p, R.id.etData).contains("64 bytes from 127.0.0.1"));

        RouteTestActivity route = OnuSteps.open(lan, R.id.lan_test_grid, 1, RouteTestActivity.class);
        click(route.getWindow().getDecorView(), R.id.start);
        WebView table = route.findViewById(R.id.etData);
        until("route table", 5000, () -> shadowOf(table).getLastLoadData() != null);
        String rows = shadowOf(table).getLastLoadData().data;
        assertTrue(rows, rows.contains(" Destination ") && rows.contains(" 192.168.1.0 ") && !rows.contains("END"));

        TracerouteTestActivity trace = OnuSteps.open(lan, R.id.lan_test_grid, 2, TracerouteTestActivity.class);
        View t = trace.getWindow().getDecorView();
        saveSix(t);
        // a domain this time (.invalid never resolves)
        type(t, R.id.ipaddress, "host.invalid");
        click(t, R.id.start);
        until("traceroute end", 10000, () -> text(t, R.id.etData).contains("END"));
        assertTrue(text(t, R.id.etData), text(t, R.id.etData).contains("traceroute: bad address 'host.invalid'"));

        IfconfigTestActivity ifc = OnuSteps.open(lan, R.id.lan_test_grid, 3, IfconfigTestActivity.class);
        View i = ifc.getWindow().getDecorView();
        click(i, R.id.start);
        until("ifconfig end", 5000, () -> text(i, R.id.etData).contains("END"));
        assertTrue(text(i, R.id.etData), text(i, R.id.etData).contains("br0") && text(i, R.id.etData).contains("inet addr:192.168.1.1"));
    }

    /** Six addresses saved one after another: the list keeps five. */
    private static void saveSix(View screen) {
        for (int n = 1; n <= 6; n++) {
            type(screen, R.id.ipaddress, "10.0.0." + n);
            click(screen, R.id.save);
        }
        assertEquals(5, ((AutoCompleteTextView) screen.findViewById(R.id.ipaddress)).getAdapter().getCount());
    }
}
