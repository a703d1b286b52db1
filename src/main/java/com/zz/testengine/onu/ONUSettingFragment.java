/*
 * Hosts the ONU settings menu: six rows each open a settings or information screen, and the PDF
 * row builds a report and opens it in PdfActivity. Bus handlers keep the latest xPON, image, ONU
 * and test-result payloads in fields between clicks. The PDF click copies the HTML template, shows
 * progress, asks the host activity to start PDF work and posts "OLTResult", then after short
 * delays packs those fields and stored preferences into Intent extras. The host must be an
 * ONUMainActivity, because the PDF and progress calls cast getActivity() to it.
 */
package com.zz.testengine.onu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.pojo.onu.PonIdReply;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.util.PreferenceManager;
import com.zz.testengine.R;
import com.zz.testengine.pdf.PDFDataModel;
import com.zz.testengine.pdf.PdfActivity;
import com.zz.testengine.setting.ThresholdSettingModel;
import com.zz.testengine.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;
import com.zz.testengine.util.RangeUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Bus subscription lasts from onCreateView to onDestroyView, so the fields below only update while
 * the view exists.
 */
public class ONUSettingFragment extends Fragment {

    LinearLayout ll_threshold;
    LinearLayout ll_pdf;
    LinearLayout ll_system;
    LinearLayout ll_show;
    LinearLayout ll_wan;
    LinearLayout ll_auth;
    LinearLayout ll_profile;
    /**
     * Last xPON reply from the "xpon" bus tag; the OLT table and the ODN loss rows are left empty
     * unless it has a non-empty ponId.
     */
    private PonIdReply xPonInfo;
    /**
     * Image table from "PDFImageRes"; passed to the report as-is, so it stays null (serialized as
     * "null") if no event has arrived yet.
     */
    private PDFDataModel pdfDataModel;
    /**
     * ONU table from "ONUPDFRes"; passed as the "ONU" extra in the same way as the image table.
     */
    private PDFDataModel onuDataModel;
    /**
     * Raw test-result text from "TestResult"; starts empty so the "result" extra is never null.
     */
    private String testRes = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onu_setting, container, false);
        ll_threshold = (LinearLayout) view.findViewById(R.id.ll_threshold);
        ll_pdf = (LinearLayout) view.findViewById(R.id.ll_pdf);
        ll_system = (LinearLayout) view.findViewById(R.id.ll_system);
        ll_wan = (LinearLayout) view.findViewById(R.id.ll_wan);
        ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
        ll_auth = (LinearLayout) view.findViewById(R.id.ll_auth);
        ll_profile = (LinearLayout) view.findViewById(R.id.ll_profile);
        // Registered here and unregistered in onDestroyView, so handlers cannot fire on a fragment
        // whose view is gone.
        BusUtils.register(this);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        BusUtils.unregister(this);
        super.onDestroyView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ClickUtils.applyPressedBgDark(ll_threshold);
        ll_threshold.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(getActivity(), ThresholdSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ClickUtils.applyPressedBgDark(ll_pdf);
        ll_pdf.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The template goes under the app's external files directory; the folder is
                // created first so the copy has a target.
                String path = getActivity().getExternalFilesDir("").getAbsolutePath() + "/pdf";
                File htmlFile = new File(path);
                if (!htmlFile.exists()) {
                    htmlFile.mkdirs();
                }
                FileUtil.copyAsset2File(getActivity(), "pdf.html", path + "/pdf.html");
                // Progress stays visible through both 100 ms delays and is dismissed in startToPDF
                // just before the report opens.
                showProgress();
                ((ONUMainActivity) getActivity()).startPDF();
                // Posting "OLTResult" and calling startPDF come before the delayed read, so any
                // bus replies delivered by then can update the fields startToPDF serializes.
                BusUtils.post("OLTResult");
                // The Handler is created on the main thread, so startToPDF runs there about 100 ms
                // later, not inside this click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startToPDF();
                    }
                }, 100L);
            }
        });
        ClickUtils.applyPressedBgDark(ll_system);
        ll_system.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(getActivity(), SystemInfoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ClickUtils.applyPressedBgDark(ll_wan);
        ll_wan.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(getActivity(), WanSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ClickUtils.applyPressedBgDark(ll_show);
        ll_show.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(getActivity(), ViewDisplayActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ClickUtils.applyPressedBgDark(ll_auth);
        ll_auth.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(getActivity(), ONUSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ClickUtils.applyPressedBgDark(ll_profile);
        ll_profile.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 接收xPON信息
     */
    @BusUtils.Bus(tag = "xpon")
    public void getXPonData(String data) {
        // Each handler overwrites its field with the latest payload; older values are not kept.
        xPonInfo = GsonUtils.fromJson(data, PonIdReply.class);
    }

    @BusUtils.Bus(tag = "PDFImageRes")
    public void getPDFImage(String data) {
        pdfDataModel = GsonUtils.fromJson(data, PDFDataModel.class);
    }

    @BusUtils.Bus(tag = "ONUPDFRes")
    public void getPDFONU(String data) {
        onuDataModel = GsonUtils.fromJson(data, PDFDataModel.class);
    }

    @BusUtils.Bus(tag = "TestResult")
    public void getTestResult(String data) {
        testRes = data;

    }

    /**
     * 获取阈值设置的PDF所需数据
     */
    private PDFDataModel getSettingPDF() {
        // Builds a six-row table: downstream lower/upper, upstream lower/upper and ODN loss
        // lower/upper, labelled from string resources.
        PDFDataModel pdfDataModel = new PDFDataModel();
        pdfDataModel.title = getResources().getString(R.string.setting);
        String[] titles = new String[6];
        String[] temp = new String[6];
        //阈值设置
        String thresholdStr = PreferenceManager.getInstance().getValue("ThresholdSetting");
        List datalist = new ArrayList<ThresholdSettingModel>();
        Type type1 = new TypeToken<List<ThresholdSettingModel>>() {
        }.getType();
        Gson gson = new Gson();
        // The stored JSON list is read by position: entry 2 gives the downstream limits and entry
        // 0 the upstream limits, so a stored list needs at least three entries.
        datalist = gson.fromJson(thresholdStr, type1);
        titles[0] = getResources().getString(R.string.title_down_stream) + " " + getResources().getString(R.string.title_lower_threshold);
        // With no stored setting, fromJson gives null and fixed defaults are used, e.g. downstream
        // lower becomes "-28.0 dBm" and upstream upper "7.0 dBm".
        if (datalist != null) {
            temp[0] = ((ThresholdSettingModel) datalist.get(2)).lower + " dBm";
        } else {
            temp[0] = "-28.0 dBm";
        }
        titles[1] = getResources().getString(R.string.title_down_stream) + " " + getResources().getString(R.string.title_upper_threshold);
        if (datalist != null) {
            temp[1] = ((ThresholdSettingModel) datalist.get(2)).upper + " dBm";
        } else {
            temp[1] = "-12.0 dBm";
        }
        titles[2] = getResources().getString(R.string.title_up_stream) + " " + getResources().getString(R.string.title_lower_threshold);
        if (datalist != null) {
            temp[2] = ((ThresholdSettingModel) datalist.get(0)).lower + " dBm";
        } else {
            temp[2] = "1.0 dBm";
        }
        titles[3] = getResources().getString(R.string.title_up_stream) + " " + getResources().getString(R.string.title_upper_threshold);
        if (datalist != null) {
            temp[3] = ((ThresholdSettingModel) datalist.get(0)).upper + " dBm";
        } else {
            temp[3] = "7.0 dBm";
        }
        titles[4] = "ODN LOSS " + getResources().getString(R.string.title_lower_threshold);
        titles[5] = "ODN LOSS " + getResources().getString(R.string.title_upper_threshold);
        //ODN
        if (xPonInfo != null && xPonInfo.ponId != null && !"".equals(xPonInfo.ponId)) {
            // Element 0 is used as the lower limit and element 1 as the upper limit, each shown in
            // dB.
            int[] threshold = RangeUtil.getODNLoss(xPonInfo.classicType);
            temp[4] = threshold[0] + " dB";
            temp[5] = threshold[1] + " dB";
        } else {
            temp[4] = "";
            temp[5] = "";
        }
        pdfDataModel.keyStr = titles;
        pdfDataModel.valStr = temp;
        return pdfDataModel;
    }

    /**
     * 获取设备信息的PDF所需数据
     */
    private PDFDataModel getDevicePDF() {
        // Six rows of device data read from the "SystemInfo" preference; if that JSON is missing
        // or does not parse, the five device rows are empty strings.
        PDFDataModel pdfDataModel = new PDFDataModel();
        pdfDataModel.title = getResources().getString(R.string.system_message);
        String[] titles = new String[6];
        String[] temp = new String[6];
        //设备信息
        titles[0] = getResources().getString(R.string.device_mode);
        titles[1] = getResources().getString(R.string.device_sn);
        titles[2] = getResources().getString(R.string.device_hardware);
        titles[3] = getResources().getString(R.string.device_software);
        titles[4] = getResources().getString(R.string.cfe_version);
        titles[5] = getResources().getString(R.string.app_version);
        // The app version comes from the running package, so this row is filled even when no
        // device info is stored.
        temp[5] = "V " + AppUtils.getAppVersionName();
        String value = PreferenceManager.getInstance().getValue("SystemInfo");
        DeviceInfo deviceInfo = GsonUtils.fromJson(value, DeviceInfo.class);
        if (deviceInfo != null) {
            temp[0] = deviceInfo.getProductClass();
            temp[1] = deviceInfo.getManufacturerOUI();
            temp[2] = deviceInfo.getHardwareVersion();
            temp[3] = deviceInfo.getSoftwareVersion();
            temp[4] = deviceInfo.getAdditionalsoftwareVersion();
        } else {
            temp[0] = "";
            temp[1] = "";
            temp[2] = "";
            temp[3] = "";
            temp[4] = "";
        }
        pdfDataModel.keyStr = titles;
        pdfDataModel.valStr = temp;
        return pdfDataModel;
    }
    /**
     * 获取位置和PROFILE的PDF所需数据
     */
    private PDFDataModel getINFOPDF() {
        // Two rows, location and profile, read straight from the "INPUT_LOCA" and "INPUT_PROFILE"
        // preferences.
        PDFDataModel pdfDataModel = new PDFDataModel();
        pdfDataModel.title = "data";
        String[] titles = new String[2];
        String[] temp = new String[2];
        titles[0] = getResources().getString(R.string.location);
        titles[1] = getResources().getString(R.string.profile_n);
        temp[0] = PreferenceManager.getInstance().getValue("INPUT_LOCA");

        temp[1] = PreferenceManager.getInstance().getValue("INPUT_PROFILE");

        pdfDataModel.keyStr = titles;
        pdfDataModel.valStr = temp;
        return pdfDataModel;
    }
    /**
     * 开始显示PDF
     */
    private void startToPDF() {
        // Each table becomes a JSON string extra whose key ("table2", "table3", "imageArr", "OLT",
        // "ONU", "result", "info") PdfActivity must look up under the same name.
        final Intent intent = new Intent(getActivity(), PdfActivity.class);
        intent.putExtra("table3", new Gson().toJson(getDevicePDF()));
        intent.putExtra("table2", new Gson().toJson(getSettingPDF()));
        // The two bus-fed tables are serialized as they are now; if their events have not arrived,
        // Gson writes "null" for them.
        intent.putExtra("imageArr", new Gson().toJson(pdfDataModel));
        intent.putExtra("OLT", new Gson().toJson(getOLTPDF()));
        intent.putExtra("ONU", new Gson().toJson(onuDataModel));
        intent.putExtra("result", testRes);
        intent.putExtra("info", GsonUtils.toJson(getINFOPDF()));
        // A second 100 ms delay on the main looper comes before progress is dismissed and the
        // report activity starts; getActivity() must still be attached when it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                getActivity().startActivity(intent);
            }
        }, 100L);
    }

    /**
     * 获取OLT的PDF信息
     */
    private PDFDataModel getOLTPDF() {
        // Three rows: PON ID in upper-case hex, ODN class text from CommonUtil, and OLT transmit
        // power.
        PDFDataModel pdfDataModel = new PDFDataModel();
        pdfDataModel.title = "OLT";
        String[] titles = new String[3];

        String[] temp = new String[3];
        temp[0] = "PON ID";
        temp[1] = "ODN CLASS";
        temp[2] = "OLT TX Power";
        if (xPonInfo != null && xPonInfo.ponId != null && !"".equals(xPonInfo.ponId)) {
            titles[0] = xPonInfo.ponIdHex.toUpperCase();
            titles[1] = CommonUtil.setClassic(xPonInfo.classicType);

            float txPower = xPonInfo.txPower;
            // A raw power of zero is shown as "0.0" without conversion.
            if (txPower != 0) {
                // The raw value is divided by ten and reduced by 30, then rounded half-up to one
                // decimal, e.g. 25 becomes 2.5 - 30 = -27.5.
                txPower = txPower / 10 - 30;
                BigDecimal b = new BigDecimal(txPower);
                txPower = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            }
            titles[2] = txPower + "";
        } else {
            titles[0] = "";
            titles[1] = "";
            titles[2] = "";
        }
        // Here the label array is named temp and the value array titles, so keyStr gets the labels
        // and valStr the values, the same layout as the other tables.
        pdfDataModel.keyStr = temp;
        pdfDataModel.valStr = titles;
        return pdfDataModel;
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        ((ONUMainActivity) getActivity()).showProgress(getResources().getString(R.string.wait));
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgress() {
        ((ONUMainActivity) getActivity()).dismissProgress();
    }
}
