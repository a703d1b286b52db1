/*
 * Edits the ONU serial number and its password, plus the LOID and its password, through the shared
 * GetLoIdOperation. On start it registers a read callback that fills the fields and requests the
 * current values; a set callback closes the blocking dialog, refreshes the fields on success and
 * shows a toast with the outcome. Saving converts the serial number, builds a LoIdInfo from the
 * fields and sends it. The SNPRE preference written on save records whether a long hex-prefixed
 * serial was entered, so the next read displays it the same way.
 */
package com.zz.testengine.onu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;
import com.zz.testengine.R;
import com.zz.testengine.operation.GetLoIdOperation;

public class ONUSettingActivity extends AppCompatActivity {

    private EditText et_loid;
    private EditText et_loid_pass;
    private TextView et_pass;
    private TextView et_sn;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onu_setting);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));//设置字体颜色
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        et_sn = (TextView) findViewById(R.id.et_sn);
        et_pass = (TextView) findViewById(R.id.et_pass);
        et_loid = (EditText) findViewById(R.id.et_loid);
        et_loid_pass = (EditText) findViewById(R.id.et_loid_pass);

        // A failed read leaves the fields as they are.
        GetLoIdOperation.getInstance().setGetLoidInfoCallBack(new GetLoIdOperation.GetLoidInfoCallBack() {

            @Override
            public void fail(int code, String msg) {

            }

            @Override
            public void result(LoIdInfo loIdInfo) {
                if (loIdInfo.getOnuSn() != null) {
                    // Unless "12" contains the SNPRE value, as it does after a short serial was
                    // saved, the first four characters are shown as hex: ABCD1234ef becomes
                    // 41424344 followed by 1234EF. Serials shorter than four characters are only
                    // uppercased.
                    if (!"12".contains(PreferenceManager.getInstance().getValue("SNPRE")) && loIdInfo.getOnuSn().length() >= 4) {
                        String value = ConvertUtils.bytes2HexString(ConvertUtils.string2Bytes(loIdInfo.getOnuSn().substring(0, 4)));
                        et_sn.setText(value + loIdInfo.getOnuSn().substring(4).toUpperCase());
                    } else {
                        et_sn.setText(loIdInfo.getOnuSn().toUpperCase());
                    }
                }
                // A null value leaves its field unchanged.
                if (loIdInfo.getSnPwd() != null) {
                    et_pass.setText(loIdInfo.getSnPwd());
                }
                if (loIdInfo.getLoId() != null) {
                    et_loid.setText(loIdInfo.getLoId());
                }
                if (loIdInfo.getPassword() != null) {
                    et_loid_pass.setText(loIdInfo.getPassword());
                }
            }
        });
        GetLoIdOperation.getInstance().getData();
        GetLoIdOperation.getInstance().setSetLoidInfoCallBack(new GetLoIdOperation.SetLoidInfoCallBack() {
            @Override
            public void success() {
                // After a successful set the values are read back, so the fields show what the
                // device now holds.
                GetLoIdOperation.getInstance().getData();
                progressDialog.dismiss();
                ToastUtil.getInstance().toastShowL(getResources().getString(R.string.set_success));
            }

            @Override
            public void fail(int code, String msg) {
                // Code -1 shows a reply-timeout toast and -2 a set-failure toast; other codes show
                // nothing, and every failure closes the dialog.
                if (code == -1) {
                    ToastUtil.getInstance().toastShowL(getResources().getString(R.string.reply_timeout));
                } else if (code == -2) {
                    ToastUtil.getInstance().toastShowL(getResources().getString(R.string.set_fail));
                }
                progressDialog.dismiss();

            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sn = et_sn.getText().toString();
                String passWord = "";
                // With more than 12 characters, the first eight are read as hex into four
                // characters: 414243441234ABCD is sent as ABCD1234ABCD and SNPRE becomes 16.
                // Invalid hex shows an error toast and nothing is sent; 12 or fewer characters are
                // sent as typed, with SNPRE set to 12.
                if (sn.length() > 12) {
                    try {
                        sn = ConvertUtils.bytes2String(ConvertUtils.hexString2Bytes(sn.substring(0, 8))) + sn.substring(8);
                        PreferenceManager.getInstance().setValue("SNPRE", "16");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().toastShowL(getResources().getString(R.string.tip_sn_error));
                        return;
                    }
                } else {
                    PreferenceManager.getInstance().setValue("SNPRE", "12");
                }
                if (et_pass.getText() != null) {
                    passWord = et_pass.getText().toString();
                }
                String loid = et_loid.getText().toString();
                String loidpass = et_loid_pass.getText().toString();
                LoIdInfo loIdInfo = new LoIdInfo();
                loIdInfo.setSnPwd(passWord);
                loIdInfo.setOnuSn(sn);
                loIdInfo.setLoId(loid);
                loIdInfo.setPassword(loidpass);
                GetLoIdOperation.getInstance().doSet(loIdInfo);
                // The dialog is shown after doSet and closed by the set callback.
                showProgress();
            }
        });
    }

    /**
     * Builds a fresh non-cancelable dialog each time, replacing the field without dismissing an
     * earlier one.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.tip));
        progressDialog.setMessage(getResources().getString(R.string.set_sn));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
