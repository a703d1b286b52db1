/*
 * Runs a live optical test of an ONU by polling two singleton operations in turn, turning each
 * reply into a connection status, a blinking state light, three gauge readings and an overall PASS
 * or FAIL. connectSuccess starts the xPON poll. Each xPON reply schedules a PON-id request 500 ms
 * later, and each PON-id reply or failure schedules the next xPON poll, so the two alternate until
 * onDestroy. The PON-id reply caches oltPloam and myOltTxPower, which the next xPON reply passes
 * into updateTestDeatil with its receive reading. Bus handlers hand status, SN and gauge snapshots
 * to a PDF report.
 */
package com.zz.testengine.onu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.operation.GetPonIdOperation;
import com.dalrevex.sdk.operation.GetXPonInfoOperation;
import com.dalrevex.sdk.pojo.onu.PonIdReply;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.operation.GetLoIdOperation;
import com.zz.testengine.pdf.PDFDataModel;
import com.zz.testengine.setting.ThresholdSettingModel;
import com.zz.testengine.util.CommonUtil;
import com.zz.testengine.util.DialogUtil;
import com.dalrevex.sdk.util.FileUtil;
import com.zz.testengine.util.RangeUtil;
import com.zz.testengine.widget.ItemTestPowerView;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Views and most state are used only on the main thread; light_state is the exception, as the
 * blink thread reads it.
 */
public class ONUTestFragment extends Fragment {

    private ItemTestPowerView itpv_1, itpv_2, itpv_3;
    private TextView tv_onu_status;
    private LinearLayout ll_itpv_1, ll_itpv_2, ll_itpv_3;
    /**
     * Chooses the threshold pair in onResume: 0 takes list entries 0 and 2, while any other value
     * takes entries 1 and 3 and also shifts the ODN loss range down by odn_dev in
     * updateTestDeatil.
     */
    private int locationPosition = 0;
    /**
     * Filled in onResume. Code reads entries 0 to 3 by index, so the list is expected to hold at
     * least four.
     */
    private List<ThresholdSettingModel> modelList = new ArrayList<>();
    private TextView tv_sn;
    private TextView tv_loid;
    private TextView tv_loid_pass;
    private TextView tv_password;
    private TextView tv_pppoe;
    private TextView tv_ponid;
    private TextView tv_odn_class;
    private TextView tv_connect;
    /**
     * 0 means no judged result, set on no light or a receive reading at or below -40 dBm. Values 1
     * to 8 follow the connect type of the last xPON reply, and only 5 can lead to PASS in
     * setAllTestResult.
     */
    private int onuStatus = 0;
    private LinearLayout ll_all_result;
    private LinearLayout ll_all_result_fail;
    /**
     * Difference between the lower bounds of entries 3 and 2; with the defaults this is -26 -
     * (-28) = 2 dB.
     */
    private float odn_dev = 0;
    private ImageView iv_olt_icon;
    private ImageView iv_onu_icon;
    private ImageView iv_odn_icon;
    private ImageView iv_light;
    private ImageView iv_state;
    /**
     * Guards connectSuccess so the xPON poll loop is started once; later calls only show progress
     * and refetch LoId.
     */
    private boolean isStartRun = false;
    /**
     * Set by connectSuccess; onResume fetches LoId only once this is true.
     */
    private boolean isConnected = false;
    /**
     * Makes the stored PON id get deleted once per loss streak: cleared by the first reading at or
     * below -40 dBm, set again by any higher reading.
     */
    private boolean isFirstLoss = true;
    /**
     * OLT transmit power in dBm from the last PON-id reply; -9999 means none, which hides the
     * upstream gauge icon and text.
     */
    private float myOltTxPower = -9999.0F;
    private LinearLayout ll_state;
    private ImageView iv_light_state;
    private TextView tv_onu_rx;
    private TextView tv_onu_tx;
    private TextView tv_odn_loss;
    //date
    private TextView tv_date;
    private ProgressBar pb_progress;
    private LinearLayout ll_result;
    private LinearLayout ll_disconnect;

    private TextView tv_location;

    private TextView tv_profile;

    private TextView tv_tx_power;

    /**
     * Active threshold pair picked in onResume; updateTestDeatil falls back to fixed ranges while
     * these are still null.
     */
    private ThresholdSettingModel thisModel;
    private ThresholdSettingModel oltModel;

    private GetXPonInfoOperation operation;
    private GetLoIdOperation getLoIdOperation;
    //ponid
    private String ponid;
    //ponidHex
    private String ponidHex;
    //OLTPloam
    private OLTPloam oltPloam;

    /**
     * Binds the views and registers with BusUtils so the tagged handler getOLTRes receives posts;
     * onDestroyView undoes the registration. initListener runs last because its listeners use the
     * fields bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onu_test, container, false);
        tv_ponid = v.findViewById(R.id.tv_ponid);
        BusUtils.register(this);
        tv_odn_class = v.findViewById(R.id.tv_odn_class);
        tv_sn = v.findViewById(R.id.tv_sn);
        ll_itpv_1 = v.findViewById(R.id.ll_itpv_1);
        ll_itpv_2 = v.findViewById(R.id.ll_itpv_2);
        ll_itpv_3 = v.findViewById(R.id.ll_itpv_3);
        itpv_1 = v.findViewById(R.id.itpv_1);
        itpv_2 = v.findViewById(R.id.itpv_2);
        itpv_3 = v.findViewById(R.id.itpv_3);
        tv_password = v.findViewById(R.id.tv_password);
        tv_pppoe = v.findViewById(R.id.tv_pppoe);
        tv_onu_status = v.findViewById(R.id.tv_onu_status);
        ll_all_result = v.findViewById(R.id.ll_all_result);
        ll_all_result_fail = v.findViewById(R.id.ll_all_result_fail);
        iv_olt_icon = v.findViewById(R.id.iv_olt_icon);
        iv_onu_icon = v.findViewById(R.id.iv_onu_icon);
        iv_odn_icon = v.findViewById(R.id.iv_odn_icon);
        tv_tx_power = v.findViewById(R.id.tv_tx_power);
        itpv_1.setTitle(getResources().getString(R.string.title_down_stream), "1490nm");
        itpv_2.setTitle(getResources().getString(R.string.title_up_stream), "1490nm");
        itpv_3.setTitle("ODN Loss", "");
        itpv_1.setUnitStr("dBm");
        itpv_2.setUnitStr("dBm");
        itpv_3.setUnitStr("dB");
        tv_loid = v.findViewById(R.id.tv_loid);
        tv_loid_pass = v.findViewById(R.id.tv_loid_pass);
        pb_progress = v.findViewById(R.id.pb_progress);
        iv_light = v.findViewById(R.id.iv_light);
        iv_state = v.findViewById(R.id.iv_state);
        ll_state = v.findViewById(R.id.ll_state);
        iv_light_state = v.findViewById(R.id.iv_light_state);
        tv_onu_rx = v.findViewById(R.id.tv_onu_rx);
        tv_onu_tx = v.findViewById(R.id.tv_onu_tx);
        tv_odn_loss = v.findViewById(R.id.tv_odn_loss);
        tv_date = v.findViewById(R.id.tv_date);
        ll_result = v.findViewById(R.id.ll_result);

        tv_location = v.findViewById(R.id.tv_location);
        tv_profile = v.findViewById(R.id.tv_profile);
        tv_connect = v.findViewById(R.id.tv_connect);
        ll_disconnect = v.findViewById(R.id.ll_disconnect);

        initListener(v);
        return v;
    }


    /**
     * The operations are singletons, so setting their listeners here replaces any set earlier, and
     * their callbacks keep reaching this fragment until replaced, which is why each one checks
     * fragmentDestroyed first.
     */
    private void initListener(View view) {
        // The second part of the disconnect tip becomes a blue clickable span that opens the
        // system Wi-Fi settings.
        SpanUtils.with(tv_connect)
                .append(getResources().getString(R.string.tip_disconnect1))
                .append(getResources().getString(R.string.tip_disconnect2))
                .setClickSpan(getResources().getColor(R.color.colorBlue), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ONUTestFragment.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).create();

        GetPonIdOperation.getInstance().setGetXPonInfoListener(new GetPonIdOperation.GetPonidListener() {
            @Override
            public void onSuccess(PonIdReply reply) {
                // A late callback after onDestroy returns here, which also ends the poll chain
                // because no next xPON poll is scheduled.
                if (fragmentDestroyed)
                    return;
                // The next xPON poll is scheduled before the null check, so a null reply still
                // keeps the alternation going.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operation.start();
                    }
                }, 500);

                if (reply == null)
                    return;
                // Hands the raw reply, as JSON, to any subscriber of the "xpon" tag.
                BusUtils.post("xpon", GsonUtils.toJson(reply));
                if (reply != null) {
                    if (reply.ponId != null) {
                        // Only a non-empty PON id counts; a null or empty one falls through to the
                        // gray placeholder labels below.
                        if (!"".equals(reply.ponId)) {
                            oltPloam = new OLTPloam();
                            oltPloam.classicType = reply.classicType;
                            oltPloam.ponId = reply.ponId;
                            oltPloam.txPower = reply.txPower;

                            // Splits the hex string into space-separated byte pairs, e.g. "0A1B"
                            // becomes " 0A 1B" with a leading space; the pairing expects an even
                            // number of characters.
                            String ponIdHexStr = "";
                            String temp = reply.ponIdHex;
                            for (int i = 0; i < temp.length(); i += 2) {
                                ponIdHexStr += " " + temp.substring(i, i + 2);
                            }
                            //OLTPloam
                            oltPloam.ponIdHex = ponIdHexStr;
                            //OLTPloam
                            OLTPloam oltPloam = ONUTestFragment.this.oltPloam;
                            ponid = oltPloam.ponId;
                            ponidHex = oltPloam.ponIdHex;


                            //ponid String PonId
                            if ("String".equals(PreferenceManager.getInstance().getValue("PonId"))) {
                                tv_ponid.setText("PON ID :" + oltPloam.ponId);
                            } else {
                                tv_ponid.setText("PON ID :" + oltPloam.getPonIdHex());
                            }
                            tv_odn_class.setText("ODN " + CommonUtil.setClassic(oltPloam.getClassicType()));
                            tv_ponid.setTextColor(getResources().getColor(R.color.colorBlack));
                            tv_odn_class.setTextColor(getResources().getColor(R.color.colorBlack));

                            try {
                                // txPower arrives in tenths with an offset of 30: 325 gives 32.5 -
                                // 30 = 2.5 dBm, then rounded half-up to one decimal. Zero counts
                                // as no reading, so the label and myOltTxPower keep their previous
                                // values.
                                float txPower = oltPloam.txPower;
                                if (txPower != 0) {
                                    txPower = Float.valueOf(txPower / 10.0f - 30);
                                    txPower = new BigDecimal(txPower).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                    tv_tx_power.setText("OLT TX Power: " + txPower + "dBm");
                                    myOltTxPower = txPower;
                                    tv_tx_power.setTextColor(getResources().getColor(R.color.colorBlack));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning here skips the reset below, which runs only for a null or
                            // empty PON id.
                            return;
                        }
                    }
                }
                tv_ponid.setText("PON ID :");
                tv_odn_class.setText("ODN Class");
                tv_tx_power.setText("OLT TX Power");
                tv_ponid.setTextColor(getResources().getColor(R.color.colorGray3));
                tv_odn_class.setTextColor(getResources().getColor(R.color.colorGray3));
                tv_tx_power.setTextColor(getResources().getColor(R.color.colorGray3));

                // With no PON id, the next updateTestDeatil clears the upstream gauge.
                myOltTxPower = -9999;


            }

            @Override
            public void onFaile() {
                // On failure the xPON poll is still scheduled 500 ms later, so a failed PON-id
                // request does not stop the loop.
                if (fragmentDestroyed)
                    return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operation.start();
                    }
                }, 500);

            }
        });
        operation = GetXPonInfoOperation.getInstance();
        operation.setGetXPonInfoListener(new GetXPonInfoOperation.GetXPonInfoListener() {
            @Override
            public void onSuccess(XPonInfo xPonInfo) {
                if (fragmentDestroyed)
                    return;

                LogUtils.d("xPonInfo==" + GsonUtils.toJson(xPonInfo));
                // Schedules the PON-id request before the null check, for the same reason as in
                // the PON-id handler: a null reply does not stop polling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetPonIdOperation.getInstance().start();
                    }
                }, 500);

                if (xPonInfo == null)
                    return;
                ll_state.setVisibility(View.VISIBLE);
                // Closes the progress dialog opened by connectSuccess once a reply arrives.
                dismissProgress();
                // Each known connect type maps to a status code 1 to 8 and a light mode: 1, 2, 6,
                // 7 and 8 blink gray/green, while 3, 4 and 5 stay steady. Only 5 shows the success
                // icon and hides the spinner. An unmatched string leaves status and light
                // unchanged.
                if ("初始化状态".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o1));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    iv_state.setImageResource(R.mipmap.icon_error);
                    onuStatus = 1;
                    setLightState(1);
                } else if ("待命状态".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o2));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    iv_state.setImageResource(R.mipmap.icon_error);
                    onuStatus = 2;
                    setLightState(1);

                } else if ("序列码状态".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o3));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    iv_state.setImageResource(R.mipmap.icon_error);
                    onuStatus = 3;
                    setLightState(2);

                } else if ("测距状态".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o4));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    iv_state.setImageResource(R.mipmap.icon_error);
                    onuStatus = 4;
                    setLightState(2);

                } else if ("操作状态".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o5));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.colorGreen1));
                    iv_light.setVisibility(View.VISIBLE);
                    pb_progress.setVisibility(View.GONE);
                    iv_state.setImageResource(R.mipmap.icon_success);
                    onuStatus = 5;
                    setLightState(2);
                } else if ("POPUP-status".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o6));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.red));
                    iv_state.setImageResource(R.mipmap.icon_error);
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    onuStatus = 6;
                    setLightState(1);
                } else if ("紧急停止状态".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.o7));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.red));
                    iv_state.setImageResource(R.mipmap.icon_error);
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    onuStatus = 7;
                    setLightState(1);
                } else if ("未知".equals(xPonInfo.getConnectType())) {
                    tv_onu_status.setText(getResources().getString(R.string.unknown));
                    tv_onu_status.setTextColor(getResources().getColor(R.color.colorGrey2));
                    iv_state.setImageResource(R.mipmap.icon_error);
                    iv_light.setVisibility(View.GONE);
                    pb_progress.setVisibility(View.VISIBLE);
                    onuStatus = 8;
                    setLightState(1);
                }

                String rx = null;
                // A receive reading of the no-light value (the reply appends "dBm" to it too), or
                // one containing "-i", overrides any status set above. It forces status 0 (no
                // overall result) and the gray/red blink.
                if (xPonInfo.getReceiveDbm().startsWith("无光") || xPonInfo.getReceiveDbm().contains("-i")) {
                    setLightState(-1);
                    pb_progress.setVisibility(View.INVISIBLE);
                    onuStatus = 0;
                    // Dropping the cached reply makes updateTestDeatil clear the ODN gauge until a
                    // new PON id arrives.
                    oltPloam = null;
                    // "-40" makes the check below treat no light as loss, so the loss handling
                    // also runs here.
                    rx = "-40";
                } else {
                    // e.g. "-18.50dBm" becomes "-18.50".
                    rx = xPonInfo.getReceiveDbm().replaceAll("dBm", "");
                }
                try {
                    // A reading that fails to parse is caught and skips the loss handling. The
                    // same text still reaches updateTestDeatil, which turns it into -9999.
                    if (Float.valueOf(rx) <= -40.0f) {
                        setLightState(-1);
                        pb_progress.setVisibility(View.INVISIBLE);
                        onuStatus = 0;
                        if (isFirstLoss) {
                            isFirstLoss = false;
                            // Deletes the stored PON id only on the first loss reading of a
                            // streak, not on every poll.
                            GetPonIdOperation.getInstance().deletePonId();
                        }
                    } else {
                        isFirstLoss = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Uses the cached oltPloam, so ODN loss combines this receive reading with the
                // PON-id reply received before it.
                if (rx != null)
                    updateTestDeatil(oltPloam, rx, xPonInfo.getSenddBm().replaceAll("dBm", ""));
            }

            @Override
            public void onFaile() {
                if (fragmentDestroyed)
                    return;
                // Retries at once, without the 500 ms delay used by the other callbacks.
                operation.start();
            }
        });
        getLoIdOperation = GetLoIdOperation.getInstance();
        //olt
        view.findViewById(R.id.ll_olt_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_itpv_1.getVisibility() == View.VISIBLE) {
                    ll_itpv_1.setVisibility(View.GONE);
                    view.findViewById(R.id.ll_olt_tx).setSelected(false);
                } else {
                    ll_itpv_1.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_olt_tx).setSelected(true);
                }
                ll_itpv_2.setVisibility(View.GONE);
                ll_itpv_3.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.ll_onu_tx).setOnClickListener(new View.OnClickListener() {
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
        view.findViewById(R.id.ll_odn_loss).setOnClickListener(new View.OnClickListener() {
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


        ClickUtils.applyPressedBgDark(view.findViewById(R.id.iv_setting));
        view.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ONUSetActivity.class);
                startActivity(intent);
            }
        });


        view.findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Strips the prompt text so the dialog is prefilled with just the saved location;
                // the result is stored under INPUT_LOCA and restored in onResume.
                String oldS = tv_location.getText().toString().replace(getResources().getString(R.string.location_input), "");
                DialogUtil.showInputDialog(getActivity(), getResources().getString(R.string.location), oldS, new DialogUtil.inputDialogCallBack() {
                    @Override
                    public void onResult(String s) {
                        tv_location.setText(s);
                        PreferenceManager.getInstance().setValue("INPUT_LOCA", s);
                    }
                });

            }
        });
        view.findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the location dialog, stored under INPUT_PROFILE.
                String oldS = tv_profile.getText().toString().replace(getResources().getString(R.string.profile), "");

                DialogUtil.showInputDialog(getActivity(), getResources().getString(R.string.profile), oldS, new DialogUtil.inputDialogCallBack() {
                    @Override
                    public void onResult(String s) {
                        tv_profile.setText(s);
                        PreferenceManager.getInstance().setValue("INPUT_PROFILE", s);
                    }
                });

            }
        });


    }

    /**
     * Runs on every return to the fragment, so a threshold preference changed while away takes
     * effect, and the LoId callback and saved labels are set again.
     */
    @Override
    public void onResume() {
        super.onResume();
        String json = PreferenceManager.getInstance().getValue("ThresholdSetting");
        // A missing value, or one of three characters or fewer such as "[]", appends four defaults
        // to the list in the order the indexes below rely on: ONU,ONU, ONU,SPL, OLT,ONU, OLT,SPL.
        if (json == null || json.length() <= 3) {
            ThresholdSettingModel model = new ThresholdSettingModel();
            model.type = "ONU,ONU";
            model.lower = 1;
            model.upper = 7;
            modelList.add(model);
            model = new ThresholdSettingModel();
            model.type = "ONU,SPL";
            model.lower = -2.5f;
            model.upper = 3f;
            modelList.add(model);
            model = new ThresholdSettingModel();
            model.type = "OLT,ONU";
            model.lower = -28;
            model.upper = -12;
            modelList.add(model);
            model = new ThresholdSettingModel();
            model.type = "OLT,SPL";
            model.lower = -26;
            model.upper = -10;
            modelList.add(model);
        } else {
            Type type = new TypeToken<List<ThresholdSettingModel>>() {
            }.getType();
            modelList = new Gson().fromJson(json, type);
        }

        // This size check covers only index locationPosition; reading index 2 or 3 still needs at
        // least four entries.
        if (modelList.size() > locationPosition) {
            if (locationPosition == 0) {
                thisModel = modelList.get(0);
                oltModel = modelList.get(2);
            } else {
                thisModel = modelList.get(1);
                oltModel = modelList.get(3);
            }
            // Both calls also run setAllTestResult with whatever readings are current.
            updateOnuThreshold(thisModel.lower, thisModel.upper);
            updateOltThreshold(oltModel.lower, oltModel.upper);
        }
        // Computed from entries 2 and 3 whatever locationPosition is.
        odn_dev = modelList.get(3).lower - modelList.get(2).lower;

        getLoIdOperation.setGetLoidInfoCallBack(new GetLoIdOperation.GetLoidInfoCallBack() {
            @Override
            public void result(LoIdInfo info) {
                // "12".contains(v) is true for "", "1", "2" and "12". Any other SNPRE value with
                // an SN of four or more characters replaces the first four characters by the hex
                // of their bytes, e.g. "ABCD1234ab" becomes "SN:414243441234AB".
                if (!"12".contains(PreferenceManager.getInstance().getValue("SNPRE")) && info.getOnuSn().length() >= 4) {
                    String realSn = "";
                    String tempSn = info.getOnuSn().substring(0, 4);
                    realSn = ConvertUtils.bytes2HexString(ConvertUtils.string2Bytes(tempSn));
                    tv_sn.setText("SN:" + realSn + info.getOnuSn().substring(4).toUpperCase());
                } else {
                    tv_sn.setText("SN:" + info.getOnuSn().toUpperCase());
                }
                tv_sn.setTextColor(getResources().getColor(R.color.colorBlack));
                tv_password.setText("Password:" + info.getSnPwd());
                tv_password.setTextColor(getResources().getColor(R.color.colorBlack));
                tv_loid.setText("Loid:" + info.getLoId());
                tv_loid_pass.setText("Password:" + info.getPassword());
                tv_loid.setTextColor(getResources().getColor(R.color.colorBlack));
                tv_loid_pass.setTextColor(getResources().getColor(R.color.colorBlack));
            }

            // A failed fetch leaves the SN and LoId labels as they were.
            @Override
            public void fail(int code, String message) {

            }
        });
        // connectSuccess fetches LoId itself; this call refreshes the labels when returning to an
        // already connected fragment.
        if (isConnected)
            getLoIdOperation.getData();

        // Re-renders the cached PON id with the current preference. Here an empty value shows the
        // plain id, whereas the reply handler shows hex for anything other than "String".
        if (ponid != null) {
            String value = PreferenceManager.getInstance().getValue("PonId");
            if (!"".equals(value)) {
                if ("String".equals(value))
                    tv_ponid.setText("PON ID :" + ponid);
                else
                    tv_ponid.setText("PON ID :" + ponidHex);
            } else
                tv_ponid.setText("PON ID :" + ponid);

        }


        // Restores the texts saved by the location and profile dialogs.
        String loca = PreferenceManager.getInstance().getValue("INPUT_LOCA");
        tv_location.setText(loca);
        String profile = PreferenceManager.getInstance().getValue("INPUT_PROFILE");
        tv_profile.setText(profile);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView so bus posts stop reaching this fragment.
        BusUtils.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The flag makes late singleton callbacks return early. Interrupting ends the blink loop
        // at its next sleep, and clearing the handler drops queued light changes so none touch the
        // views afterwards.
        fragmentDestroyed = true;
        if (lightThread != null) {
            lightThread.interrupt();
            lightThread = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Marks the link connected and starts the poll loop at most once. It shows a progress dialog
     * that the first xPON reply dismisses, and fetches LoId on every call. operation stays null
     * until onCreateView has run.
     */
    public void connectSuccess() {
        isConnected = true;
        if (!isStartRun && operation != null) {
            operation.start();
            isStartRun = true;
        }
        showProgress();
        getLoIdOperation.getData();
    }

    /**
     * Light mode read by the blink thread on each pass: -1 gray/red, 1 gray/green, 2 steady green.
     * It starts at 0, for which no image is sent.
     */
    int light_state = 0;

    /**
     * The blink thread is created once and stopped in onDestroy. It reads light_state on every
     * pass, so a later state change only updates the field, and a call with the current state
     * does nothing.
     */
    private void setLightState(int state) {
        if (light_state != state) {
            light_state = state;
            if (lightThread == null) {
                // The thread changes images only through handler, because views may be changed
                // only on the main thread. Mode -1 alternates messages 0 and 1, mode 1 alternates
                // 0 and 2, and mode 2 sends 2 twice; one cycle takes 1.6 s.
                lightThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (!Thread.currentThread().isInterrupted()) {
                                if (light_state == -1) {//red
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                    Thread.sleep(800);
                                    message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                    Thread.sleep(800);
                                } else if (light_state == 1) {//green
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                    Thread.sleep(800);
                                    message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    Thread.sleep(800);
                                } else if (light_state == 2) {//green
                                    Message message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    Thread.sleep(800);
                                    message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    Thread.sleep(800);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                lightThread.start();
            }
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment, and maps messages 0, 1
     * and 2 to the gray, red and normal light images.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                iv_light_state.setImageResource(R.drawable.ic_light_gray);
            } else if (msg.what == 1) {
                iv_light_state.setImageResource(R.drawable.ic_light_red);
            } else if (msg.what == 2) {
                iv_light_state.setImageResource(R.drawable.ic_light);
            }
            super.handleMessage(msg);
        }
    };
    Thread lightThread = null;
    /**
     * Set in onDestroy and checked first in each poll callback.
     */
    private boolean fragmentDestroyed = false;

    /**
     * Runs on a post to "OLTResult". It builds three report rows (status, SN and password, each
     * with its label prefix stripped) plus the test time and posts them as "ONUPDFRes", then posts
     * the verdict as "TestResult".
     */
    @BusUtils.Bus(tag = "OLTResult")
    public void getOLTRes() {
        PDFDataModel pdfDataModel = new PDFDataModel();
        pdfDataModel.title = "ONU";
        String[] str = new String[3];
        String[] val = new String[3];
        str[0] = getResources().getString(R.string.status);
        // A hidden status label is reported as an empty value.
        if (tv_onu_status.getVisibility() == View.VISIBLE)
            val[0] = tv_onu_status.getText().toString();
        else
            val[0] = "";
        str[1] = "SN";
        val[1] = tv_sn.getText().toString().replace("SN:", "");
        str[2] = "Password";
        val[2] = tv_password.getText().toString().replace("Password:", "");

        pdfDataModel.keyStr = str;
        pdfDataModel.valStr = val;
        pdfDataModel.testTime = tv_date.getText().toString().replace(getResources().getString(R.string.date), "");
        BusUtils.post("ONUPDFRes", GsonUtils.toJson(pdfDataModel));
        String result = "";
        // The verdict follows whichever result panel is shown: PASS, FAIL, or empty when neither
        // is visible, as with status 0.
        if (ll_all_result.getVisibility() == View.VISIBLE)
            result = "PASS";
        else if (ll_all_result_fail.getVisibility() == View.VISIBLE)
            result = "FAIL";

        BusUtils.post("TestResult", result);
    }

    /**
     * Posts the capture flags at once as "PDFImageRes"; the image files are written about 50 ms
     * later by the delayed runnables.
     */
    public void getPDFImage() {
        BusUtils.post("PDFImageRes", GsonUtils.toJson(getImagePDF()));
    }

    /**
     * For each gauge whose icon is visible, opens its panel if closed and, 50 ms later, saves it
     * as pdf/image1, image2 or image3.jpg under the app's external files directory. The delay
     * gives the panel time to lay out before it is drawn to a bitmap. valStr marks captured slots
     * "true" and the rest "".
     */
    private PDFDataModel getImagePDF() {
        PDFDataModel pdfDataModel = new PDFDataModel();
        pdfDataModel.title = "IMAGE";
        String[] str = new String[3];
        if (iv_olt_icon.getVisibility() == View.VISIBLE) {
            if (ll_itpv_1.getVisibility() == View.GONE)
                ll_itpv_1.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = FileUtil.loadBitmapFromView(itpv_1);
                    File file = new File(getActivity().getExternalFilesDir("") + "/pdf/image1.jpg");
                    if (file.exists())
                        file.delete();
                    FileUtil.saveMyBitmap(bitmap, file.getAbsolutePath());
                    // The panel is closed after capture even if the user had opened it before.
                    if (ll_itpv_1.getVisibility() == View.VISIBLE) {
                        ll_itpv_1.setVisibility(View.GONE);
                    }
                }
            }, 50);
            str[0] = "true";
        } else {
            str[0] = "";
        }
        if (iv_onu_icon.getVisibility() == View.VISIBLE) {
            if (ll_itpv_2.getVisibility() == View.GONE)
                ll_itpv_2.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This slot captures the whole ll_itpv_2 row rather than the gauge view
                    // itself.
                    Bitmap bitmap = FileUtil.loadBitmapFromView(ll_itpv_2);
                    File file = new File(getActivity().getExternalFilesDir("") + "/pdf/image2.jpg");
                    if (file.exists())
                        file.delete();
                    FileUtil.saveMyBitmap(bitmap, file.getAbsolutePath());
                    if (ll_itpv_2.getVisibility() == View.VISIBLE) {
                        ll_itpv_2.setVisibility(View.GONE);
                    }
                }
            }, 50);
            str[1] = "true";
        } else {
            str[1] = "";
        }
        if (iv_odn_icon.getVisibility() == View.VISIBLE) {
            if (ll_itpv_3.getVisibility() == View.GONE)
                ll_itpv_3.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = FileUtil.loadBitmapFromView(itpv_3);
                    File file = new File(getActivity().getExternalFilesDir("") + "/pdf/image3.jpg");
                    if (file.exists())
                        file.delete();
                    FileUtil.saveMyBitmap(bitmap, file.getAbsolutePath());
                    if (ll_itpv_3.getVisibility() == View.VISIBLE) {
                        ll_itpv_3.setVisibility(View.GONE);
                    }
                }
            }, 50);
            str[2] = "true";
        } else {
            str[2] = "";
        }
        pdfDataModel.valStr = str;
        return pdfDataModel;
    }

    /**
     * 更新检测数据
     *
     * @param oltPloam
     * @param rx
     * @param tx
     */
    public void updateTestDeatil(OLTPloam oltPloam, String rx, String tx) {

        // A null rx hides all three icons and resets each gauge to -9999, the no-reading value
        // used throughout.
        if (rx == null) {
            iv_odn_icon.setVisibility(View.INVISIBLE);
            iv_olt_icon.setVisibility(View.INVISIBLE);
            iv_onu_icon.setVisibility(View.INVISIBLE);
            itpv_1.setValue(-9999);
            itpv_2.setValue(-9999);
            itpv_3.setValue(-9999);
            return;
        }

        //olt rx
        if (rx.contains(",")) {
            rx = rx.replace(",", ".");
        }
        float olt_rx = 0;
        float temp_olt_rx;
        try {
            temp_olt_rx = Float.valueOf(rx);
            // Readings below -32 dBm, and any text that fails to parse, become -9999, which hides
            // the downstream icon and text further down.
            if (temp_olt_rx < -32) {
                temp_olt_rx = -9999;
            }
            olt_rx = temp_olt_rx;
        } catch (Exception e) {
            olt_rx = -9999;
            e.printStackTrace();
        }

        // The upstream gauge shows the OLT power from the PON-id reply, not the tx argument.
        float onu_rx = myOltTxPower;

        // ODN loss needs a PON id. Its range comes from the ODN class and is shifted down by
        // odn_dev when locationPosition is 1: with odn_dev 2, a range [a, b] becomes [a-2, b-2].
        if (oltPloam != null && oltPloam.ponId != null && !"".equals(oltPloam.ponId)) {
            int temp[] = RangeUtil.getODNLoss(oltPloam.classicType);
            if (locationPosition == 1) {
                itpv_3.setLowerThreshold(temp[0] - odn_dev, temp[1] - odn_dev);
            } else
                itpv_3.setLowerThreshold(temp[0], temp[1]);
            try {
                float temp_onu_tx = oltPloam.txPower;
                if (temp_onu_tx != 0) {
                    // Loss is OLT power minus the receive reading, rounded to two decimals:
                    // txPower 325 gives 2.5 dBm, and rx -18.5 gives 2.5 - (-18.5) = 21.0 dB. A
                    // zero txPower skips the ODN update entirely.
                    temp_onu_tx = Float.valueOf(temp_onu_tx / 10.0f - 30);

                    String odn_rx = format2(temp_onu_tx - olt_rx);
                    float result = 0;
                    // Without a valid rx the loss becomes -9999, yet the icon below is still made
                    // visible.
                    if (olt_rx != -9999) {
                        result = Float.valueOf(odn_rx);
                    } else {
                        result = -9999;
                    }

                    // setValue returns whether the value passed the gauge's range, and that picks
                    // the success or error icon.
                    boolean isFlag = itpv_3.setValue(result);
                    tv_odn_loss.setText(result + "dB");
                    if (isFlag) {
                        iv_odn_icon.setImageResource(R.mipmap.icon_success);
                    } else {
                        iv_odn_icon.setImageResource(R.mipmap.icon_error);
                    }
                    iv_odn_icon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            iv_odn_icon.setVisibility(View.INVISIBLE);
            itpv_3.setValue(-9999);
            tv_odn_loss.setText("");
        }
        // These calls run setAllTestResult before itpv_2 and itpv_1 receive this reading's values
        // below, so the verdict reads those gauges and icons as the previous update left them.
        if (thisModel != null) {
            updateOnuThreshold(thisModel.lower, thisModel.upper);
        } else {
            updateOnuThreshold(1, 7);
        }
        if (oltModel != null) {
            updateOltThreshold(oltModel.lower, oltModel.upper);
        } else {
            // getTxPower(0) supplies the fallback OLT range.
            float[] range = RangeUtil.getTxPower(0);
            updateOltThreshold(range[0], range[1]);
        }
        if (onu_rx != -9999) {
            boolean isFlag = itpv_2.setValue(onu_rx);
            tv_onu_tx.setText(onu_rx + "dBm");
            if (isFlag) {
                iv_onu_icon.setImageResource(R.mipmap.icon_success);
            } else {
                iv_onu_icon.setImageResource(R.mipmap.icon_error);
            }
            iv_onu_icon.setVisibility(View.VISIBLE);
        } else {
            itpv_2.setValue(onu_rx);
            iv_onu_icon.setVisibility(View.INVISIBLE);
            tv_onu_tx.setText("");
        }

        if (olt_rx != -9999) {
            boolean isFlag = itpv_1.setValue(olt_rx);
            tv_onu_rx.setText(olt_rx + "dBm");
            if (isFlag) {
                iv_olt_icon.setImageResource(R.mipmap.icon_success);
            } else {
                iv_olt_icon.setImageResource(R.mipmap.icon_error);
            }
            iv_olt_icon.setVisibility(View.VISIBLE);
        } else {
            itpv_1.setValue(olt_rx);
            iv_olt_icon.setVisibility(View.INVISIBLE);
            tv_onu_rx.setText("");
        }

    }

    /**
     * Every threshold change also re-judges the overall result.
     */
    private void updateOnuThreshold(float min, float max) {
        itpv_2.setLowerThreshold(min, max);

        setAllTestResult();
    }

    private void updateOltThreshold(float min, float max) {
        itpv_1.setLowerThreshold(min, max);
        setAllTestResult();
    }

    /**
     * Rounds half-up from the float's exact binary value: 20.5f gives "20.5" with no trailing
     * zero, as the double is turned to text. 1.005f gives "1.0" because its stored value is just
     * below 1.005.
     */
    public static String format2(float m) {
        return String.valueOf(new BigDecimal(m).setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue());

    }


    /**
     * The host is cast to ONUMainActivity, so the fragment must be attached to that activity when
     * this runs.
     */
    private void showProgress() {
        ((ONUMainActivity) getActivity()).showProgress(getResources().getString(R.string.read_device));
    }

    private void dismissProgress() {
        ((ONUMainActivity) getActivity()).dismissProgress();
    }

    /**
     * onu result
     */
    private void setAllTestResult() {
        // Status 0 shows no verdict. The pass panel is INVISIBLE, so it keeps its space, while the
        // fail panel is GONE.
        if (onuStatus == 0) {
            ll_all_result_fail.setVisibility(View.GONE);
            ll_all_result.setVisibility(View.INVISIBLE);
            ll_result.setBackgroundResource(R.drawable.bg_gray_round);
        } else {
            // Any other status stamps the current time in English, 12-hour form.
            tv_date.setText(TimeUtils.date2String(new Date(), new SimpleDateFormat("MMM dd,yyyy hh:mm aa", Locale.ENGLISH)));
            // The verdict is judged only while the downstream icon is visible; otherwise the
            // panels keep their earlier state. The first visible gauge with getResult below 0
            // gives FAIL. If none fails, only status 5 gives PASS, and every other status gives
            // FAIL.
            if (iv_olt_icon.getVisibility() == View.VISIBLE) {
                if (itpv_1.getResult() < 0) {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                    ll_result.setBackgroundResource(R.drawable.bg_red_round);
                    return;
                }
                if (iv_onu_icon.getVisibility() == View.VISIBLE && itpv_2.getResult() < 0) {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                    ll_result.setBackgroundResource(R.drawable.bg_red_round);
                    return;
                }
                if (iv_odn_icon.getVisibility() == View.VISIBLE && itpv_3.getResult() < 0) {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                    ll_result.setBackgroundResource(R.drawable.bg_red_round);
                    return;
                }
                if (onuStatus == 5) {
                    ll_all_result_fail.setVisibility(View.GONE);
                    ll_all_result.setVisibility(View.VISIBLE);
                    ll_result.setBackgroundResource(R.drawable.bg_green_round);
                } else {
                    ll_all_result_fail.setVisibility(View.VISIBLE);
                    ll_all_result.setVisibility(View.GONE);
                    ll_result.setBackgroundResource(R.drawable.bg_red_round);
                }
            }
        }

    }

}
