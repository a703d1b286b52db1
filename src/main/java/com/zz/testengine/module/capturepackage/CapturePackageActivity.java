/*
 * Runs a packet-capture screen that saves to a USB drive. Button clicks are refused until the
 * service engine posts a ConnectSuccessSendMsg to showHandler. After that, the start button's
 * action depends on the type field, which the CaptureOperation listener callbacks set: 1 means no
 * drive, 2 means checking, 3 means capturing and 4 means saved. Clicks at states 0, 1 and 4 call
 * start, clicks at 3 stop the capture, and clicks at 2 do nothing. showHandler also runs the
 * one-second countdown and the delayed save confirmation, so onDestroy clears it before
 * unregistering it.
 */
package com.zz.testengine.module.capturepackage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrevex.sdk.Utils;
import com.dalrevex.sdk.operation.CaptureOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.MBaseActivity;
import com.zz.testengine.R;

import java.lang.reflect.Field;

public class CapturePackageActivity extends MBaseActivity implements View.OnClickListener {

    private static final String TAG = "CapturePackageActivity";

    private Button mInput_btn;
    private Button mStart_btn;
    private ProgressBar mProgress_pb;
    private TextView mProgressTime_tv;

    private String mFileName = null;
    private CaptureOperation operation;

    /**
     * Becomes true once showHandler sees a ConnectSuccessSendMsg; until then onClick only shows a
     * toast, so neither start nor the file-name dialog can reach operation.
     */
    private boolean isConnectPMT = false;

    @Override
    public void onClick(View view) {
        if (!isConnectPMT) {
            ToastUtil.getInstance().toastShowS("正在连接设备，请稍后！");
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_capturePackage_start) {
            onClick_Start();
        } else if (id == R.id.btn_capturePackage_inputFileName) {
            ShowCalibrateWindow();
        }
    }

    /**
     * 创建窗口
     */protected void ShowCalibrateWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.dialog_capturepackage_inputserver, null);
        EditText content_et = (EditText) textEntryView.findViewById(R.id.power_edit);
        //输入时自动大写
        content_et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入文件名：").setCancelable(false).setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText content_et = (EditText) textEntryView.findViewById(R.id.power_edit);
                String content = content_et.getText().toString();
                Boolean mWantClose = false;
                // Input is rejected when it is empty, when Utils.compileExChar flags it, or when
                // it is longer than 156 characters; only the flagged-character case clears the
                // field.
                if (content.equals("") || Utils.compileExChar(content) || content.length() > 156) {// 无效输入
                    if (content.equals("")) {
                        Utils.showToast(CapturePackageActivity.this, "输入为空！");
                    } else {
                        if (content.length() > 156) {
                            Utils.showToast(CapturePackageActivity.this, "文件名不宜过长！");
                        } else {
                            Utils.showToast(CapturePackageActivity.this, "包含非法字符！");
                            content_et.setText("");
                        }
                    }
                    mWantClose = false;
                } else {// 无非法字符
                    mWantClose = true;
                }
                // 利用反射设置Dialog的mShowing字段，控制点击按钮后对话框是否关闭
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, mWantClose);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!mWantClose) {
                    return;
                }

                mFileName = content;
                operation.setFileName(mFileName);
                Log.d(TAG, "onClick: " + mFileName);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    @SuppressLint("WrongConstant")
    private void onClick_Start() {
        // Types 0, 1 and 4 all restart the operation (initial check, re-check after no drive, new
        // capture after saving), and type 2 deliberately ignores the click while the drive is
        // being checked.
        if (type == 0) {
            operation.start();
        } else if (type == 1) {
            operation.start();
        } else if (type == 2) {

        } else if (type == 3) {
            mProgress_pb.setProgress(0);
            mProgress_pb.setVisibility(View.GONE);
            mProgressTime_tv.setText("");
            mProgressTime_tv.setVisibility(View.GONE);
            // Removing the pending runnable stops the countdown before stopCapture, so the timer
            // does not keep ticking while the save dialog is shown.
            showHandler.removeCallbacks(runnable);
            operation.stopCapture();
        } else if (type == 4) {
            operation.start();
        }
    }

    /**
     * Each tick adds one to the progress bar and shows the remaining time as 600 minus progress.
     * For example, progress 75 gives 525, shown as "8:45", and progress 595 gives "0:5", because
     * seconds are not zero-padded. At progress 600 it shows "0" and stops rescheduling itself.
     */
    private Runnable runnable = new Runnable() {
        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            int progress = mProgress_pb.getProgress() + 1;
            mProgress_pb.setProgress(progress);
            String txtTemp = "";
            int time = 600 - progress;
            if (time != 0) {
                int min = time / 60;
                int sec = time % 60;
                txtTemp += min;
                txtTemp += ":" + String.valueOf(sec);
                showHandler.postDelayed(this, 1000);
            } else {
                txtTemp = "0";
            }
            mProgressTime_tv.setText(txtTemp);
        }
    };

    /**
     * Start-button state. 0 is the initial value, and only the listener callbacks below change it.
     */
    private int type = 0;

    private CaptureOperation.OnCaptureOperationListener listener = new CaptureOperation.OnCaptureOperationListener() {
        @Override
        public void noUsb() {
            mStart_btn.setText("没有检测到U盘，点击重新检测U盘");
            type = 1;
        }

        @Override
        public void usbState() {
            mStart_btn.setText("正在检测U盘");
            type = 2;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void startCapture() {
            mProgress_pb.setVisibility(View.VISIBLE);
            mStart_btn.setText("正在抓包，点击停止抓包");
            type = 3;
            mProgressTime_tv.setVisibility(View.VISIBLE);
            showHandler.postDelayed(runnable, 1000);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void stopCapture() {
            final ProgressDialog dialog1 = new ProgressDialog(CapturePackageActivity.this);
            dialog1.setMessage("正在保存抓包文件，请不要拔出U盘");
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();

            showHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                    ToastUtil.getInstance().toastShowS("抓包文件保存完毕");
                    mStart_btn.setText("点击开始抓包");
                    type = 4;
                }
            }, 3000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_package);

        // Registering showHandler before sending ConnectSocketReadMsg lets it receive the
        // ConnectSuccessSendMsg that unlocks the buttons.
        ServiceEngine.getServiceEngine().addHandler(showHandler);
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());

        initView();

        // operation is created after initView, so the listener callbacks can safely update the
        // views.
        operation = new CaptureOperation(listener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (operation != null) {
            operation.stopCapture();
            operation.close();
            operation = null;
        }
        // Clearing all callbacks drops a pending countdown tick or save-dialog runnable that would
        // otherwise touch views after the activity is destroyed.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
    }

    private void initView() {
        mInput_btn = findViewById(R.id.btn_capturePackage_inputFileName);
        mStart_btn = findViewById(R.id.btn_capturePackage_start);
        mProgress_pb = findViewById(R.id.pb_capturePackage_progressbar);
        mProgressTime_tv = findViewById(R.id.pbTime_capturePackage_tv);

        mStart_btn.setText("点击检测U盘");

        mStart_btn.setOnClickListener(this);
        mInput_btn.setOnClickListener(this);
    }

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.obj instanceof ConnectSuccessSendMsg) {
                    isConnectPMT = true;
                }
            }
            super.handleMessage(msg);
        }
    };

}
