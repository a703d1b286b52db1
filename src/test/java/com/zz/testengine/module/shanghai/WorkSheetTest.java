/*
 * Checks the single-machine worksheet activity with two instances: the first saves its fields, the
 * second reads them back from the preferences and then tests 下一步's checks. A missing worksheet
 * number is refused with a toast. Choosing PPPOE shows an account dialog. Only confirming that
 * dialog starts TelnetHighSpeedTestActivity, with the worksheet fields and the account as extras.
 */
package com.zz.testengine.module.shanghai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 单机千兆测速 worksheet: fields to preferences and back, and what 下一步 asks for. */
@RunWith(RobolectricTestRunner.class)
public class WorkSheetTest {

    @Test
    public void savedFieldsReadBackAndNextChecksRequiredFieldsAndAsksForPppoe() throws Exception {
        TestHost.startDevice();
        TestHost.bindService();
        WorkSheetActivity sheet = Robolectric.buildActivity(WorkSheetActivity.class).setup().get();
        ((EditText) sheet.findViewById(R.id.et_name)).setText("user1");
        ((EditText) sheet.findViewById(R.id.et_pw)).setText("pw1");
        ((EditText) sheet.findViewById(R.id.et_worker_no)).setText("W01");
        ((Spinner) sheet.findViewById(R.id.et_type)).setSelection(1);
        ((Spinner) sheet.findViewById(R.id.onu_type)).setSelection(1);
        // Saving stores spinner positions as strings, so position 1 reads back as "1" for both
        // type and onutype.
        sheet.findViewById(R.id.tv_save).performClick();
        assertEquals("1", PreferenceManager.getInstance().getValue("type"));
        assertEquals("1", PreferenceManager.getInstance().getValue("onutype"));

        // A fresh instance loads the saved values during setup; et_type position 1 is shown as 故障.
        WorkSheetActivity again = Robolectric.buildActivity(WorkSheetActivity.class).setup().get();
        assertEquals("user1", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
        assertEquals("W01", ((EditText) again.findViewById(R.id.et_worker_no)).getText().toString());
        assertEquals("故障", ((Spinner) again.findViewById(R.id.et_type)).getSelectedItem());
        // opened from the main grid the (hidden) ONU type is always 电脑仿真
        assertEquals("电脑仿真", ((Spinner) again.findViewById(R.id.onu_type)).getSelectedItem());

        // the worksheet number is required
        again.findViewById(R.id.commit).performClick();
        assertEquals("请填写工单参数", ShadowToast.getTextOfLatestToast());
        // Nothing is started while the worksheet number is empty.
        assertNull(shadowOf(again).getNextStartedActivity());

        // PPPOE asks for the account before the test starts
        ((EditText) again.findViewById(R.id.et_worksheet_no)).setText("P6-1");
        ((Spinner) again.findViewById(R.id.ip_type)).setSelection(2);
        // ip_type position 2 is the PPPOE choice, so this click shows the account dialog.
        again.findViewById(R.id.commit).performClick();
        // Only the dialog is shown at this point; no activity starts before it is confirmed.
        assertNull(shadowOf(again).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_dialog_ppoe_name)).setText("ppp1");
        ((EditText) dialog.findViewById(R.id.edt_dialog_ppoe_password)).setText("ppw1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's posted work finish, so the started intent has been recorded
        // before it is read.
        TestHost.idle();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(TelnetHighSpeedTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ppp1", next.getStringExtra("dialog_ppoe_name"));
        assertEquals("P6-1", next.getStringExtra("worksheetnum"));
        // The type extra is the saved worksheet type "1"; the account name is also kept in the
        // preferences for the next time.
        assertEquals("1", next.getStringExtra("type"));
        assertEquals("ppp1", PreferenceManager.getInstance().getValue("dialog_hightest_ppoe_name"));
    }
}
