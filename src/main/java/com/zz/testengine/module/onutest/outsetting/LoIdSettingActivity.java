package com.zz.testengine.module.onutest.outsetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.zz.testengine.util.CommonUtil;

/**
 * @description ONU设置->LOID、SN、MAC等设置
 */
public class LoIdSettingActivity extends BaseActivity {
    /**
     * Screen that sets the LOID with its password, the SN with its password, and the MAC address.
     * Each has its own button.
     */
    private ProgressBar progressBar;
    private EditText etloId;
    private EditText etPassword;
    private EditText etSN;
    private EditText etSNpassword;
    private EditText etMacAddress;
    public boolean first = true;
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    private final int SHOW = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_loidsetting);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        etloId = (EditText) findViewById(R.id.etloId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etSN = (EditText) findViewById(R.id.etSN);
        etSNpassword = (EditText) findViewById(R.id.etSNpassword);
        etMacAddress = (EditText) findViewById(R.id.etMacAddress);
        Button btnSetLoid = (Button) findViewById(R.id.btnSetLoid);
        btnSetLoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isEmpty(etloId)){
                    Toast.makeText(LoIdSettingActivity.this, "LOID不能为空！",  Toast.LENGTH_LONG).show();
                    return;
                }
                // The LOID is only sent when it differs from the last one loaded or set.
                // Re-entering the same LOID returns silently, without a toast.
                if (m_etloId_str.equals(etloId.getText().toString()))
                {
                    return;
                }
                String loId = etloId.getText().toString();
                // Up to 24 characters are accepted. For example, 24 passes and 25 is rejected.
                if(loId.length()>24){
                    Toast.makeText(LoIdSettingActivity.this, "LOID长度必须小于24！", Toast.LENGTH_LONG).show();
                    return;
                }
                String password = etPassword.getText() != null ? etPassword.getText().toString() : "";
                // Up to 12 characters are accepted. An empty password is allowed.
                if(password.length()>12){
                    Toast.makeText(LoIdSettingActivity.this, "LOID密码长度必须小于12！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the LOID fields are filled. SN and MAC stay unset in this object.
                LoIdInfo loIdInfo = new LoIdInfo();
                loIdInfo.setLoId(loId);
                loIdInfo.setPassword(password);
                doSet(loIdInfo, "设置LOID");
            }
        });
        
        Button btnSetSn = (Button) findViewById(R.id.btnSetSn);
        btnSetSn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isEmpty(etSN)){
                    Toast.makeText(LoIdSettingActivity.this, "SN不能为空！",  Toast.LENGTH_LONG).show();
                    return;
                }
                // The SN password may be empty. Only the SN itself is required.
                String sn = etSN.getText().toString();
                String snPassword = etSNpassword.getText() != null ? etSNpassword.getText().toString() : "";
                LoIdInfo loIdInfo = new LoIdInfo();
                loIdInfo.setSnPwd(snPassword);
                loIdInfo.setOnuSn(sn);
                doSet(loIdInfo, "设置SN");
            }
        });

        Button btnSetMac = (Button) findViewById(R.id.btnSetMac);
        btnSetMac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isEmpty(etMacAddress)){
                    Toast.makeText(LoIdSettingActivity.this, "MAC地址不能为空！",  Toast.LENGTH_LONG).show();
                    return;
                }
                String mac = etMacAddress.getText().toString();
                // Only the length is checked. It must be exactly 12 characters, with no
                // separators, e.g. 001122AABBCC.
                if (mac.length()!=12){
                    Toast.makeText(LoIdSettingActivity.this, "MAC的长度必须等于12！", Toast.LENGTH_LONG).show();
                    return;
                }

                LoIdInfo info = new LoIdInfo();
                info.setMac(mac);
                doSet(info, "设置MAC");
            }
        });
        
        // Called after all views are bound, so show() can fill them.
        addReplyHandler(replyHandler);
        doGetData();
    }

    public void doSet(final LoIdInfo info, final String notice){
        // Hidden again by the handler on SUCCESS, FAIL or SHOW.
        progressBar.setVisibility(View.VISIBLE);
        setNotice = notice;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(info));
                }
            }).start();
    }
    
    public void doGetData(){
        progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
                }
            }).start();
        
    }

    /**
     * Label of the last set, for the result toast.
     */
    private String setNotice;

    // Hands the device's replies to showHandler.
    private Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetLoIdInfoReply) {
                showHandler.obtainMessage(SHOW, ((GetLoIdInfoReply) msg.obj).getLoIdInfo()).sendToTarget();
            } else if (msg.obj instanceof SetLoIdInfoReply) {
                boolean ok = ((SetLoIdInfoReply) msg.obj).getRetObject().isSuccess();
                showHandler.obtainMessage(ok ? SUCCESS : FAIL, setNotice).sendToTarget();
            }
        }
    };

    /**
     * Baseline LOID used by the unchanged-LOID check. It is updated on load and after a
     * successful LOID set.
     */
    private String m_etloId_str="";

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case SUCCESS:
                        // SUCCESS and FAIL expect the action label in obj. For example, "设置LOID"
                        // gives "设置LOID成功!".
                        Toast.makeText(LoIdSettingActivity.this, msg.obj.toString() + "成功!",  Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        // Records the LOID field only when the successful set was the LOID, so
                        // that an edited LOID is still sent after an SN or MAC set.
                        if ("设置LOID".equals(msg.obj)) m_etloId_str=etloId.getText().toString();
                        break;

                    case FAIL:
                        Toast.makeText(LoIdSettingActivity.this, msg.obj.toString() + "失败!",  Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        break;

                    case SHOW:
                        LoIdInfo loIdInfo = (LoIdInfo) msg.obj;
                        show(loIdInfo);
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
    
    private void show(LoIdInfo loIdInfo){
        if (loIdInfo == null) {
            return;
        }
        // A null LOID keeps the previous baseline.
        if (loIdInfo.getLoId()!=null){
            m_etloId_str=loIdInfo.getLoId();
        }
        etloId.setText(loIdInfo.getLoId());
        etPassword.setText(loIdInfo.getPassword());
        etSN.setText(loIdInfo.getOnuSn());
        etSNpassword.setText(loIdInfo.getSnPwd());
        etMacAddress.setText(loIdInfo.getMac());
    }

    @Override
    protected void doQuit() {
        finish();
    }
}
