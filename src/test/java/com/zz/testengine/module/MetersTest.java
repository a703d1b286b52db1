package com.zz.testengine.module;

import static com.zz.testengine.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;
import com.zz.testengine.module.lightPowerMeter.LightPowerMeterActivity;
import com.zz.testengine.module.powermeter.PowerMeterActivity;
import com.zz.testengine.module.scan.ScanTestActivity;
import com.zz.testengine.module.visualfaultlocator.VisualFaultLocatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The optical power meters, the red light (VFL) and the line scan, started as the host starts
 * them; they talk to the device stand-in over the plain socket (EXT commands).
 */
@RunWith(RobolectricTestRunner.class)
public class MetersTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startDevice();
    }

    @After
    public void tearDown() {
        Environment.closeSocket();
        TestHost.device.stop();
    }

    /** The meter as the device reports it: "...,RESULT:b0,b1,b2,b3,<wavelength index>,<red light>". */
    private static String meter() throws Exception {
        return TestHost.ask("EXT:12");
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void lightPowerMeterReadsThePowerAndSwitchesTheWavelength() throws Exception {
        LightPowerMeterActivity meter = Robolectric.buildActivity(LightPowerMeterActivity.class).setup().get();
        View screen = meter.getWindow().getDecorView();
        waitFor(() -> "-20.00".equals(text(screen, R.id.TextV_rate)), 10000);
        assertEquals("1310", text(screen, R.id.TextV_wavelength));

        ((Spinner) meter.findViewById(R.id.Spin_wavelength)).setSelection(4);
        waitFor(() -> meter().endsWith(",4,0"), 10000);
        waitFor(() -> "1550".equals(text(screen, R.id.TextV_wavelength)), 10000);
    }

    @Test
    public void lightPowerMeterCalibratesToTheValueGiven() throws Exception {
        LightPowerMeterActivity meter = Robolectric.buildActivity(LightPowerMeterActivity.class).setup().get();
        View screen = meter.getWindow().getDecorView();
        waitFor(() -> "1310".equals(text(screen, R.id.TextV_wavelength)), 10000);
        EditText value = meter.findViewById(R.id.EditV_rate);
        meter.findViewById(R.id.Button_rate).performClick();
        assertEquals(View.VISIBLE, value.getVisibility());
        // no value: the field closes again
        meter.findViewById(R.id.Button_rate).performClick();
        assertEquals(View.GONE, value.getVisibility());

        // a value that is no number is not sent
        meter.findViewById(R.id.Button_rate).performClick();
        value.setText("-");
        meter.findViewById(R.id.Button_rate).performClick();

        meter.findViewById(R.id.Button_rate).performClick();
        value.setText("10");
        meter.findViewById(R.id.Button_rate).performClick();
        assertEquals(View.GONE, value.getVisibility());
        assertEquals("10", text(screen, R.id.TextV_rate));
        // the device takes it (-10 dBm): the next readings show it
        waitFor(() -> "-10.00".equals(text(screen, R.id.TextV_rate)), 10000);
    }

    @Test
    public void powerMeterReadsThePowerAndSwitchesTheWavelength() throws Exception {
        PowerMeterActivity meter = Robolectric.buildActivity(PowerMeterActivity.class).setup().get();
        meter.onWindowFocusChanged(true);
        View screen = meter.getWindow().getDecorView();
        waitFor(() -> "-20.00".equals(text(screen, R.id.tvPower)), 10000);
        assertEquals("1310", text(screen, R.id.tvWavelength));

        meter.findViewById(R.id.btnWavelengthChange).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list);
        list.getAdapter().getView(4, null, list).findViewById(R.id.item_text).performClick();
        waitFor(() -> "1550".equals(text(screen, R.id.tvWavelength)), 10000);
        assertTrue(meter().endsWith(",4,0"));

        // a value that is no number is not sent
        meter.findViewById(R.id.btnCalibrate).performClick();
        AlertDialog bad = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) bad.findViewById(R.id.power_edit)).setText("-");
        bad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // calibrating to the reference value: the device's reading becomes it
        meter.findViewById(R.id.btnCalibrate).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.power_edit)).setText("-7.5");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "-7.50".equals(text(screen, R.id.tvPower)), 10000);
        assertTrue(meter().endsWith(",4,0"));

        // back closes the meter, and its reading ends
        meter.onBackPressed();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
                Arrays.toString(thread.getStackTrace()).contains(".powermeter.PowerMeterActivity.readPowerDetail")), 10000);
    }

    @Test
    public void visualFaultLocatorSwitchesTheRedLight() throws Exception {
        VisualFaultLocatorActivity vfl = Robolectric.buildActivity(VisualFaultLocatorActivity.class).setup().get();
        waitFor(() -> Environment.socket != null, 5000);
        vfl.findViewById(R.id.btnVisaulFaultLocatorCW).performClick();
        waitFor(() -> meter().endsWith(",1"), 5000);
        vfl.findViewById(R.id.btnVisaulFaultLocator2Hz).performClick();
        waitFor(() -> meter().endsWith(",2"), 5000);
        vfl.findViewById(R.id.btnVisaulFaultLocatorClose).performClick();
        waitFor(() -> meter().endsWith(",0"), 5000);
    }

    @Test
    public void scanShowsTheDevicesAnswerOrThatItIsUnreachable() throws Exception {
        ScanTestActivity scan = Robolectric.buildActivity(ScanTestActivity.class).setup().get();
        EditText result = scan.findViewById(R.id.etScan);
        waitFor(() -> scan.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE, 5000);
        scan.findViewById(R.id.btnScan).performClick();
        waitFor(() -> result.getText().toString().startsWith("EXT:3,INFO:0"), 5000);

        TestHost.device.stop();
        scan.findViewById(R.id.btnScan).performClick();
        waitFor(() -> "无法连接!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(scan.findViewById(R.id.btnScan).isClickable());
    }
}
