/*
 * Builds AlertDialogs in code: a plain message, an OK/cancel question, a single-line text input
 * and a four-wheel signed-number picker. The input and picker dialogs assemble their views with
 * the private helpers picker, label and dp. Both return their results through the positive
 * button's listener. The picker puts its result into the listener's which argument, not a button
 * id.
 */
package com.zz.testengine.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Common dialogs of the app screens. All must be called on the UI thread.
 */
public class DialogUtil {

    public interface inputDialogCallBack {
        /**
         * The text entered when "确定" is pressed, trimmed.
         */
        void onResult(String s);
    }

    /**
     * A message with one "确定" button.
     */
    public static void showCommonAlertDialog(Context context, String title, String msg) {
        // A null positive listener only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * A question with "确定" and "取消". Either listener may be null; the dialog closes after
     * the button's listener runs.
     */
    public static void showCommonOkCancelAlertDialog(Context context, String title, String msg,
                                                     DialogInterface.OnClickListener okListener,
                                                     DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", cancelListener)
                .show();
    }

    /**
     * A one-line text field prefilled with text; "确定" hands the entry to callBack, "取消"
     * drops it.
     */
    public static void showInputDialog(Context context, String title, String text,
                                       final inputDialogCallBack callBack) {
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        if (text != null) {
            editText.setText(text);
            // The caret goes after the prefilled text, so typing appends to it.
            editText.setSelection(editText.getText().length());
        }
        // The field sits in a padded container, 20dp at the sides and 8dp on top; at density 2.0
        // the sides are 40px.
        int pad = dp(context, 20);
        LinearLayout container = new LinearLayout(context);
        container.setPadding(pad, dp(context, 8), pad, 0);
        container.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(container)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            // The field is read when the button is pressed, so callBack gets the
                            // final text; with no callBack the entry is dropped.
                            callBack.onResult(editText.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Picks a signed value with one decimal, -99.9 to +99.9, on four wheels (sign, tens, units,
     * tenths) followed by unit. value is the starting number as text, e.g. "-12.5", "03.5" or
     * "+3.0"; signs and padding zeros are accepted anywhere, and unreadable text starts at 0.
     * "确定" calls okListener with which = the picked value × 100 (e.g. -1250 for -12.5);
     * "取消" calls cancelListener, which may be null.
     */
    public static void showNumberPickerDialogSet(Activity activity, String title, String value, String unit,
                                                 final DialogInterface.OnClickListener okListener,
                                                 DialogInterface.OnClickListener cancelListener) {
        // For "-12.5", parseSigned gives -12.5 and tenths is 125, so the wheels start at "-", 1,
        // 2, 5.
        float start = parseSigned(value);
        // Larger values are clamped: "150" gives 1500 tenths, capped at 999, which shows as 99.9.
        int tenths = Math.min(999, Math.round(Math.abs(start) * 10));
        // "-0" parses as -0.0f, which is not below 0, so the sign wheel starts at "+".
        boolean negative = start < 0;

        final NumberPicker npSign = picker(activity, 0, 1);
        // Wheel value 0 shows "+" and 1 shows "-"; the OK handler treats 1 as negative.
        npSign.setDisplayedValues(new String[]{"+", "-"});
        npSign.setValue(negative ? 1 : 0);
        final NumberPicker npTens = picker(activity, 0, 9);
        npTens.setValue(tenths / 100);
        final NumberPicker npUnits = picker(activity, 0, 9);
        npUnits.setValue(tenths / 10 % 10);
        final NumberPicker npTenths = picker(activity, 0, 9);
        npTenths.setValue(tenths % 10);

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.addView(npSign);
        row.addView(npTens);
        row.addView(npUnits);
        row.addView(label(activity, "."));
        row.addView(npTenths);
        if (unit != null) {
            row.addView(label(activity, " " + unit));
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The wheel digits rebuild tenths, e.g. 1, 2, 5 give 125, which is negated
                        // to -125 when the sign wheel is at 1.
                        int picked = npTens.getValue() * 100 + npUnits.getValue() * 10 + npTenths.getValue();
                        if (npSign.getValue() == 1) {
                            picked = -picked;
                        }
                        // which carries -1250 for -12.5 here, so okListener must read which as the
                        // value, not as a button constant such as BUTTON_POSITIVE.
                        if (okListener != null) {
                            // Tenths to hundredths.
                            okListener.onClick(dialog, picked * 10);
                        }
                    }
                })
                .setNegativeButton("取消", cancelListener)
                .show();
    }

    /**
     * The number in text, with a '-' anywhere making it negative and ',' read as the decimal
     * point. 0 when there is none.
     */
    private static float parseSigned(String text) {
        if (text == null) {
            return 0;
        }
        // After ',' becomes '.', every character other than a digit or '.' is dropped: "+03,5"
        // gives "03.5" and "-12.5" gives "12.5". The sign is applied again from the original text
        // below.
        String digits = text.replace(',', '.').replaceAll("[^0-9.]", "");
        float number;
        try {
            number = digits.length() == 0 ? 0 : Float.parseFloat(digits);
        } catch (NumberFormatException e) {
            number = 0;
        }
        // A '-' anywhere, as in "12-", makes the result negative.
        return text.contains("-") ? -number : number;
    }

    private static NumberPicker picker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus, so values
        // change only by scrolling and no soft keyboard opens.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(20);
        return tv;
    }

    private static int dp(Context context, int dp) {
        // The cast truncates: 3dp at density 1.5 is 4.5, which becomes 4px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
