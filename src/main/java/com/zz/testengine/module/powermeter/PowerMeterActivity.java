package com.zz.testengine.module.powermeter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zz.testengine.BaseActivity;
import com.zz.testengine.Environment;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.zz.testengine.util.ByteUtil;

import java.util.ArrayList;

public class PowerMeterActivity extends BaseActivity {


    private static final String TAG = "PowerMeterActivity";
    private RelativeLayout parent;
    private int pwidth;
    private PopupWindow selectPopupWindow = null;
    private OptionsAdapter optionAdapter = null;
    private ArrayList<String> datas = new ArrayList<String>();
    private ListView listView = null;
    private boolean flag = false;
    private String mCurStrWavelength = "10000";
    private Button mBtnWavelengthChange;
    private Button mBtnCalibrate;
    private TextView mtvWavelength;
    private TextView mtvPower;
    private String mCmdReadPower;
    private Handler handler;

    private final int SHOW_READ_POWER = -1;
    private final int EXIT_READ_POWER = 2;
    private final int PAUSE_READ_POWER = 3;
    private boolean mContinueReadPower = true;
    private boolean mbReadPower = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.powermeter_main);
        mCmdReadPower = String.format("EXT:%d",
                ExtCmdMessage.EXT_TEST_GET_OPTICALPOWER.getValue());
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case SHOW_READ_POWER:
                            if (msg.obj != null)
                                showPower(msg.obj.toString());
                            break;
                        case 10000: {
                            Toast.makeText(PowerMeterActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                        break;
                        case EXIT_READ_POWER:
                            exitPowerRead();
                            break;
                        case PAUSE_READ_POWER:
                            pausePowerRead();
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        doInitPort();
        startReadPower();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        while (!flag) {
            initWedget();
            flag = true;
        }
    }

    public void initWedget() {
        handler = new MyHandler();
        parent = (RelativeLayout) findViewById(R.id.relativLayoutWavelength);
        mBtnWavelengthChange = (Button) findViewById(R.id.btnWavelengthChange);
        mBtnCalibrate = (Button) findViewById(R.id.btnCalibrate);
        mtvWavelength = (TextView) findViewById(R.id.tvWavelength);
        mtvPower = (TextView) findViewById(R.id.tvPower);

        pwidth = parent.getWidth() / 2; //PopupWindow的宽度为父布局宽度的一半
        initDatas();
        String datass[] = new String[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            datass[i] = datas.get(i);
        }
        ArrayAdapter<String> arradapter2 = new ArrayAdapter<String>(PowerMeterActivity.this,
                R.layout.powermeter_wavelength_item, datass);

        mBtnWavelengthChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    popupWindowShowing();
                }
            }
        });

        mBtnCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCalibrateWindow();
            }
        });
        initPopuWindow();
    }

    protected void ShowCalibrateWindow() {
        handler.obtainMessage(PAUSE_READ_POWER).sendToTarget();
        LayoutInflater factory = LayoutInflater.from(PowerMeterActivity.this);
        final View textEntryView = factory.inflate(R.layout.dialog_powermeter_calibrate, null);
        EditText et = ((EditText) textEntryView.findViewById(R.id.power_edit));
        et.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(PowerMeterActivity.this)
                .setTitle(getString(R.string.calibrate))
                .setView(textEntryView)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(mContinueReadPower == false ) return;
                                String strPower = ((EditText) textEntryView
                                        .findViewById(R.id.power_edit))
                                        .getText().toString();
                                Calibrate(strPower);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mbReadPower = true;
                            }
                        }).setNegativeButton(getString(R.string.quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mbReadPower = true;
                    }
                }).create().show();
    }

    protected void pausePowerRead() {
        mbReadPower = false;
    }

    protected void exitPowerRead() {
        mContinueReadPower = false;
        mbReadPower = false;
    }

    protected void showPower(String value) {
        Log.d(TAG,"showPower: " + value);
        String strPowerPre = "RESULT:";
        int begin = value.indexOf(strPowerPre);
        if (-1 == begin) {
            return;
        }
        begin += strPowerPre.length();
        String append = value.substring(begin, value.length()-2);
        String[] strValues = append.split(",");
        if (strValues.length < 5) {
            return;
        }
        byte[] powers = new byte[4];
        for (int i = 0; i < 4; i++) {
            if (strValues[i].length() > 2) {
                strValues[i] = strValues[i].substring(strValues[i].length() - 2,
                        strValues[i].length());
            }
            powers[i] = (byte) Integer.parseInt(strValues[i], 16);
        }

        float power = ByteUtil.getFloat(powers);
        {
            power = mwToDBm(power);
        }

        int curCmdWavelength = indexToWavelength(Integer.parseInt(strValues[4]));
        mCurStrWavelength = String.valueOf(curCmdWavelength);

        mtvWavelength.setText(mCurStrWavelength);
        mtvPower.setText(String.format("%.2f", power));
    }


    @Override
    public void onBackPressed() {
        exitPowerRead();
        new Thread(new Runnable() {
            public void run() {
                Environment.closeSocket();
                doFinish();
            }
        }).start();
    }

    private void doFinish() {
        finish();
    }

    private void doInitPort() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Environment.initSocket();
                Environment.sendLine(mCmdReadPower);
            }
        }).start();
    }

    // the device answers each EXT command with a RESULT line, which readPowerDetail shows
    private void sendCmd(final String cmd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Environment.sendLine(cmd)) {
                    Log.d(TAG, "sendCmd: Exception");
                }
            }
        }).start();
    }

    public void startReadPower() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readPowerDetail();
            }
        }).start();
    }

    protected void readPowerDetail() {
        while (mContinueReadPower) {
            if (mbReadPower) try {
                Thread.sleep(1000);
                Log.d(TAG, "readPowerDetail: readPowerDetail");
                while(true) {
                    String s = Environment.socketIn.readLine();
                    Log.d(TAG, "readPowerDetail: readPowerDetail " + s);
                    if (s != null) {
                        Log.d(TAG, "readPowerDetail: readPowerDetail send");
                        handler.obtainMessage(SHOW_READ_POWER, s).sendToTarget();
                    } else {
                        throw new RuntimeException("");
                    }
                }
            } catch (Exception e) {
                continue;
            }
            if (mContinueReadPower) try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.powermeter_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static float dBmToMw(float dBm) {
        return (float) Math.pow(10.0, ((double) dBm / 10));
    }

    public static float mwToDBm(float mw) {
        return (float) (10.0f * Math.log10(mw));
    }

    protected void Calibrate(String strDBm) {
        if (strDBm == null || strDBm.equals("")) {
            return;
        }
        if ("10000".equals(mCurStrWavelength)) {
            return;
        }
        int iWavelength;
        iWavelength = wavelengthToIndex(Integer.parseInt(mCurStrWavelength));

        float paramCalibrate;
        try {
            paramCalibrate = dBmToMw(Float.parseFloat(strDBm));
        } catch (NumberFormatException e) {// 非数字不校准
            return;
        }
        char[] cmdPowerAsk = getCalibrateCmd(paramCalibrate);
        // the value's four bytes, as a reading's RESULT carries them
        sendCmd(String.format("EXT:%d,%02X,%02X,%02X,%02X",
                ExtCmdMessage.EXT_TEST_ADJUST_OPTICALPOWER.getValue(), cmdPowerAsk[12] & 0xFF,
                cmdPowerAsk[13] & 0xFF, cmdPowerAsk[14] & 0xFF, cmdPowerAsk[15] & 0xFF));
    }

    public char[] getCalibrateCmd(float paramCalibrate) {
        char[] cmd = new char[16];
        byte[] mFloatValue = ByteUtil.getBytes(paramCalibrate);
        for(int i =0;i < 4; i++){
            cmd[12+i] = (char) mFloatValue[i];
        }
        return cmd;
    }

    private void initDatas() {
        datas.clear();
        datas.add("850");
        datas.add("1300");
        datas.add("1310");
        datas.add("1490");
        datas.add("1550");
        datas.add("1625");
    }

    public void changeWavelength(String strNewWavelength) {
        int wavelengthValue;
        if(!mCurStrWavelength.equals(strNewWavelength)) {
            wavelengthValue = wavelengthToIndex(Integer.parseInt(strNewWavelength));
            String strCmdWavelength = String.format("EXT:%d,%d",
                    ExtCmdMessage.EXT_TEST_SWITCH_WAVELENGTH.getValue(), wavelengthValue);
            sendCmd(strCmdWavelength);
        }
    }


    @Override
    public void dismiss() {
        selectPopupWindow.dismiss();
    }

    //初始化popupwindow
    private void initPopuWindow() {
        initDatas();

        View view = getLayoutInflater().inflate(
                R.layout.powermeter_wavelength_list, null);
        listView = (ListView) view.findViewById(R.id.list);
        optionAdapter = new OptionsAdapter(getApplicationContext(),
                handler, datas);
        listView.setAdapter(optionAdapter);

        selectPopupWindow = new PopupWindow(view, pwidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
    }


    public void popupWindowShowing() {
        selectPopupWindow.showAsDropDown(parent, pwidth, 0);
    }

    public void switchWavelength(int iWavelength) {
        int wavelengthValue = wavelengthToIndex(iWavelength);
        String strCmdWavelength = String.format("",
                ExtCmdMessage.EXT_TEST_SWITCH_WAVELENGTH.getValue(), wavelengthValue);
    }

    public void modulationVisualFailtLocator() {
    }

    public static int wavelengthToIndex(int wavelength) {
        int index = 0;
        switch(wavelength) {
            case 850: index = 0; break;
            case 1300: index = 1; break;
            case 1310: index = 2; break;
            case 1490: index = 3; break;
            case 1550: index = 4; break;
            case 1625: index = 5; break;
        }
        return index;
    }

    public void getOpticalPower() {
    }

    public int indexToWavelength(int index) {
        int wavelength = 0;
        switch (index) {
            case 0: wavelength = 850; break;
            case 1: wavelength = 1300; break;
            case 2: wavelength = 1310; break;
            case 3: wavelength = 1490; break;
            case 4: wavelength = 1550; break;
            case 5: wavelength = 1625; break;
        }
        return wavelength;
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case SHOW_READ_POWER:
                    showPower(msg.obj.toString());
                    break;
                case OptionsAdapter.MSG_OPTION_CHANGED:
                    ArrayList<Integer> result = bundle.getIntegerArrayList("index"); //被点击索引和参数索引 [0]  [1]
                    if (result != null && result.size() > 0) {
                        int i = result.get(0); //获取被点击的选项索引值
                        changeWavelength(datas.get(i));
                    }
                    dismiss();
                    break;
                case 2:
                    int index = bundle.getInt("index");
                    datas.remove(index);
                    optionAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
