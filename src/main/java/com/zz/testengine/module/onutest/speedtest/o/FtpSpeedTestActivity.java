package com.zz.testengine.module.onutest.speedtest.o;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrevex.sdk.operation.FtpSpeedTestOperation;
import com.dalrevex.sdk.operation.OnResultListener;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.highspeedtest.vo.FtpObject;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtpSpeedTestActivity extends BaseActivity implements View.OnClickListener {

    private EditText etaddress;
    private EditText etport;
    private EditText etusername;
    private EditText etpassword;
    private EditText etData = null;
    private Button btnStart;
    private EditText etBufferSize;
    private Spinner spinner;
    private EditText etFile;
    private Map<String, String> configInfos = new HashMap<String, String>();
    public final String splitChar = "|";
    private FtpObject[] ftpObjects = null;
    private final int FAILURE = -1;
    private final int SUCCESS = 1;
    private final int EXIT_TEST = 14;

    private FtpSpeedTestOperation ftpSpeedTestOperation;

    private volatile boolean isRunning = false;
    private int ignoreTime = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highspeed_ftptest);
        ftpSpeedTestOperation = new FtpSpeedTestOperation();
        ftpSpeedTestOperation.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult(Object data) {
                etData.append(String.valueOf(data));
                etData.setSelection(etData.getText().length());
            }

            @Override
            public void end() {
                finish();
            }
        });
        etData = (EditText) findViewById(R.id.etData);
        etaddress = (EditText) findViewById(R.id.etFtpAddress);
        etport = (EditText) findViewById(R.id.etFtpPort);
        etusername = (EditText) findViewById(R.id.etUserName);
        etpassword = (EditText) findViewById(R.id.etPassword);
        etFile = (EditText) findViewById(R.id.etFile);
        etBufferSize = (EditText) findViewById(R.id.etBufferSize);
        ftpObjects = getConfigInfo();
        spinner = (Spinner) findViewById(R.id.sphistory);


        ArrayAdapter<FtpObject> adapter = new ArrayAdapter<FtpObject>(FtpSpeedTestActivity.this, android.R.layout.simple_spinner_item, ftpObjects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);

        this.btnStart = (Button) findViewById(R.id.btnStart);
        this.btnStart.setOnClickListener(this);
        findViewById(R.id.btnStop).setOnClickListener(this);
        findViewById(R.id.btnSaveFtp).setOnClickListener(this);
        findViewById(R.id.btnRemoveFtp).setOnClickListener(this);
        findViewById(R.id.btnQuitFtp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart) {
            if (isRunning) {
                ToastUtil.getInstance().toastShowS("正在测试中。。");
            } else {
                etData.append("开始测速,请等待...\n");
                doSpeedTest();
            }
        } else if (v.getId() == R.id.btnStop) {
            this.isRunning = false;
            ftpSpeedTestOperation.stop();
        } else if (v.getId() == R.id.btnSaveFtp) {
            doSave();
        } else if (v.getId() == R.id.btnRemoveFtp) {
            if (spinner.getSelectedItem() == null) {
                return;
            }
            FtpObject ftpObject = (FtpObject) spinner.getSelectedItem();

            // Rebuild the entry array without the selected item
            FtpObject[] newObj = new FtpObject[ftpObjects.length - 1];
            int j = 0;
            for (FtpObject obj : ftpObjects) {
                if (obj != ftpObject) {
                    newObj[j] = obj;
                    j++;
                }
            }

            ftpObjects = newObj;
            ArrayAdapter<FtpObject> adapter = new ArrayAdapter<FtpObject>(FtpSpeedTestActivity.this, android.R.layout.simple_spinner_item, ftpObjects);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            configInfos.remove(ftpObject.getAddress());
            FileUtil.writeFile(getFilesDir() + "/config/speed/ftpconfig.txt", configInfos);
            ToastUtil.getInstance().toastShowS("删除成功");
        } else if (v.getId() == R.id.btnQuitFtp) {
            ftpSpeedTestOperation.exit();
        }

    }

    @Override
    protected void doQuit() {
        ftpSpeedTestOperation.stop();
        finish();
    }

    private void doSpeedTest() {
        if (CommonUtil.isEmpty(etaddress) || CommonUtil.isEmpty(etport) || CommonUtil.isEmpty(etusername) || CommonUtil.isEmpty(etpassword) || CommonUtil.isEmpty(etBufferSize)) {
            ToastUtil.getInstance().toastShowS("请输入信息!");
            return;
        }
        String ip = etaddress.getText().toString();
        String port = etport.getText().toString();
        String username = etusername.getText().toString();
        String password = etpassword.getText().toString();
        String file = etFile.getText().toString();
        String buffer = CommonUtil.isEmpty(etBufferSize) ? null : etBufferSize.getText().toString();
        this.isRunning = true;
        ftpSpeedTestOperation.startFtpSpeedTest(ip, port, username, password, file, buffer);
    }

    private void show(FtpObject obj) {
        etaddress.setText(obj.getAddress());
        etport.setText(String.valueOf(obj.getPort()));
        etusername.setText(obj.getUsername());
        etpassword.setText(obj.getPassword());
        etFile.setText(obj.getFile());
        etBufferSize.setText(obj.getBufferSize());

    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            show(ftpObjects[position]);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    private FtpObject[] getConfigInfo() {
        List<String> list = null;
        list = FileUtil.readFileByLines(getFilesDir() + "/config/speed/ftpconfig.txt");
        if (list != null && list.size() > 0) {
            List<FtpObject> infos = new ArrayList<FtpObject>();
            for (String item : list) {
                String[] items = item.split("\\" + this.splitChar);
                if (items.length >= 6) {
                    FtpObject obj = new FtpObject();
                    obj.setAddress(items[0]);
                    obj.setPort(Integer.parseInt(items[1]));
                    obj.setUsername(items[2]);
                    obj.setPassword(items[3]);
                    obj.setFile(items[4]);
                    obj.setBufferSize(items[5]);
                    infos.add(obj);
                    configInfos.put(items[0], item);
                }
            }
            FtpObject[] array = infos.toArray(new FtpObject[infos.size()]);
            return array;
        }
        return new FtpObject[0];
    }

    private void doSave() {
        if (CommonUtil.isEmpty(etaddress) || CommonUtil.isEmpty(etport) || CommonUtil.isEmpty(etusername) || CommonUtil.isEmpty(etpassword) || CommonUtil.isEmpty(etBufferSize)) {
            ToastUtil.getInstance().toastShowS("请输入信息!");
            return;
        }
        String ip = etaddress.getText().toString();
        String port = etport.getText().toString();
        String username = etusername.getText().toString();
        String password = etpassword.getText().toString();
        String file = etFile.getText().toString();
        String buffer = etBufferSize.getText().toString();
        String info = ip + "|" + port + "|" + username + "|" + password + "|" + file + "|" + buffer;
        configInfos.put(ip, info);
        FileUtil.writeFile(getFilesDir() + "/config/speed/ftpconfig.txt", configInfos);
        ToastUtil.getInstance().toastShowS("保存成功");
    }
}
