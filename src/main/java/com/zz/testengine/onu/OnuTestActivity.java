package com.zz.testengine.onu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.GetXPonInfoOperation;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.setting.ThresholdSettingModel;
import com.zz.testengine.util.RangeUtil;
import com.zz.testengine.widget.ItemTestPowerView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows downstream receive power, upstream send power and ODN loss against thresholds. XPON info
 * is polled once the socket connects.
 */
public class OnuTestActivity extends AppCompatActivity {

    private ItemTestPowerView itpv_1;
    private ItemTestPowerView itpv_2;
    private ItemTestPowerView itpv_3;

    private TextView tv_ponid;
    private TextView tv_odn_class;
    private TextView tv_sn;
    private TextView tv_password;
    private TextView tv_pppoe;
    private TextView tv_onu_status;
    private TextView tv_tx_power;

    private ConnectSocketOperation connectSocketOperation;

    private GetXPonInfoOperation operation;

    private boolean destroyed = false;

    private Spinner sp_location;
    private int locationPosition = 0;
    /**
     * Read by index. Entries 0 (ONU,ONU) and 1 (ONU,SPL) feed the upstream gauge; entries 2
     * (OLT,ONU) and 3 (OLT,SPL) feed the downstream gauge. Spinner position 0 picks 0 and 2, and
     * any other position picks 1 and 3.
     */
    private List<ThresholdSettingModel> modelList = new ArrayList<>();

    private LinearLayout ll_itpv_1;
    private LinearLayout ll_itpv_2;
    private LinearLayout ll_itpv_3;

    private LinearLayout ll_disconnect;

    private LinearLayout ll_all_result;
    private LinearLayout ll_all_result_fail;

    private ImageView iv_olt_icon;
    private ImageView iv_onu_icon;
    private ImageView iv_odn_icon;

    private TextView tv_connect;

    private int onuStatus = 0;

    private ThresholdSettingModel oltModel;
    private ThresholdSettingModel thisModel;

    // Offset between the splitter and ONU OLT lower thresholds, applied to the ODN loss range
    private float odn_dev = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onu_test);

        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // onResume reloads thresholds from preferences, so edits made on the settings screen apply
        // on return.
        if (id == R.id.menuSystemInformation) {
            Intent intent = new Intent(this, ThresholdSettingActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    void initView() {

        tv_ponid = (TextView) findViewById(R.id.tv_ponid);
        tv_odn_class = (TextView) findViewById(R.id.tv_odn_class);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        ll_itpv_1 = (LinearLayout) findViewById(R.id.ll_itpv_1);
        ll_itpv_2 = (LinearLayout) findViewById(R.id.ll_itpv_2);
        ll_itpv_3 = (LinearLayout) findViewById(R.id.ll_itpv_3);
        itpv_1 = (ItemTestPowerView) findViewById(R.id.itpv_1);
        itpv_2 = (ItemTestPowerView) findViewById(R.id.itpv_2);
        itpv_3 = (ItemTestPowerView) findViewById(R.id.itpv_3);
        tv_password = (TextView) findViewById(R.id.tv_password);
        tv_pppoe = (TextView) findViewById(R.id.tv_pppoe);
        tv_onu_status = (TextView) findViewById(R.id.tv_onu_status);
        ll_all_result = (LinearLayout) findViewById(R.id.ll_all_result);
        ll_all_result_fail = (LinearLayout) findViewById(R.id.ll_all_result_fail);
        iv_olt_icon = (ImageView) findViewById(R.id.iv_olt_icon);
        iv_onu_icon = (ImageView) findViewById(R.id.iv_onu_icon);
        iv_odn_icon = (ImageView) findViewById(R.id.iv_odn_icon);
        sp_location = (Spinner) findViewById(R.id.sp_location);

        tv_tx_power = (TextView) findViewById(R.id.tv_tx_power);

        ll_disconnect = (LinearLayout) findViewById(R.id.ll_disconnect);

        itpv_1.setTitle(getResources().getString(R.string.title_down_stream), "1490nm");
        itpv_2.setTitle(getResources().getString(R.string.title_up_stream), "1310nm");
        itpv_3.setTitle("ODN Loss", "");

        tv_connect = (TextView) findViewById(R.id.tv_connect);

        itpv_1.setUnitStr("dBm");
        itpv_2.setUnitStr("dBm");
        itpv_3.setUnitStr("dB");

        // The clickable text opens the system Wi-Fi settings.
        SpanUtils.with(tv_connect)
                .append(getResources().getString(R.string.tip_disconnect1)).append(getResources().getString(R.string.tip_disconnect2))
                .setClickSpan(getResources().getColor(R.color.colorBlue), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).create();

        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sp_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                locationPosition = position;
                // The guard compares the size with the spinner position only; the reads below
                // still need four entries.
                if (modelList.size() > position) {
                    if (locationPosition == 0) {
                        thisModel = modelList.get(0);
                        oltModel = modelList.get(2);
                    } else {
                        thisModel = modelList.get(1);
                        oltModel = modelList.get(3);
                    }
                    updateOnuThreshold(thisModel.lower, thisModel.upper);
                    updateOltThreshold(oltModel.lower, oltModel.upper);
                }
                setAllTestResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        connectSocketOperation = new ConnectSocketOperation();
        connectSocketOperation.setListener(new ConnectSocketOperation.ConnectSocketListener() {
            @Override
            public void connectSuccess() {
                System.out.println(">>>>>>success");
                // operation is assigned only after connectSocketOperation.start() below. It is
                // read when this posted task runs 500 ms later, not inside this callback.
                readXponInfoAfter(500);
                ll_disconnect.setVisibility(View.GONE);
            }

            @Override
            public void connectFail() {
                System.out.println(">>>>>>失败");
                // No reconnect attempt is scheduled here.
                ll_disconnect.setVisibility(View.VISIBLE);
            }
        });

        connectSocketOperation.start();

        operation = GetXPonInfoOperation.getInstance();
        operation.setGetXPonInfoListener(new GetXPonInfoOperation.GetXPonInfoListener() {
            @Override
            public void onSuccess(XPonInfo xponInfo) {
                System.out.println(">>>>>>" + xponInfo.getSenddBm() + "," + xponInfo.getReceiveDbm());
                OLTPloam oltPloam = new OLTPloam();
                oltPloam.classicType = 3;
                oltPloam.ponId="AAA0011";
                oltPloam.txPower=334;
                oltPloam.ponIdHex="30 30 30 31 32 33 34";
                String receiveStr = null;

                // If the reading is this marker string instead of a number (the reply appends
                // "dBm" to it too), oltPloam is set to null. updateTestDeatil then blanks all
                // gauges before the -40 is ever parsed, and the OLT labels below turn gray.
                if (!xponInfo.getReceiveDbm().startsWith("无光")) {
                    // Strips the unit so Float.valueOf can parse the text, e.g. "-18.5dBm" becomes
                    // "-18.5".
                    receiveStr = xponInfo.getReceiveDbm().replaceAll("dBm", "");
                } else {
                    oltPloam = null;
                    receiveStr = "-40";
                }
                // As in ONUTestFragment, no light gives no verdict; a reading lets the gauges judge.
                onuStatus = oltPloam == null ? 0 : 1;
                updateTestDeatil(oltPloam, receiveStr, xponInfo.getSenddBm().replaceAll("dBm", ""));

                // Poll the XPON info again one second later; onFaile retries the same way.
                readXponInfoAfter(1000);

                if (oltPloam == null || oltPloam.getPonId() == null || "".equals(oltPloam.getPonId())) {
                    tv_ponid.setText("PonId :");
                    tv_odn_class.setText("ODN Class");
                    tv_tx_power.setText("OLT TX Power");

                    tv_ponid.setTextColor(getResources().getColor(R.color.colorGray3));
                    tv_odn_class.setTextColor(getResources().getColor(R.color.colorGray3));
                    tv_tx_power.setTextColor(getResources().getColor(R.color.colorGray3));
                } else {
                    tv_ponid.setText("PonId :" + oltPloam.ponId);
                    tv_odn_class.setText("ODN " + setClassic(oltPloam.getClassicType()));

                    tv_ponid.setTextColor(getResources().getColor(R.color.colorBlack));
                    tv_odn_class.setTextColor(getResources().getColor(R.color.colorBlack));
                    try {
                        float txPowerFloat = oltPloam.txPower;
                        // A txPower of 0 counts as absent, and the TX label keeps whatever it
                        // showed last.
                        if(txPowerFloat!=0){
                            Float originTxPowerFloat = Float.valueOf(txPowerFloat / 10f - 30);
                            float finalTxPowerFloat = new BigDecimal(originTxPowerFloat).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            tv_tx_power.setText("OLT TX Power: " + finalTxPowerFloat + "dBm");
                            tv_tx_power.setTextColor(getResources().getColor(R.color.colorBlack));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFaile() {
                readXponInfoAfter(1000);
            }
        });

    }

    /**
     * Reads the XPON info again after delayMs. Polling ends once the activity is destroyed.
     */
    private void readXponInfoAfter(long delayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    operation.start();
                }
            }
        }, delayMs);
    }

    private void initListener() {
        findViewById(R.id.ll_olt_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header toggles its own panel and collapses the other two, so at most one
                // detail panel is open. Only this header tracks a selected state.
                if (ll_itpv_1.getVisibility() == View.VISIBLE) {
                    ll_itpv_1.setVisibility(View.GONE);
                    findViewById(R.id.ll_olt_tx).setSelected(false);
                } else {
                    ll_itpv_1.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_olt_tx).setSelected(true);
                }
                ll_itpv_2.setVisibility(View.GONE);
                ll_itpv_3.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ll_onu_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_itpv_2.getVisibility() == View.VISIBLE) {
                    ll_itpv_2.setVisibility(View.GONE);
                } else {
                    ll_itpv_2.setVisibility(View.VISIBLE);
                }
                ll_itpv_1.setVisibility(View.GONE);
                ll_itpv_3.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ll_odn_loss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_itpv_3.getVisibility() == View.VISIBLE) {
                    ll_itpv_3.setVisibility(View.GONE);
                } else {
                    ll_itpv_3.setVisibility(View.VISIBLE);
                }
                ll_itpv_1.setVisibility(View.GONE);
                ll_itpv_2.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnuTestActivity.this, ONUSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Strings of three characters or fewer, such as an empty JSON array "[]", fall back to the
        // built-in defaults.
        String modelListStr = PreferenceManager.getInstance().getValue("ThresholdSetting");
        if (modelListStr != null && modelListStr.length() > 3) {
            Type type = new TypeToken<List<ThresholdSettingModel>>() {
            }.getType();
            modelList = new Gson().fromJson(modelListStr, type);
        } else {
            // The defaults must keep this order, since the entries are read by index.
            ThresholdSettingModel thresholdSettingModel = new ThresholdSettingModel();
            thresholdSettingModel.type = "ONU,ONU";
            thresholdSettingModel.upper = 5;
            thresholdSettingModel.lower = -0.5f;
            modelList.add(thresholdSettingModel);

            thresholdSettingModel = new ThresholdSettingModel();
            thresholdSettingModel.type = "ONU,SPL";
            thresholdSettingModel.upper = 3;
            thresholdSettingModel.lower = -2.5f;
            modelList.add(thresholdSettingModel);

            thresholdSettingModel = new ThresholdSettingModel();
            thresholdSettingModel.type = "OLT,ONU";
            thresholdSettingModel.upper = -12;
            thresholdSettingModel.lower = -28f;
            modelList.add(thresholdSettingModel);

            thresholdSettingModel = new ThresholdSettingModel();
            thresholdSettingModel.type = "OLT,SPL";
            thresholdSettingModel.upper = -10;
            thresholdSettingModel.lower = -26;
            modelList.add(thresholdSettingModel);
        }
        if (modelList.size() > locationPosition) {
            if (locationPosition == 0) {
                thisModel = modelList.get(0);
                oltModel = modelList.get(2);
            } else {
                thisModel = modelList.get(1);
                oltModel = modelList.get(3);
            }
            updateOnuThreshold(thisModel.lower, thisModel.upper);
            updateOltThreshold(oltModel.lower, oltModel.upper);
        }
        // This needs at least four entries. With the defaults, odn_dev = -26 - (-28) = 2, so at
        // spinner position 1 the ODN range moves down by 2 dB.
        odn_dev = modelList.get(3).lower - modelList.get(2).lower;
    }

    /**
     * Updates the three gauges and their icons, with -9999 as the no-value sentinel throughout. A
     * null oltPloam blanks everything and returns before receiveStr is read. Otherwise receiveStr
     * must parse as a float, because a NumberFormatException from that parse is not caught here.
     */
    public void updateTestDeatil(OLTPloam oltPloam, String receiveStr, String sendStr) {
        if (oltPloam == null) {
            iv_odn_icon.setVisibility(View.INVISIBLE);
            iv_olt_icon.setVisibility(View.INVISIBLE);
            iv_onu_icon.setVisibility(View.INVISIBLE);
            itpv_1.setValue(-9999);
            itpv_2.setValue(-9999);
            itpv_3.setValue(-9999);
            return;
        }

        // Accepts a comma as the decimal separator, e.g. "-18,5" becomes "-18.5".
        if (receiveStr.contains(",")) {
            receiveStr = receiveStr.replace(",", ".");
        }

        float receiveFloat = Float.valueOf(receiveStr);

        // Below -32 dBm the received power is treated as no value
        if (receiveFloat < -32) {
            receiveFloat = -9999;
        }

        // Stays -9999 when sendStr is null or does not parse.
        float sendFloat = -9999;
        if (sendStr != null) {
            try {

                if (sendStr.contains(",")) {
                    sendStr = sendStr.replace(",", ".");
                }
                sendFloat = Float.valueOf(sendStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(oltPloam.ponId!=null && !"".equals(oltPloam.ponId)){
            float odn_sub;
            int[] ids = RangeUtil.getODNLoss(oltPloam.classicType);
            // Only position 1 shifts the class range, subtracting odn_dev from both bounds.
            if (locationPosition == 1) {
                itpv_3.setLowerThreshold(ids[0] - odn_dev, ids[1] - odn_dev);
            } else {
                itpv_3.setLowerThreshold(ids[0], ids[1]);
            }
            try {
                float txPowerFloat = oltPloam.txPower;
                // A txPower of 0 counts as absent, so the ODN gauge and its icon keep their
                // previous state.
                if(txPowerFloat!=0){
                    // txPower is scaled as tenths with a 30 offset: 250 gives 25.0 - 30 = -5.0
                    // dBm. ODN loss is that TX power minus the received power, so -5.0 and -20.0
                    // give 15.0 dB.
                    Float originTxPowerFloat = Float.valueOf(txPowerFloat / 10f - 30);

                    // Exact comparison works because the sentinel is only ever assigned, never
                    // computed.
                    if (receiveFloat == -9999) {
                        odn_sub = -9999;
                    }else {
                        odn_sub=Float.valueOf(format2(originTxPowerFloat-receiveFloat));
                    }


                    if (itpv_3.setValue(odn_sub)) {
                        iv_odn_icon.setImageResource(R.mipmap.icon_success);
                    } else {
                        iv_odn_icon.setImageResource(R.mipmap.icon_error);
                    }
                    iv_odn_icon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            iv_odn_icon.setVisibility(View.INVISIBLE);
            itpv_3.setValue(-9999);
        }

        // Thresholds fall back to the class-based ranges only while no model has been picked.
        if (thisModel != null) {
            updateOnuThreshold(thisModel.lower, thisModel.upper);
        } else {
            float[] onuFloats = RangeUtil.getOnuTxPower(oltPloam.classicType);
            updateOnuThreshold(onuFloats[0], onuFloats[1]);
        }

        if (oltModel != null) {
            updateOltThreshold(oltModel.lower, oltModel.upper);
        } else {
            float[] oltFloats = RangeUtil.getTxPower(oltPloam.classicType);
            updateOltThreshold(oltFloats[0], oltFloats[1]);
        }

        if (sendFloat != -9999) {
            if (itpv_2.setValue(sendFloat)) {
                iv_onu_icon.setImageResource(R.mipmap.icon_success);
            } else {
                iv_onu_icon.setImageResource(R.mipmap.icon_error);
            }
            iv_onu_icon.setVisibility(View.VISIBLE);
        } else {
            itpv_2.setValue(sendFloat);
            iv_onu_icon.setVisibility(View.INVISIBLE);
        }

        if (receiveFloat != -9999) {
            if (itpv_1.setValue(receiveFloat)) {
                iv_olt_icon.setImageResource(R.mipmap.icon_success);
            } else {
                iv_olt_icon.setImageResource(R.mipmap.icon_error);
            }
            iv_olt_icon.setVisibility(View.VISIBLE);
        } else {
            itpv_1.setValue(receiveFloat);
            iv_olt_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * setLowerThreshold takes both bounds, lower first. Every threshold change re-evaluates the
     * overall result.
     */
    private void updateOnuThreshold(float lower, float upper) {
        itpv_2.setLowerThreshold(lower, upper);
        setAllTestResult();
    }

    private void updateOltThreshold(float lower, float upper) {
        itpv_1.setLowerThreshold(lower, upper);
        setAllTestResult();
    }

    /**
     * Hides both banners while onuStatus is 0. Otherwise it judges only while the downstream icon
     * is visible, and leaves the banners as they were when that icon is hidden. A visible gauge
     * whose getResult() is below 0 shows the fail banner, and so does an onuStatus above 100.
     * Anything else shows the pass banner.
     */
    private void setAllTestResult() {

        if (onuStatus == 0) {
            ll_all_result_fail.setVisibility(View.GONE);
            ll_all_result.setVisibility(View.GONE);
        } else {
            if (iv_olt_icon.getVisibility() == View.VISIBLE) {
                if (itpv_1.getResult() < 0) {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                } else {
                    if (iv_onu_icon.getVisibility() == View.VISIBLE) {
                        if (itpv_2.getResult() < 0) {
                            ll_all_result_fail.setVisibility(View.VISIBLE);
                            ll_all_result.setVisibility(View.GONE);
                            return;
                        }
                    }

                    if (iv_odn_icon.getVisibility() == View.VISIBLE) {
                        if (itpv_3.getResult() < 0) {
                            ll_all_result_fail.setVisibility(View.VISIBLE);
                            ll_all_result.setVisibility(View.GONE);
                            return;
                        }
                    }

                    if (onuStatus > 100) {
                        ll_all_result_fail.setVisibility(View.VISIBLE);
                        ll_all_result.setVisibility(View.GONE);
                    } else {
                        ll_all_result_fail.setVisibility(View.GONE);
                        ll_all_result.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * new BigDecimal(float) takes the float's exact binary value before rounding half-up to two
     * places, e.g. 15.456f gives "15.46". NaN or infinite input throws NumberFormatException.
     */
    public static String format2(float f){
        BigDecimal b = new BigDecimal(f);
        double f1=b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.valueOf(f1);
    }

    /**
     * Returns a label and sets nothing. Values outside 0 to 4 give "UnKnown".
     */
    public String setClassic(int paramInt) {
        switch (paramInt) {
            case 0: {
                return "Class A";
            }
            case 1: {
                return "Class B";
            }
            case 2: {
                return "Class B+";
            }
            case 3: {
                return "Class C";
            }
            case 4: {
                return "Class C+";
            }
            default: {
                return "UnKnown";
            }
        }
    }
}
