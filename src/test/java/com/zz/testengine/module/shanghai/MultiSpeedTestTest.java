/*
 * Fills the multi-machine worksheet and starts the multi-machine test. It then waits for the
 * board's program to report that it runs as a server. The reported address must appear in three
 * places: the result text, the HxboxServer preference and a dialog.
 */
package com.zz.testengine.module.shanghai;

import static com.zz.testengine.module.shanghai.TelnetSpeedTestTest.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 多机测速设置 → 多机测速: board power-up, then the speed-test program as a server. */
@RunWith(RobolectricTestRunner.class)
public class MultiSpeedTestTest {

    @Test
    public void multiTestStartsTheServerAndKeepsItsAddress() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        WorkSheet2Activity sheet = Robolectric.buildActivity(WorkSheet2Activity.class).setup().get();
        ((EditText) sheet.findViewById(R.id.et_name)).setText("user1");
        ((EditText) sheet.findViewById(R.id.et_pw)).setText("pw1");
        ((EditText) sheet.findViewById(R.id.et_worker_no)).setText("W01");
        ((EditText) sheet.findViewById(R.id.et_worksheet_no)).setText("P6-1");
        // Nothing is shown until the result text is set, so the wait below keys on its length
        // becoming non-zero.
        sheet.findViewById(R.id.btn_mutli_test).performClick();

        TextView result = sheet.findViewById(R.id.tv_result);
        until("server", () -> result.getText().length() > 0, 60000);
        // the board's DHCP lease (first address of the device's LAN pool) and the web port
        assertEquals("多机测速启动成功：192.168.1.2:14567", result.getText().toString());
        assertEquals("192.168.1.2:14567", PreferenceManager.getInstance().getValue("HxboxServer"));
        // The dialog follows the result almost at once, hence the short 1 s limit; dialogText
        // returns empty until it shows.
        until("dialog", () -> TelnetSpeedTestTest.dialogText().contains("请访问：192.168.1.2:14567"), 1000);
    }
}
