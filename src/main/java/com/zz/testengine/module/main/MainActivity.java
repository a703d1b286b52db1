/*
 * Main screen activity that shows a grid of test modules supplied by the presenter, checks a
 * remote version file at startup and, when it differs, downloads, signature-checks and installs a
 * new APK. The version check and the download run on background threads and report back through
 * mhandler: message 1 shows a toast and message 3 opens the upgrade dialog on the main thread.
 * onCreate must build the presenter before initView, because initView asks it to fill the grid.
 * onResume reloads the saved multi-machine server address that the button opens in a browser, and
 * onDestroy clears that address and disconnects the service.
 */
package com.zz.testengine.module.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.UpgradeApkView;
import com.zz.testengine.Version;
import com.zz.testengine.VersionConst;
import com.zz.testengine.module.getversion.SystemInformationActivity;
import com.zz.testengine.xml.PullXMLReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements MaiinContract.View {

    private MyGridView gridview;
    private MainPersenter persenter;
    private AlertDialog.Builder builder;

    private Dialog upgradeDialog;
    private UpgradeApkView upgradeApkView;
    /**
     * True until the startup hint has been shown or an activity result has come back; show() only
     * toasts while it is still true.
     */
    private volatile boolean first = true;
    /**
     * Server address read from preferences in each onResume; the multi-machine button builds its
     * link from it, so it always holds the value from the latest resume.
     */
    private String serverURL;
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           // Skips the work if the current thread has been interrupted. Otherwise what 1 toasts
           // msg.obj as text and what 3 opens the upgrade dialog and starts the download; other
           // codes are ignored.
           if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 1:
                        String string = msg.obj.toString();
                        ToastUtil.getInstance().toastShowS(string);
                        break;
                    case 3:
                        startUpgrade();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuSystemInformation) {
            ShowSystemInformation();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowSystemInformation() {
        Intent intent = new Intent(this, SystemInformationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back shows a toast and finishes the activity directly, without calling
        // super.onBackPressed.
        ToastUtil.getInstance().toastShowS("请关闭电源R/G/E");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its code, marks the startup hint as already shown.
        first = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isAdd = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The presenter has to exist before initView, which calls persenter.setData to fill the
        // grid; persenter.start launches the background service first.
        persenter = new MainPersenter(this);
        persenter.start();
        initView();
        show();
        // Returns at once; the version check runs on its own thread and reports through mhandler.
        judgeVersion();
        checkPermission();
    }

    /****
     * 开启升级
     */
    private void startUpgrade() {
        // Runs on the main thread from mhandler message 3. Each call builds a new non-cancelable
        // dialog holding an UpgradeApkView that receives mhandler, then starts downFile on a
        // separate thread so the network work stays off the main thread.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("更新版本");
        if (upgradeDialog == null) {
            upgradeApkView = new UpgradeApkView(this);
            upgradeApkView.setHandler(mhandler);
            builder.setView(upgradeApkView);
            builder.setCancelable(false);
        }
        builder.show();
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downFile();
            }

        });

        updateThread.start();

    }

    /**
     * 下载APK 文件
     */
    private void downFile() {
        try {
            // Runs on the thread started by startUpgrade. Any exception in the connection, size
            // check, copy or signature check lands in the catch below, which posts message 1 so
            // the failure toast is shown on the main thread.
            URL url = new URL(VersionConst.httpUrl() + "TestEngine.apk");
            // 连接到服务器
            URLConnection httpUrlConnection = url.openConnection();
            // 不使用缓存
            httpUrlConnection.setUseCaches(false);

            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(false);

            // 网络连接超时设置为10s
            httpUrlConnection.setConnectTimeout(10000);
            // 读取超时设置为10s
            httpUrlConnection.setReadTimeout(10000);
            // Asks for an uncompressed body so getContentLength reports the real file size used as
            // the divisor for progress.
            httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");

            InputStream input = httpUrlConnection.getInputStream();

            // 获取APK 文件大小 ,为百分比占位
            int filesize = httpUrlConnection.getContentLength();
            // getContentLength returns -1 when the size is unknown; that or zero aborts the
            // download, since the size is needed for the percentage.
            if (filesize <= 0) {
                throw new RuntimeException("文件为空！ ");
            }
            if (input == null) {
                throw new RuntimeException("无法获取文件！");
            }
            // APK 保存路径
            File file = new File("/sdcard/TestEngine.apk");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Opening the stream replaces any earlier contents of the file.
            FileOutputStream output = new FileOutputStream(file);
            // 读取大文件
            byte[] buffer = new byte[1024];
            int len = 0;
            int processLength = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);

                // Progress is computed in long so large byte counts cannot overflow int; for
                // example 512000 of 2048000 bytes gives 51200000 / 2048000 = 25, shown as 25%.
                processLength += len;
                // 计算进度条位置
                int progress = (int) (processLength * 100L / filesize);
                // 更新进度
                String message = "正在下载 :" + progress + "%";
                upgradeApkView.showStatus(message, progress);
            }
            // Both streams are closed before the signature check so the archive on disk is
            // complete.
            output.close();
            input.close();
            // 校验安装包签名与当前应用一致
            if (!isSignedLikeThisApp("/sdcard/TestEngine.apk")) {
                // An archive whose package name or signatures differ from this app's is deleted
                // and reported as a download failure.
                file.delete();
                throw new RuntimeException("安装包签名不一致！");
            }
            // 完成后更新界面
            upgradeApkView.showStatus("下载完成！", 100);
            // 安装文件
            installAPK("/sdcard/TestEngine.apk");
        } catch (Exception ex) {
            mhandler.obtainMessage(1, "下载更新文件失败!").sendToTarget();
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name and its signature array equals this app's element by element in the same order.
     * A parse failure or a missing own package returns false.
     */
    private boolean isSignedLikeThisApp(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装APK
     */
    private void installAPK(String path) {
        // Opens the system installer through ACTION_VIEW with the APK MIME type; setDataAndType
        // keeps the file URI while adding the type. The process is killed right after the
        // installer is started.
        File apkFile = new File(path);
        Uri uri = Uri.fromFile(apkFile);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(i);
        //退出进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void startApk() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.zz.testengine");
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void judgeVersion() {
        // Fetches version.xml on a background thread with a 3-second connect timeout and parses it
        // with PullXMLReader. Only the last entry's code is compared, and only for equality with
        // the built-in string 1.0.3, so any different code, older or newer, starts an update.
        // Message 1 is posted before 3, so the toast comes before the dialog. Network and parse
        // errors are swallowed and no update is offered.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream mInputStream = null;
                try {
                    URL url = new URL(VersionConst.httpUrl() + "version.xml");
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(3 * 1000);
                    urlConnection.connect();
                    mInputStream = urlConnection.getInputStream();
                    List<Version> list = PullXMLReader.readXMLForVersion(mInputStream);
                    if (list != null && list.size() > 0) {
                        String version = "1.0.3";
                        if (!version.equals(list.get(list.size() - 1).getCode())) {
                            //需要更新版本
                            mhandler.obtainMessage(1, "发现新版本，开始更新!").sendToTarget();
                            mhandler.obtainMessage(3).sendToTarget();
                        }
                    }
                } catch (Exception e) {

                } finally {
                    // Runs on every path, including failures, so the stream is closed once it was
                    // opened.
                    if (mInputStream != null) {
                        try {
                            mInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();

    }


    private void show() {
        // The long hint appears only while first is still true; the flag is then cleared either
        // way.
        if (first)
            ToastUtil.getInstance().toastShowL("请开启总电源和电源R/G/E！（启动时间约80秒）\n并且连接星河测试终端WIFI！");
        first = false;
    }

    private void initView() {
        gridview = findViewById(R.id.gridview);
        // Clicks are forwarded by position to the presenter, which turns the position into an
        // activity class.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                persenter.onClick(position);
            }
        });
        persenter.setData();

        // 跳转至浏览器见多机配置Web
        findViewById(R.id.bt_go_mutli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("http://" + serverURL.replaceAll(" ", ""));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout ll_mutli = findViewById(R.id.ll_mutli);
        TextView tv_mutli_result = findViewById(R.id.tv_mutli_result);
        // Read again on every resume so an address saved on another screen appears on return; an
        // empty value hides the whole multi-machine section.
        serverURL = PreferenceManager.getInstance().getValue("HxboxServer");

        if ("".equals(serverURL)) {
            ll_mutli.setVisibility(View.GONE);
        } else {
            ll_mutli.setVisibility(View.VISIBLE);
            // 服务器地址
            tv_mutli_result.setText("上次多机服务地址：" + serverURL);
        }
    }


    /**
     * Collects whichever of storage write, storage read and coarse location are not yet granted
     * and requests them together in one request. Returns true when nothing is missing and false
     * when a request was made; an exception is treated as granted.
     */
    private boolean checkPermission() {
        try {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            } else {
                return true;
            }
        } catch (Exception ignored) {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (permissions.length == 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else if (permissions.length == 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @Override
    public void startActivity(Class aClass) {
        // Launches the given activity class with an explicit intent, as the contract's presenter
        // asks.
        startActivity(new Intent(this, aClass));
    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        // Used by MainPersenter.setData; the list of maps is handed to MainGridAdapter for the
        // grid.
        ListAdapter adapter = new MainGridAdapter(this, list);
        gridview.setAdapter(adapter);
    }

    @Override
    public void setAdapter(String[] texts, int[] imgIds, Class[] calss) {
        // Overload taking parallel arrays of labels, image ids and target classes.
        ListAdapter adapter = new MainGridAdapter(this, texts, imgIds, calss);
        gridview.setAdapter(adapter);
    }

    @Override
    public void setPersenter(MaiinContract.Persenter persenter) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is told to disconnect its socket and the saved server address is cleared, so
        // the next onResume hides the multi-machine section until a new address is stored.
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
        PreferenceManager.getInstance().setValue("HxboxServer","");
    }
}
