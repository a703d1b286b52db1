/*
 * Fetches a list of upgrade files from a server, shows it as a checkable list, downloads the
 * checked files to local storage, and uploads a chosen file to a connected device. Two background
 * threads do the work: one fetches and parses the configuration XML, the other downloads files.
 * Both post message codes to the main-thread handler, which updates the progress bar and status
 * text from the shared fields finalConfigInfos, downLoadFilePosition, fileSize and fileName. The
 * upgrade path has three steps. The upgrade button asks the service engine to connect, the handler
 * opens the file explorer on success, and the chosen path comes back as a broadcast that starts an
 * UpgradeOperation whose listener drives the dialogs. The handler and the receiver are registered
 * in onCreate and released in onDestroy.
 */
package com.zz.testengine.module.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrevex.sdk.operation.UpgradeOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.SocketConnectTimeOutSendMsg;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.VersionConst;
import com.zz.testengine.xml.PullXMLReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewUpgradeEngineActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar = null;
    private List<ConfigInfo> finalConfigInfos;
    /**
     * Bytes written so far for the current download. downFile resets it for each file, and the
     * handler divides it by fileSize to get the percentage.
     */
    private long downLoadFilePosition = 0;
    /**
     * Content-Length of the file being downloaded. downFile rejects values of zero or below before
     * it posts any progress message.
     */
    private int fileSize = 0;
    private TextView tv = null;
    private String fileName = "";
    /**
     * Set by the download thread for the whole selection loop, so a second press of the download
     * button is refused with a toast.
     */
    private boolean isDownloadNow = false;
    private final String TAG = "download";
    private final String config = "androidfileconfig.xml";
    /**
     * Written on the main thread by the exit dialog and read by the download thread, which checks
     * it before each file and after each buffer read.
     */
    private volatile boolean forceStop = false;
    /**
     * Codes sent through the handler by sendMsg. Download failure uses the literal code 4 and
     * carries the error text in obj.
     */
    private final int MSG_FINISHED = 110;
    private final int MSG_SHOW_STATUS = 1;
    private final int MSG_SHOW_LIST = 7;
    private final int MSG_CONNECT_ERROR = 8;
    private final int MSG_SHOW_PROGRESS = 15;
    private UpgradeOperation upgradeOperation;
    private ProgressDialog progressDialog;
    /**
     * Path of the file picked for upgrade. The progress listener cuts the displayed file name out
     * of this path.
     */
    private String imgFilePath = null;
    private ProgressBar connectProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isAdd = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_download);
        /***
         * 为了接收在线程中的消息
         */
        ServiceEngine.getServiceEngine().addHandler(handler);
        // 升级进度对话框
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在升级，请等待！");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // This button only ends the running operation. An AlertDialog button also dismisses the
        // dialog on click.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogcatUtil.d("取消升级");
                if (upgradeOperation != null) {
                    upgradeOperation.end();
                }
            }
        });
        progressBar = findViewById(R.id.down_pb);
        connectProgress = findViewById(R.id.progressBar);
        tv = findViewById(R.id.textView);

        findViewById(R.id.btnQuit).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btnUpgrade).setOnClickListener(this);
        findViewById(R.id.btnShow).setOnClickListener(this);

        // Loads the upgrade file list as soon as the screen opens. The show button repeats this
        // load.
        waitForConnect();

        /**
         * 为了接收选择的升级文件
         */
        IntentFilter intentFilte = new IntentFilter();
        intentFilte.addAction("com.zz.testengine.action.FILE_SELECTOR");
        // Registered here and unregistered in onDestroy, so a selected path is only received while
        // this activity exists.
        registerReceiver(filePathReceiver, intentFilte);
    }

    private BroadcastReceiver filePathReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zz.testengine.action.FILE_SELECTOR")) {
                imgFilePath = intent.getStringExtra("path");
                LogcatUtil.d("将要升级的文件：" + imgFilePath);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // Closes any earlier operation before a new one starts, so only one operation
                // reports to the shared listener.
                if (upgradeOperation != null) {
                    upgradeOperation.close();
                    upgradeOperation = null;
                }
                upgradeOperation = new UpgradeOperation();
                upgradeOperation.setOnUpgradeOperationListener(listener);
                upgradeOperation.start(imgFilePath);
            }
        }
    };

    /**
     * 升级监听
     */
    @SuppressLint("SetTextI18n")
    private UpgradeOperation.OnUpgradeOperationListener listener = new UpgradeOperation.OnUpgradeOperationListener() {

        @Override
        public void startSendFile() {
            if (progressDialog != null) {
                progressDialog.setMessage("正在升级，请等待！");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onUpgradeProgress(int value) {
            progressBar.setProgress(value);
            // Shows only the part after the last separator. For example, "/x/y/img.bin" at 40 is
            // shown as "正在上传 img.bin:40%".
            tv.setText("正在上传 " + imgFilePath.substring(imgFilePath.lastIndexOf(File.separator) + 1) + ":" + value + "%");
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void sendFileEnd() {
            // 文件发送完成，等待检查升级文件
            if (progressDialog != null) {
                progressDialog.setMessage("上传升级文件完成，正在检查升级文件！");
            }
            tv.setText("上传升级文件完成，正在检查升级文件！");
            LogcatUtil.d("升级的文件是：" + imgFilePath.substring(imgFilePath.indexOf(File.separator) + 1));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void upgradeSuccess() {
            // 升级成功
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            tv.setText("升级成功，设备正在重启！");
            ProgressDialog dialog = new ProgressDialog(NewUpgradeEngineActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("升级成功，设备正在重启！请耐心等待一分钟！");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Posting on the text view runs finish on the main thread 90 seconds after the success
            // dialog appears.
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 90000);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void upgradeSuccess(boolean showLongTime) {
            // 升级成功
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            tv.setText("升级成功，设备正在重启！");
            ProgressDialog dialog = new ProgressDialog(NewUpgradeEngineActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("升级成功，设备正在重启！请耐心等待一分钟！");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, showLongTime ? 120000 : 90000);

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void upgradeFail(String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Error codes "7" and "8" get their own messages. Any other code is shown as it was
            // received.
            if (error.equals("7")) {
                tv.setText("文件没有发送完");
            } else if (error.equals("8")) {
                tv.setText("文件校验失败");
            } else {
                tv.setText("升级失败，错误类型：" + error);
            }
            LogcatUtil.d("错误类型：" + error);
        }

        @Override
        public void retry() {
            // 重试
            if (progressDialog != null) {
                if (progressDialog != null) {
                    progressDialog.setMessage("第一次升级失败，正在重试，请等待！");
                }
            }
        }
    };

    /**
     * 按钮操作
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnQuit) {
            dialog();
        } else if (v.getId() == R.id.btn_download) {

            if (isDownloadNow) {
                ToastUtil.getInstance().toastShowS("正在下载，请稍等！");
            } else {
                // Clears any earlier stop request so the new loop does not break out before its
                // first file.
                forceStop = false;
                startDownload(finalConfigInfos);
            }
        } else if (v.getId() == R.id.btnUpgrade) {
            /**
             * 请求连接设备以升级
             */
            ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        } else if (v.getId() == R.id.btnShow) {
            waitForConnect();
        }
    }

    /**
     * Despite the name, this fetches the configuration XML on a new thread, parses it into
     * ConfigInfo entries, stores them in finalConfigInfos and then posts MSG_SHOW_LIST. Any
     * exception posts MSG_CONNECT_ERROR instead.
     */
    private void waitForConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                sendMsg(MSG_SHOW_PROGRESS);
                try {
                    URL url = new URL(VersionConst.httpUrl() + config);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    inputStream = conn.getInputStream();
                    List<ConfigInfo> configInfos = PullXMLReader.readXML(inputStream);
                    // Assigned before MSG_SHOW_LIST is sent, so show() on the main thread sees the
                    // new list.
                    finalConfigInfos = configInfos;
                    inputStream.close();
                    /**
                     * 显示列表
                     */
                    sendMsg(MSG_SHOW_LIST);
                } catch (Exception e) {
                    // On failure finalConfigInfos keeps its previous value, which is null on the
                    // first load.
                    sendMsg(MSG_CONNECT_ERROR);
                }
            }
        }).start();
    }

    /**
     * Downloads every checked entry one after another on a single thread, in the iteration order
     * of the static selection map. Each map key is a list position that indexes finalConfigInfos.
     */
    private void startDownload(final List<ConfigInfo> finalConfigInfos) {
        new Thread() {

            public void run() {
                try {
                    isDownloadNow = true;
                    for (Map.Entry<Integer, Boolean> entry : UpgradeAdapter.isSelected.entrySet()) {
                        if (forceStop) {
                            break;
                        }
                        if (entry.getValue()) {
                            ConfigInfo finalConfigInfo = finalConfigInfos.get(entry.getKey());
                            String fileName_t = finalConfigInfo.getName();
                            // A non-empty rename only changes the local file name; the server URL
                            // is still built from getName. For example, name "a.bin" with rename
                            // "b.bin" fetches a.bin and saves it as b.bin.
                            if (finalConfigInfo.getRename() != null && !finalConfigInfo.getRename().equals("")) {
                                fileName_t = finalConfigInfo.getRename();
                            }
                            final String fileName = fileName_t;
                            try {
                                File temp = new File("/sdcard/ponversion/");
                                if (!temp.isDirectory()) {
                                    temp.mkdirs();
                                }
                                File target = new File(temp, fileName);
                                String basePath = temp.getCanonicalPath() + File.separator;
                                // Canonical paths resolve "..", so a name such as "../x" lands
                                // outside the download directory and is rejected. The rejection is
                                // reported through the failure message like any other error.
                                if (!target.getCanonicalPath().startsWith(basePath)) {
                                    throw new IOException("无效的文件名：" + fileName);
                                }
                                // Copied into the activity field so the handler's progress and
                                // completion text name this file.
                                NewUpgradeEngineActivity.this.fileName = fileName;
                                downFile(VersionConst.httpUrl() + URLEncoder.encode(finalConfigInfo.getName(), "UTF-8"), "/sdcard/ponversion/" + fileName);
                            } catch (Exception e) {
                                // A failed file is reported and then skipped, and the loop moves
                                // on to the next checked entry after a 100 ms pause.
                                handler.obtainMessage(4, e.getMessage()).sendToTarget();
                                SystemClock.sleep(100);
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached after a normal finish or a forced break, so the download button
                    // works again.
                    isDownloadNow = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isDownloadNow = false;
                }
            }
        }.start();
    }

    @Override
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("deprecation")
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pauses the main thread for 500 ms before closing. The download thread only
                // notices the flag at its next buffer read or its next file.
                forceStop = true;
                SystemClock.sleep(500);
                dialog.dismiss();
                NewUpgradeEngineActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 返回键弹出退出确认
         */
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The back key without auto-repeat opens the exit confirmation. False is returned for
            // every key and super is never called.
            dialog();
        }
        return false;
    }

    /**
     * Blocking download called on the download thread. It copies the response into the given path
     * in 1024-byte chunks, posting MSG_SHOW_STATUS after each chunk and MSG_FINISHED at the end.
     */
    public void downFile(String url, String path) throws IOException {
        LogcatUtil.d(url);
        URL uRL = new URL(url);
        URLConnection conn = uRL.openConnection();
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Asks the server for uncompressed content, so Content-Length matches the number of bytes
        // read and the percentage can reach 100.
        conn.setRequestProperty("Accept-Encoding", "identity");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = null;
        try {
            fileSize = conn.getContentLength();
            // getContentLength returns -1 when the length is unknown. Zero or unknown lengths are
            // rejected before any progress is posted, because the handler divides by fileSize.
            if (fileSize <= 0) {
                throw new RuntimeException("文件为空！ ");
            }
            if (is == null) {
                throw new RuntimeException("无法获取文件！");
            }
            File file = new File(path);
            try {
                // A failure here is only logged. FileOutputStream then creates or truncates the
                // file itself.
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            downLoadFilePosition = 0;
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                // 停止下载时不再报告完成
                if (forceStop) {
                    // A stop returns without MSG_FINISHED, leaving a partial file. The finally
                    // blocks still close both streams.
                    return;
                }
                fos.write(buf, 0, len);
                downLoadFilePosition += len;
                // One message is posted per chunk, so a 1 MB file posts about 1024 updates.
                sendMsg(MSG_SHOW_STATUS);
            }
            sendMsg(MSG_FINISHED);
        } finally {
            // Nested finally blocks close the input stream even if closing the output stream
            // throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }


    /**
     * Created during construction, so it runs on the main thread. Every message goes through both
     * checks: service-engine messages are matched by the type of obj, and local codes by what.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.obj instanceof ConnectSuccessSendMsg) {
                    // A successful connection opens the file explorer. The file picked there
                    // returns through filePathReceiver.
                    Intent intent = new Intent(NewUpgradeEngineActivity.this, FSExplorerActivity.class);
                    startActivity(intent);
                } else if (msg.obj instanceof SocketConnectTimeOutSendMsg) {
                    ToastUtil.getInstance().toastShowS("没有连接到PMT-200，无法升级！");
                }
            }
            if (msg.what == MSG_SHOW_STATUS) {
                // Multiplies before dividing so the long does not truncate to 0. For example,
                // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                progressBar.setProgress((int) (downLoadFilePosition * 100 / fileSize));
                int current = (int) (100 * downLoadFilePosition / fileSize);
                tv.setText("正在下载 " + fileName + ":" + current + "%");
            } else if (msg.what == MSG_SHOW_LIST) {
                connectProgress.setVisibility(View.INVISIBLE);
                // show() replaces the adapter, which also resets the static selection map.
                show();
            } else if (msg.what == MSG_SHOW_PROGRESS) {
                connectProgress.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_CONNECT_ERROR) {
                connectProgress.setVisibility(View.INVISIBLE);
                tv.setText("无法获取升级文件列表！");
            } else if (msg.what == 4) {
                tv.setText("下载失败：" + msg.obj);
            } else if (msg.what == MSG_FINISHED) {
                tv.setText("下载 " + fileName + "完成！");
                progressBar.setProgress(100);
            }
        }
    };

    private void sendMsg(int what) {
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    /**
     * Binds the fetched list to the ListView. Tapping a row flips its checkbox and records the new
     * state in the static map that startDownload reads.
     */
    private void show() {
        ListView listView = (ListView) findViewById(R.id.lv);
        UpgradeAdapter upgradeAdapter = new UpgradeAdapter(this);
        // An empty list lets the adapter initialise even when the fetch produced nothing.
        if (finalConfigInfos == null) {
            finalConfigInfos = new ArrayList<>();
        }
        upgradeAdapter.init(finalConfigInfos);
        listView.setAdapter(upgradeAdapter);

        listView.setItemsCanFocus(false);
        // Single-choice mode does not limit selection here. The checked state is tracked in the
        // static map, so several rows can be checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the holder that the adapter's getView attached when it created the
                // row.
                UpgradeAdapter.ViewHolder vHollder = (UpgradeAdapter.ViewHolder) view.getTag();
                vHollder.cBox.toggle();
                UpgradeAdapter.isSelected.put(position, vHollder.cBox.isChecked());
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the upgrade operation, stops the broadcasts and removes the handler from the
        // service engine, so nothing reaches the destroyed activity.
        if (upgradeOperation != null) {
            upgradeOperation.close();
            upgradeOperation = null;
        }
        unregisterReceiver(filePathReceiver);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
