/*
 * Base screen for the test app. onCreate registers the screen with ActivityUtils when isAdd is set
 * and builds the progress dialog, which subclasses then drive from any thread through
 * showProgressDialog, setProgressDialogMessage and dismiss, each moving the work to the UI thread.
 * A handler passed to addReplyHandler is registered with ServiceEngine and removed again in
 * onDestroy, and back either finishes or goes through dialog() to doQuit.
 */
package com.zz.testengine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.ActivityUtils;

/**
 * Base of the test screens. It tracks the screen for closing on disconnect, asks before leaving
 * when mbShowExitDialog is set, and owns one progress dialog the subclasses drive.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * When true, onCreate pushes this screen onto ActivityUtils, which finishes it when the
     * device connection is lost. Screens that must outlive the connection set it to false before
     * super.onCreate.
     */
    protected boolean isAdd = true;

    /**
     * When true, back asks for confirmation through dialog() instead of finishing at once.
     */
    protected boolean mbShowExitDialog = false;

    /**
     * The single dialog every progress method acts on; buildProgressDialog replaces it, so a
     * button added with setNegative is lost on rebuild and must be added again.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept so onDestroy can unregister the handler from ServiceEngine.
     */
    private Handler replyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAdd) {
            ActivityUtils.getActivityUtils().pushActivity(this);
        }
        // Created here so setProgressDialogMessage and setNegative work before the first show.
        buildProgressDialog("请等待...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is closed
        // here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (replyHandler != null) {
            // Unregistering here ties the handler's registration to this screen's lifetime.
            ServiceEngine.getServiceEngine().removeHandler(replyHandler);
        }
    }

    /**
     * Registers handler for the device's replies; onDestroy removes it. One handler per screen.
     */
    protected void addReplyHandler(Handler handler) {
        replyHandler = handler;
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void onBackPressed() {
        if (mbShowExitDialog) {
            dialog();
        } else {
            finish();
        }
    }

    /**
     * Leaves the screen. Subclasses stop their tests first.
     */
    protected void doQuit() {
        finish();
    }

    /**
     * Asks "确认退出吗？"; confirming runs doQuit().
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认退出吗？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm dialog is closed first so doQuit starts with no dialog on screen.
                dialog.dismiss();
                doQuit();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Replaces the progress dialog with a new one showing message. Back and outside touches do
     * not close it; a negative button can be added with setNegative.
     */
    public void buildProgressDialog(String message) {
        // An old dialog still showing is closed before being replaced, or it would stay on screen
        // with no reference left to dismiss it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage(message);
        // Both are false so only code closes it, through dismiss() or a button.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * May be called from any thread.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread after the hop, because the screen may start finishing
                // between the call and the run, and showing a dialog then would fail; isShowing
                // stops a second show.
                if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * May be called from any thread, whether the dialog is showing or not.
     */
    public void setProgressDialogMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage(message);
                }
            }
        });
    }

    /**
     * Adds a "取消" button to the progress dialog; it closes the dialog after listener runs.
     * Must be called before the dialog is first shown.
     */
    public void setNegative(DialogInterface.OnClickListener listener) {
        // Acts on the current dialog only; a later buildProgressDialog drops the button.
        if (mProgressDialog != null) {
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
        }
    }

    /**
     * Closes the progress dialog. May be called from any thread.
     */
    public void dismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when not showing, so repeated calls do nothing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the user to the home screen; this screen keeps running behind it.
     */
    public void hideApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home screen start in its own task rather than on top of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
