/*
 * Runs an ADSL line test screen: onCreate publishes a UI handler, a line-data listener and a
 * telnet-based data provider into the static AdslEnvironment, builds the status and switcher
 * views, takes a bright wake lock and starts the provider on its own thread. Worker threads and
 * other classes drive the UI by sending messages whose code sits in arg1 to
 * AdslEnvironment.mainThreadHandler, or by posting runnables to it. Shutdown goes through
 * finishHandler to startFinish, which stops the device and sets programExited so the background
 * time-check loop ends. While the activity is stopped, a notification lets the user return, and
 * the menu can save results, open a history list or stop the test after confirmation.
 */
package com.zz.testengine.module.adsltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.DialogUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ComcADSLActivity extends BaseActivity implements
        ComcDevice.DeviceListener {

    private static final String TAG = "ComcADSL";

    public static final String FLAG_KEY = "FLAG";
    public static final String FLAG_VALUE = "GETDATA";

    private static final String ROUTEADDR = "192.168.1.1";
    private static final String NETMASK = "255.255.255.0";
    private static final String DNS = "192.168.1.1";
    private static final String IPADDRESS = "192.168.1.11";

    /**
     * The same id is used by notify in onStop and cancel in unNotify, so the two must stay equal
     * for the notification to be removed.
     */
    private static final int COMC_ID = 1;

    /**
     * Cleared by startFinish and showHistories so that onStop stops posting the resume
     * notification once the test is shutting down.
     */
    private boolean willNotify = true;

    /**
     * Records that a notification is posted, so unNotify cancels it at most once per posting.
     */
    private boolean notified = false;

    /**
     * Set by startShow; loadHistory reads it so that replaying several histories starts the show
     * only once.
     */
    private boolean showStarted = false;

    private Handler finishHandler = null;

    private Handler enforceFinishHandler = null;

    private ProgressBar progressBar = null;

    private PowerManager.WakeLock wakeLock;

    private boolean isCanClose = true;

    /**
     * Two minutes, i.e. 120000 ms, counted from flagTime by the startTimeCheck thread.
     */
    private long TIMETHRESHOLD = 1000 * 60 * 2;

    /**
     * Volatile because it is written on the main thread and polled by the startTimeCheck thread.
     */
    private volatile long flagTime = 0;

    /**
     * Reset in startShow; showRumTm measures elapsed run time from it.
     */
    private long startShowTm = System.currentTimeMillis();

    private boolean inShowTime = false;

    private static final long MAX_SHOW_TIME = 360800L;

    /**
     * Kept in a field so that the save dialog's click listeners can read the typed description
     * when a button is pressed.
     */
    private InputDialogView inpView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adsl_main);

        Button btnClose = (Button) this.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        AdslEnvironment.mainActivity = this;
        // The local activity manager receives the saved state right away through dispatchCreate.
        AdslEnvironment.activityGroup = new LocalActivityManager(this, false);
        AdslEnvironment.activityGroup.dispatchCreate(savedInstanceState);
        AdslEnvironment.mainThreadHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Messages here carry their code in arg1, not in what; sendMsg and the history
                // menu item build them this way.
                switch (msg.arg1) {
                    // finish request
                    case 1003: {
                        finish();
                        break;
                    }
                    // error text to show
                    case 2000: {
                        // Code 2000 expects a non-null obj, whose text is shown as a long toast.
                        Toast.makeText(ComcADSLActivity.this,
                                msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // load a history file
                    case 1001: {
                        // Code 1001 expects obj to be the path of a history file.
                        loadHistory((String) msg.obj);
                        break;
                    }
                    // hide the history button
                    case 1004: {
                        AdslEnvironment.hideHisButton();
                        break;
                    }
                    // show the history button
                    case 1005: {
                        AdslEnvironment.showHisButton();
                        break;
                    }
                    // show the history list
                    case 1002: {
                        AdslEnvironment.hisOnStartup = true;
                        // Hiding the history button is posted, so it runs after this message has
                        // been handled and the history dialog is already shown.
                        AdslEnvironment.mainThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                AdslEnvironment.hideHisButton();
                            }
                        });
                        showHistories();
                        break;
                    }

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The listener must exist before CmdTelnetEqTest is built, because the provider receives
        // it in its constructor; initStates runs only after both are in place.
        AdslEnvironment.pLineListener = new LineDataReciever();
        AdslEnvironment.dataProvider = new CmdTelnetEqTest(
                AdslEnvironment.pLineListener);
        AdslEnvironment.initStates();

        initViews();

        ViewAnimator va = (ViewAnimator) findViewById(R.id.ViewContainer);

        // Anything that calls finish() only queues a message here, so startFinish always runs on
        // the main thread in a later turn of the message loop.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                startFinish();
            }
        };

        enforceFinishHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        };

        // Exposed through AdslEnvironment so other code can close the activity; its message calls
        // finish(), which again goes through finishHandler.
        AdslEnvironment.enforceFinishHandler = enforceFinishHandler;

        // Must be set before startTimeCheck starts, because the two-minute window is counted from
        // this moment.
        flagTime = System.currentTimeMillis();
        acquireWakeLock();
        startTimeCheck();
        // The provider is started on a separate thread rather than on the main thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                AdslEnvironment.dataProvider.start();
            }
        });
        t.start();

    }

    /**
     * Lets the screen go dark about two minutes after launch: a thread polls until the threshold
     * passes or the program exits, then swaps the bright lock for a dim one and drops that too
     * after five seconds.
     */
    private void startTimeCheck() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Polling every 250 ms means the loop ends at most about a quarter second after
                // 120000 ms have passed, or soon after programExited is set.
                while ((System.currentTimeMillis() - flagTime) < TIMETHRESHOLD
                        && !AdslEnvironment.programExited) {
                    SystemClock.sleep(250);
                }

                PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
                // The dim lock is taken before the bright lock is released, so the screen steps
                // from bright to dim instead of turning off at once.
                PowerManager.WakeLock timeWl = pm.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK,
                        ComcADSLActivity.this.getClass().getCanonicalName());
                timeWl.acquire();

                releaseWakeLock();

                SystemClock.sleep(5000);
                if (timeWl != null)
                    timeWl.release();
            }
        });
        t.start();
    }

    @SuppressWarnings("deprecation")
    private void releaseWakeLock() {
        // Setting the field back to null lets a later acquireWakeLock create a fresh lock; any
        // exception during release is ignored.
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        // Creates a lock only when none is held in the field, so repeated calls do not stack wake
        // locks.
        if (wakeLock == null) {
            PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * The code goes in arg1 so that it matches the switch in the main-thread handler.
     */
    private void sendMsg(int code) {
        Message msg = new Message();
        msg.arg1 = code;
        AdslEnvironment.mainThreadHandler.sendMessage(msg);
    }

    /**
     * viewId is a child index in the order initViews adds them: 0 is the status view and 1 is the
     * switcher view.
     */
    private void setActiveView(int viewId) {
        ViewAnimator va = (ViewAnimator) findViewById(R.id.ViewContainer);
        va.setDisplayedChild(viewId);
    }

    private void initViews() {
        ViewAnimator va = (ViewAnimator) findViewById(R.id.ViewContainer);
        StatusView statusView = new StatusView(this);
        SwitcherView switcherView = new SwitcherView(this);

        va.addView(statusView);
        va.addView(switcherView);

        setActiveView(1);

    }

    /**
     * Blocks the calling thread for about 2000 ms in 100 ms sleeps; an interrupt is only printed,
     * and the loop goes on until the full time has passed.
     */
    public void run() {
        long startTm = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTm < 2000) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setReturnData(Intent data) {
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Order matters: the wake lock is released and further notifications are disabled before the
     * device stops, then any notification is cancelled and programExited is set; if any step
     * throws, the message is logged and super.finish still runs.
     */
    public void startFinish() {
        try {
            releaseWakeLock();
            willNotify = false;
            if (AdslEnvironment.device != null)
                AdslEnvironment.device.stop();
            if (notified)
                unNotify();
            inShowTime = false;
            AdslEnvironment.programExited = true;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        super.finish();
    }

    @Override
    protected void onStop() {

        // Posts a notification only while willNotify is true; its intent reopens this activity
        // with the intent it was started with.
        if (willNotify) {
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.comcadsl_ntf,
                    "ADSL测试程序运行中", when);
            RemoteViews rv = new RemoteViews(getPackageName(),
                    R.layout.adsl_notification);
            rv.setImageViewResource(R.id.image, R.drawable.comcadsl_ntf);
            rv.setTextViewText(R.id.text, "恢复测试界面");
            notification.contentView = rv;
            PendingIntent pi = PendingIntent.getActivity(this, 0, this
                    .getIntent(), 0);
            notification.contentIntent = pi;
            nm.notify(COMC_ID, notification);
            notified = true;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Removes the resume notification once the user is back in the activity.
        unNotify();
        super.onRestart();
    }

    /**
     * Does nothing unless a notification was posted, so calling it from several lifecycle methods
     * is harmless.
     */
    private void unNotify() {
        if (notified) {
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(COMC_ID);
            notified = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the provider even when the activity goes away without passing through startFinish.
        AdslEnvironment.dataProvider.stop();
        unNotify();
        super.onDestroy();
    }

    /**
     * Every finish() call in this class, including the close button, handler code 1003, the save
     * dialog and manualStop, goes through finishHandler to startFinish, which stops the test
     * before super.finish().
     */
    @Override
    public void finish() {
        finishHandler.sendEmptyMessage(0);
    }

    /**
     * Brings up the home screen, which leaves this activity in the background and so leads to
     * onStop and its notification.
     */
    public void hideApp() {
        Intent ii = new Intent(Intent.ACTION_MAIN);
        ii.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(ii);
    }

    /**
     * Back does not close the activity directly; it goes through the same confirmation as the
     * finish menu item.
     */
    public void onBackPressed() {
        manualStop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.adsl_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_save: {
                saveDataFile();
                break;
            }
            case R.id.mi_his: {
                // The history list is requested as message 1002, so showHistories runs later from
                // the main-thread handler.
                Message msg = new Message();
                msg.arg1 = 1002;
                AdslEnvironment.mainThreadHandler.sendMessage(msg);
                break;
            }
            case R.id.mi_finish: {
                manualStop();
                break;
            }

        }
        return true;
    }

    /**
     * A background thread performs the same shutdown steps as startFinish, without releasing the
     * wake lock or finishing the activity. Meanwhile the history dialog is built and shown at
     * once, so it can open before those steps have completed.
     */
    private void showHistories() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                willNotify = false;
                if (AdslEnvironment.device != null)
                    AdslEnvironment.device.stop();
                if (notified)
                    unNotify();
                inShowTime = false;
                AdslEnvironment.programExited = true;
            }
        });
        t.start();
        List<String> hisList = ComcFiler.getHistoryList();
        final HistoryView hv = new HistoryView(this, hisList);
        Dialog d = new Dialog(this);
        d.setTitle("选择历史记录");
        d.setContentView(hv);
        hv.setContainDialog(d);
        d.show();
    }

    /**
     * Does nothing if the file is missing; otherwise it stops any live test, loads the file,
     * starts the display once, and asks the line listener to push the loaded data to the views.
     */
    @SuppressWarnings("deprecation")
    private void loadHistory(String fileName) {
        File fi = new File(fileName);
        if (fi.exists()) {
            if (AdslEnvironment.EqTesting) {
                if (AdslEnvironment.device != null)
                    AdslEnvironment.device.stop();
                AdslEnvironment.EqTesting = false;
            }
            ComcFiler.loadFromFile(fileName);

            if (!showStarted) {
                startShow();
            }
            AdslEnvironment.pLineListener.touchDatas();
            AdslEnvironment.showMainStatus("历史数据回放。");
        }
    }

    @SuppressWarnings("unused")
    private void showButton(int viewId, int flag) {
        Button btnControl = (Button) findViewById(viewId);
        if (btnControl != null)
            btnControl.setVisibility(flag);
    }

    /**
     * DeviceListener callbacks tie the provider to the device state: it starts when the device
     * comes up and stops when it goes down.
     */
    public void onDeviceUp() {
        isCanClose = true;
        AdslEnvironment.dataProvider.start();

    }

    public void onDeviceDown() {
        AdslEnvironment.dataProvider.stop();

    }

    /**
     * The button container is shown through a posted runnable because this may be called from a
     * worker thread.
     */
    public void failShow() {
        AdslEnvironment.mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                LinearLayout llButtons = (LinearLayout) findViewById(R.id.btnContainer);
                llButtons.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends 1004 to hide the history button and restarts the run timer. The connected status is
     * only shown in live test mode, not for history replay. Then the buttons and the switcher view
     * are made visible on the main thread.
     */
    public void startShow() {
        sendMsg(1004);
        startShowTm = System.currentTimeMillis();
        Thread t = new Thread() {

            @Override
            public void run() {
                if (AdslEnvironment.EqTesting) {
                    AdslEnvironment.showMainStatus("成功连接设备");
                    AdslEnvironment.showStatus2("联机");
                }
            }
        };
        t.start();

        AdslEnvironment.mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                LinearLayout llButtons = (LinearLayout) findViewById(R.id.btnContainer);
                llButtons.setVisibility(View.VISIBLE);
                setActiveView(1);
            }
        });

        showStarted = true;
    }

    /**
     * If the handler is not set yet, the status text is silently dropped.
     */
    public void showStatus(final String status) {
        if (null != AdslEnvironment.mainThreadHandler) {
            AdslEnvironment.mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView tvStatus = (TextView) findViewById(R.id.mainStatus);
                    tvStatus.setText(status);
                }
            });
        }
    }

    public void showStatus2(final String status) {
        if (null != AdslEnvironment.mainThreadHandler) {
            AdslEnvironment.mainThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    TextView tvStatus = (TextView) findViewById(R.id.status2);
                    tvStatus.setText(status);
                }
            });
        }

    }

    /**
     * Pads seconds to two digits, e.g. 5 becomes "05".
     */
    private static DecimalFormat df = new DecimalFormat("00");

    /**
     * Splits the elapsed time into whole minutes and rounded seconds: 125400 ms gives m = 2 and s
     * = round(5.4) = 5, shown as "2:05".
     */
    public void showRumTm() {
        double elapsed = System.currentTimeMillis() - startShowTm;
        int m = (int) Math.floor(elapsed / 60000.0);
        int s = (int) Math.round(elapsed % 60000.0 / 1000.0);

        final String strS = df.format(s);
        final String showTm = MessageFormat
                .format("{0,number,integer}:{1}", m, strS);
        AdslEnvironment.mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                TextView tvStatus = (TextView) findViewById(R.id.runTm);
                tvStatus.setText(showTm);
            }
        });
    }

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Builds the name from an eight-digit date, then the current time in milliseconds as uppercase
     * hex, then ".rcd".
     */
    private static String getDataFileName() {
        String dn = sdf.format(new Date())
                + Long.toHexString(System.currentTimeMillis()).toUpperCase()
                + ".rcd";
        return dn;
    }

    /**
     * First writes "1" to a file named 1 in the data folder, then writes the test data with the
     * description to a new time-stamped file, and finally reports success.
     */
    private void doSaveDataFile(String descrip) {
        String str = "1";
        FileUtil
                .writeFile("/sdcard/zznew/config/adsltest/data/1", str);
        ComcFiler
                .writeToFile("/sdcard/zznew/config/adsltest/data/"+ getDataFileName(), descrip);
        DialogUtil.showCommonAlertDialog(ComcADSLActivity.this, "信息","已成功保存！");
    }

    /**
     * Both dialog buttons dismiss the dialog and save with the typed description.
     */
    private void saveDataFile() {

        Dialog d = new Dialog(this);
        d.setTitle("输入描述");
        inpView = new InputDialogView(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doSaveDataFile(inpView.getDescription());
                    }
                }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doSaveDataFile(inpView.getDescription());
            }

        });
        inpView.setContainDialog(d);
        d.setContentView(inpView);
        d.show();
    }

    /**
     * Both answers end with finish(); because finish() only queues the shutdown, the save choice
     * first opens the description dialog.
     */
    private void askForSaving() {
        final AlertDialog adlg = new AlertDialog.Builder(ComcADSLActivity.this)
                .create();
        adlg.setTitle("询问");
        adlg.setMessage("保存测试结果吗？");
        adlg.setButton("保存", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                saveDataFile();
                adlg.dismiss();
                finish();
            }
        });

        adlg.setButton2("不保存", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                adlg.dismiss();
                finish();
            }

        });
        adlg.show();
    }

    /**
     * Callback run by queryStop once the user confirms the exit.
     */
    private interface QListener {
        public void onQ();
    }

    /**
     * The question mentions a running line test when EqTesting is set. Confirming stops the
     * provider before calling l, which may be null. Cancelling only closes the dialog.
     */
    private void queryStop(final QListener l) {
        DialogUtil.showCommonOkCancelAlertDialog(this, "询问",
                AdslEnvironment.EqTesting ? "线路测试中，确定要退出？" : "确定要退出？",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AdslEnvironment.dataProvider.stop();
                        dialog.dismiss();
                        if (l != null)
                            l.onQ();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks for confirmation only while a live test is running; otherwise it finishes immediately.
     */
    private void manualStop() {
        if (AdslEnvironment.EqTesting) {
            queryStop(new QListener() {

                @Override
                public void onQ() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
