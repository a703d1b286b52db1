package com.zz.testengine.module.wanpppoe;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.module.pppoe.PasswordObject;
import com.dalrevex.sdk.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class PPPOEDialerActivity extends BaseActivity {
    private Spinner spinner;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pppoe_main);

        passwordObjects = getConfigInfo();

        spinner = (Spinner) findViewById(R.id.sphistory);
        //为下拉列表定义一个适配器，这里用到前面读取的账号数组
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, passwordObjects);
        //为适配器设置下拉列表下拉时的菜单样式。
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器添加到下拉列表上
        spinner.setAdapter(adapter);
        //为下拉列表设置菜单被选中的响应
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);
    }
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            show(passwordObjects[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
    private void show(PasswordObject passwordObject) {
        if(passwordObject==null)
            return;
        if (passwordObject.getUsername().trim().equals("")) {
        } else {

        }
    }
    private PasswordObject[] passwordObjects;
    private PasswordObject[] getConfigInfo() {
        List<String> ret1 = FileUtil.readFileByLines(getFilesDir() + "/config/wanpppoedialer/config.txt");
        if (ret1 != null && ret1.size() > 0) {
            List<PasswordObject> list = new ArrayList<>();
            for (String str : ret1) {
                // 每行格式：用户名|密码
                String[] ss = str.split("\\|");
                if (ss.length >= 2) {
                    PasswordObject passwordObject = new PasswordObject();
                    passwordObject.setUsername(ss[0]);
                    passwordObject.setPassword(ss[1]);
                    list.add(passwordObject);
                }
            }
            return list.toArray(new PasswordObject[list.size()]);
        } else {
            return new PasswordObject[0];
        }
    }
    public final String splitChar = "|";
}
