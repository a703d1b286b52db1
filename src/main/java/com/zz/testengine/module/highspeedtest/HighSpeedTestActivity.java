/*
 * Hosts a grid of high-speed test tools and manages the HighSpeedTestOperation that those tools
 * rely on. When the "startFrom" extra is "onu", it sets up the operation at once. With no extra,
 * it first opens a socket connection and sets up the operation only after the connection succeeds.
 * A presenter built in onCreate supplies the grid items; on a tap, the activity closes the
 * operation and opens the chosen screen for a result, and returning from it switches mode outside
 * ONU mode. Leaving runs a quit, a close and a delayed finish.
 */
package com.zz.testengine.module.highspeedtest;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.HighSpeedTestOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.highspeedtest.o.HighSpeedNoPPPoeGridAdapter;
import com.zz.testengine.module.main.MyGridView;

import java.util.List;
import java.util.Map;

public class HighSpeedTestActivity extends BaseActivity implements HighSpeedTestContract.View {
    private Context context = this;

    // ProgressBar控件
    private ProgressBar progressBar;

    private MyGridView gridview;
    private HighSpeedTestContract.Persenter persenter;
    private HighSpeedTestOperation highSpeedTestOperation;
    private ConnectSocketOperation connectSocketOperation;
    private ProgressDialog progressDialog;

    /**
     * Set only in onCreate, before the presenter is built, since both the presenter's list and
     * setAdapter's adapter choice depend on it.
     */
    private boolean startFromOnu = false;
    /**
     * Cleared either by the first show() in ONU-mode onCreate or by onActivityResult before it
     * calls show(), so every later show() reaches the mode-switch branch.
     */
    private volatile boolean firstTimeIn = true;

    @SuppressLint("WrongConstant")
    @Override
    public void doQuit() {
        // The spinner appears even when there is no operation to quit.
        progressBar.setVisibility(View.VISIBLE);
        if (highSpeedTestOperation != null)
            highSpeedTestOperation.doQuit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so any return from a launched screen forces show()
        // into its switch branch.
        firstTimeIn = false;
        show();
    }

    private void show() {
        // Only the ONU path of onCreate arrives here with the flag still true, so that call just
        // clears it without switching.
        if (firstTimeIn) {
            firstTimeIn = false;
        } else {
            if (!startFromOnu && highSpeedTestOperation != null) {
                // 非ONU模式
                highSpeedTestOperation.switchMode();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highspeedtest_main);

        // 初始化ProgressBar控件
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Intent intent = this.getIntent();
        intent.getStringExtra("startFrom");
        // A missing extra means non-ONU mode; an extra other than "onu" sets up neither the
        // operation nor the socket.
        if (intent.getStringExtra("startFrom") != null) {
            if ("onu".equals(intent.getStringExtra("startFrom"))) {
                startFromOnu = true;
                LogcatUtil.d("ONU模式");
                if (highSpeedTestOperation == null)
                    highSpeedTestOperation = new HighSpeedTestOperation(null);
                highSpeedTestOperation.setStartFromOnu(startFromOnu);
                highSpeedTestOperation.addOnStartHighSpeedListener(onStartHighSpeedListener);
                highSpeedTestOperation.doShowInitInfo();
                show();
            }
        } else {
            LogcatUtil.d("非ONU模式");
            connectSocketOperation = new ConnectSocketOperation();
            // The operation is created only after the socket connects, and connectFail does
            // nothing, so highSpeedTestOperation can stay null; every later use checks for that.
            connectSocketOperation.setListener(new ConnectSocketOperation.ConnectSocketListener() {
                @Override
                public void connectSuccess() {
                    if (highSpeedTestOperation == null)
                        highSpeedTestOperation = new HighSpeedTestOperation(null);
                    highSpeedTestOperation.addOnStartHighSpeedListener(onStartHighSpeedListener);
                    highSpeedTestOperation.doShowInitInfo();
                    showProgressDialog();
                }

                @Override
                public void connectFail() {

                }
            });
            connectSocketOperation.start();
        }

        // The presenter constructor calls setPersenter on this activity, so it must run before
        // initView, which calls persenter.setData(); startFromOnu has to be settled before this
        // point.
        new HighSpeedTestPersenter(this, startFromOnu);
        initView();
        mbShowExitDialog = true;
    }

    private void initView() {
        // The negative-button handler passed to setNegative quits the operation and then shows a
        // closing toast.
        setNegative(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (highSpeedTestOperation != null)
                    highSpeedTestOperation.doQuit();
                ToastUtil.getInstance().toastShowS("正在关闭高速版！");
            }
        });
        setProgressDialogMessage("等待测速版启动！\n");
        gridview = (MyGridView) this.findViewById(R.id.gridview);
        // Closes the operation before the presenter maps the tapped position to an activity class
        // and launches it.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (highSpeedTestOperation != null)
                    highSpeedTestOperation.close();
                persenter.setOnItemClick(position);
            }
        });
        persenter.setData();
    }


    @Override
    public void startActivity(Class aClass) {
        Intent intent = new Intent(this, aClass);
        // Every screen opens with request code 4, and onActivityResult reacts the same way
        // whatever the code.
        startActivityForResult(intent, 4);
    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        // Both adapters receive the same list of maps; only the adapter class differs in ONU mode.
        if (startFromOnu)
            gridview.setAdapter(new HighSpeedNoPPPoeGridAdapter(this, list));
        else
            gridview.setAdapter(new HighSpeedTestGridAdapter(this, list));
    }

    @Override
    public void onBackPressed() {
        // Marks the operation as closed so onDestroy does not close it again.
        // super.onBackPressed() is not called, so the activity ends only through the delayed
        // finish below, while the non-cancelable dialog blocks input.
        nisClose = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在退出");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        doQuit();

        if (highSpeedTestOperation != null)
            highSpeedTestOperation.close();

        // finish() is posted to run 3000 ms later instead of at once; the "正在退出" dialog stays up
        // until then.
        ToastUtil.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only if the back path has not already done so; the reference is cleared either
        // way and any exit dialog is dismissed.
        if (!nisClose && highSpeedTestOperation != null)
            highSpeedTestOperation.close();
        highSpeedTestOperation = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setPersenter(HighSpeedTestContract.Persenter persenter) {
        this.persenter = persenter;
    }

    /**
     * Maps each start-up stage of the operation to a progress-dialog message; success dismisses
     * the dialog and failure tells the user to quit and retry.
     */
    HighSpeedTestOperation.OnStartHighSpeedListener onStartHighSpeedListener = new HighSpeedTestOperation.OnStartHighSpeedListener() {

        @Override
        public void onStartSuccess() {
            dismiss();
        }

        @Override
        public void onStarting() {
            setProgressDialogMessage("正在启动高速版，请等待。。。");
        }

        @Override
        public void onStartFail() {
            setProgressDialogMessage("高速版启动失败，请退出重试");
        }

        @Override
        public void onStart() {
            setProgressDialogMessage("开始启动高速版");
        }

    };


    /**
     * Becomes true once onBackPressed has closed the operation.
     */
    private boolean nisClose = false;

}
