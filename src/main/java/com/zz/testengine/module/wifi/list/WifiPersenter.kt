package com.zz.testengine.module.wifi.list

import android.app.ProgressDialog
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dalrevex.sdk.operation.ConnectWifiOperation
import com.dalrevex.sdk.operation.OnResultListener
import com.dalrevex.sdk.operation.ScanWifiOperation
import com.dalrevex.sdk.pojo.WifiDTO
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.util.LogcatUtil
import dalrevex.com.wifi.toast

class WifiPersenter(private val view: WifiContract.View) : WifiContract.Persenter {

    private val mContext: Context
    private var wifiConfigList: List<WifiConfiguration>? = null
    var wifiDTOs: List<WifiDTO>? = null
    private var isQuery = false
    private var isSetWifi = false

    protected var progressDialog: ProgressDialog? = null
    private var connectWifiOperation: ConnectWifiOperation? = null
    private var scanWifiOperation: ScanWifiOperation? = null

    val sb = StringBuilder()

    var msg1 = ""
    var msg2 = ""
    var msg3 = ""


    init {
        view.setPersenter(this)
        // The view must also be a Context; any other view type throws ClassCastException here.
        mContext = view as Context
    }

    private var handler: Handler = object:Handler()
    {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // 10101 restarts scanning; 1100 is the 15-second timeout posted by connectWifi2 that
            // closes the connect dialog.
            if (msg?.what == 10101) {
                start()
            }else if (msg?.what == 1100){
                progressDialog?.dismiss()
            }
        }
    }

    override fun connectWifi1(essid: String?) {
        connectWifi2(essid,null,WifiPersenter.SECURITY_NONE)
    }

    private var mEssid: String ?= ""
    override fun connectWifi2(essid: String?, password: String?, type: String?) {
        progressDialog = ProgressDialog(mContext)
        progressDialog?.setTitle("提示")
        progressDialog?.setMessage("正在连接至$essid")
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        // Closes the dialog after 15 s even if the connection never reports success or failure.
        handler.sendEmptyMessageDelayed(1100,15000)

        switchWifi()
        mEssid = essid
        LogcatUtil.d("扫描停止：")
        // scanWifiOperation must already exist, so start() has to run before this; a null value
        // throws here.
        if (!scanWifiOperation?.isRunning!!){
            LogcatUtil.d("扫描本来就停止了，可以直接开始连接*")
            connectWifi(essid,password,type)
        }
        // If a scan is still running, the connection starts from end(), after that scan has
        // finished.
        scanWifiOperation?.setOnResultListener(object:OnResultListener {
            override fun onResult(resule: Any?) {
            }

            override fun end() {
                LogcatUtil.d("扫描停止：1")
                connectWifi(essid,password,type)
            }
        })
    }

    private fun connectWifi(essid: String?, password: String?, type: String?) {
        LogcatUtil.d("开始：")
        // Stops scanning and closes any earlier connect operation, so a single operation works on
        // the module at a time.
        scanWifiOperation?.setRunning(false)
        scanWifiOperation?.close()
        connectWifiOperation?.close()
        connectWifiOperation = ConnectWifiOperation()
        connectWifiOperation?.run { connect(essid,password,type) }
        connectWifiOperation?.setListener(object : ConnectWifiOperation.OnConnectWifiListenter{
            override fun connectWifiSuccess(msg: String?) {
                // Clears the config and signal lines so the view shows only the new connection
                // result.
                msg1 = msg!!
                msg3 = ""
                msg2 = ""
                showMsg()
                LogcatUtil.d("结束：")
                if(progressDialog != null){
                    progressDialog?.dismiss()
                }
                mContext.toast("WiFi连接成功，正在刷新！")
            }

            override fun connectWifiFail(failType: Int) {
                progressDialog?.dismiss()

                when(failType){
                    1->view.getWifiInfoFail()
                    2->view.getWifiConfigFail()
                }
            }

            // Once the config arrives, the connect operation is dropped and a fresh scan refreshes
            // the list and the signal strength.
            override fun getConnectWifiConfig(msg: String?) {
                msg2 = msg!!
                showMsg()
                if (connectWifiOperation != null){
                    connectWifiOperation?.close()
                    connectWifiOperation = null
                }
                scanWifiOperation = ScanWifiOperation()
                scanWifiOperation?.scanWifi()
                scanWifiOperation?.setListener(onScanWifiListener)
            }
        })
    }

    override fun connectWifi(wifiConfiguration: WifiConfiguration) {

    }

    override fun getWifiStatus(): Boolean {
        return false
    }

    override fun switchWifi() {
        isSetWifi = true
    }


    override fun start() {
        scanWifiOperation?.close()
        scanWifiOperation = null
        connectWifiOperation?.close()
        connectWifiOperation = null
        scanWifiOperation = ScanWifiOperation()
        scanWifiOperation?.scanWifi()
        scanWifiOperation?.setListener(onScanWifiListener)
    }

    private var mSSID = ""

    var onScanWifiListener: ScanWifiOperation.OnScanWifiListener = object : ScanWifiOperation.OnScanWifiListener{
        override fun scanSuccess(wifiDTOs: List<WifiDTO>) {
            this@WifiPersenter.wifiDTOs = wifiDTOs
            view.showList(wifiDTOs)
            view.dismissProgress()
        }

        override fun scanFail(msg: String?) {
            LogcatUtil.d("扫描WiFi失败")
            // Only this exact, case-sensitive message leaves WiFi mode. Any other failure is only
            // logged.
            if (msg.equals("WiFi模块没插好！",false)){
                view.dismissProgress()
                exitWifiMode()
                (mContext as WifiActivity).finish()
            }
        }

        override fun getConnectWifiSuccess(msg: String?) {
            LogcatUtil.d("获取WiFi信息成功")
            mSSID = msg!!
            msg1 = "当前连接的WiFi：$msg"
            showdBm()
        }

        override fun getConnectWifiFail(msg: String?) {
            LogcatUtil.d("获取WiFi信息失败")
            msg1 = msg!!
            showMsg()
        }

        override fun getConnectWifiConfigSuccess(msg: String?) {
            LogcatUtil.d("获取WiFi配置成功")
            msg2 = msg!!
            showMsg()
        }

        override fun getConnectWifiConfigFail(msg: String?) {
            LogcatUtil.d("获取WiFi配置失败")
            msg2 = msg!!
            showMsg()
        }
    }

    fun showdBm(){
        if(wifiDTOs != null){
            for (wifiDTO in wifiDTOs!!){
                // When an SSID is known, entries without an ESSID are skipped. If several entries
                // match, the last one sets msg3. If none match, msg3 keeps its earlier value.
                if (!TextUtils.isEmpty(mSSID) && TextUtils.isEmpty(wifiDTO.ESSID)) {
                    continue
                } else if (mSSID.equals(wifiDTO.ESSID, false)) {
                    LogcatUtil.d("$mSSID"+"的信号强度：" + wifiDTO.dBm)
                    msg3 = "\n信号强度：" + wifiDTO.dBm.toInt().toString() + " dBm"
                }
            }
        }

        // With no current SSID, no signal line is shown.
        if (TextUtils.isEmpty(mSSID)){
            msg3 = ""
        }
        showMsg()
    }

    /**
     * For example, msg1 "A", msg3 "\nS -60 dBm" and msg2 "B" give "A<strong><br />S -60
     * dBm</strong><br />B". An empty msg1 clears the text whatever msg2 and msg3 hold.
     */
    fun showMsg(){
        var s1 = ""
        if (TextUtils.isEmpty(msg1)){
            view.showMsg("")
        }else{
            s1 = (msg1
                    + "<strong>" + msg3 + "</strong>"
                    + (if (!TextUtils.isEmpty(msg2)) "\n" + msg2 else ""))
                    .replace("\n", "<br />")

            view.showMsg(s1)
        }
    }



    override fun exitWifiMode() {
        scanWifiOperation?.close()
        scanWifiOperation = null
        connectWifiOperation?.close()
        connectWifiOperation = null
        val dialog = ProgressDialog(mContext)
        dialog.setTitle("提示")
        dialog.setMessage("正在退出WiFi模式")
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        (mContext as WifiActivity).finish()
    }

    override fun detach() {
        scanWifiOperation?.close()
        scanWifiOperation = null
        connectWifiOperation?.close()
        connectWifiOperation = null
        isQuery = false
        isSetWifi = false
        // Drops a pending timeout or restart message, so neither runs after detach.
        handler?.removeCallbacksAndMessages(null)
        ServiceEngine.getServiceEngine().removeHandler(handler)
    }

    /**
     * Order matters because capability strings combine tokens. "[WPA2-PSK-CCMP]" gives PSK, and
     * "[WPA2-EAP-CCMP]" gives EAP, not WPA.
     */
    override fun getSecurity(result: ScanResult): String {
        val cap = result.capabilities
        if (cap.contains("EAP")) {
            return WifiPersenter.SECURITY_EAP
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return WifiPersenter.SECURITY_PSK
        } else if (cap.contains("WEP")) {
            return WifiPersenter.SECURITY_WEP
        } else if (cap.contains("WPA")) {
            return WifiPersenter.SECURITY_WPA
        }
        return WifiPersenter.SECURITY_NONE
    }


    companion object {
        val SECURITY_WEP = "WEP"
        val SECURITY_WPA = "WPA"
        val SECURITY_PSK = "PSK"
        val SECURITY_EAP = "EAP"
        val SECURITY_NONE = "NONE"
    }

    /**
     * Sorts in place, strongest level first, and returns the same list.
     */
    private fun sortByLevel(list: MutableList<ScanResult>): MutableList<ScanResult>?  {
        for (i in list.indices) {
            for (j in list.indices) {
                if (list[i].level > list[j].level) {    //level属性即为强度
                    val temp  = list[i]
                    list[i]   = list[j]
                    list[j]   = temp
                }
            }
        }
        return list
    }

}
