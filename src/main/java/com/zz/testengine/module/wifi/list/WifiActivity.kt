/*
 * Shows the Wi-Fi networks reported by the presenter in a list and walks the user through joining
 * one. initView installs the adapter and click handler, shows a blocking progress dialog, starts
 * the presenter and arms a 20-second timeout through the handler; the arrival of the WifiDTO list
 * cancels that timeout. A tapped row becomes wifiDTO, and connectWifi picks a confirm dialog or a
 * password dialog from its encryption. Cancel buttons and the refresh menu call start() again, and
 * both failure callbacks reopen connectWifi for the same network.
 */
package com.zz.testengine.module.wifi.list

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView

import com.dalrevex.sdk.pojo.WifiDTO
import com.dalrevex.sdk.util.LogcatUtil
import com.dalrevex.sdk.util.PreferenceManager
import com.zz.testengine.BaseActivity
import com.zz.testengine.R

import dalrevex.com.wifi.getColor2
import dalrevex.com.wifi.toast

import java.util.ArrayList

class WifiActivity: BaseActivity(), WifiContract.View{

    /**
     * Network the user last tapped; connectWifi and both retry dialogs read it, so a retry targets
     * the same ESSID.
     */
    var wifiDTO: WifiDTO?=null

    /**
     * Assigned only through setPersenter; initView dereferences it with !! right after
     * constructing WifiPersenter, so that assignment must have happened by then.
     */
    private var persenter: WifiContract.Persenter?=null
    private var wifiUtils: WifiUtils?=null
    private var listView: ListView?=null
    /**
     * Built at field initialization, before onCreate; it is both the list's adapter and the target
     * of both showList overloads.
     */
    private var adapter3= WifiAdapter3(this)

    /**
     * Created in initView; the timeout handler and dismissProgress assume it exists, while
     * stopProgressDialog does not.
     */
    private var progressDialog: ProgressDialog?=null
    private val mContext=this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi2)

        wifiUtils= WifiUtils(this)
        listView=findViewById(R.id.listView)

        initView()
    }

    fun initView(){
        // Each row's tag must be a WifiAdapter3.ViewHolder whose ssid view is tagged with that
        // row's WifiDTO, otherwise the casts throw.
        listView?.onItemClickListener=object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                val holder= itemView!!.tag as WifiAdapter3.ViewHolder
                wifiDTO=holder.ssid.tag as WifiDTO
                connectWifi()
            }
        }

        listView?.adapter=adapter3
        WifiPersenter(this)
        LogcatUtil.d("获取WiFi列表")
        progressDialog= ProgressDialog(this)
        progressDialog!!.setTitle("提示")
        progressDialog!!.setMessage("正在获取WiFi列表...")
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()
        persenter!!.start()
        // Close the loading dialog if no list arrives within 20 seconds
        handler.sendEmptyMessageDelayed(99,20000)
    }

    fun connectWifi(){
        // String?.equals returns false here when encryption is null, so a null wifiDTO or
        // encryption falls through every branch and no dialog appears; WPA_PSK and WPA2_PSK share
        // one path.
        if (wifiDTO?.encryption.equals("NONE")){
            val builder= AlertDialog.Builder(this)
            builder.setTitle("提示")
            builder.setMessage("${wifiDTO?.ESSID}不需要密码，点击确定将连接到${wifiDTO?.ESSID}。")
            builder.setCancelable(false)
            // Open network: OK joins by ESSID alone, and Cancel calls start() to fetch the list
            // again.
            builder.setPositiveButton("确定", DialogInterface.OnClickListener { _, _ -> persenter?.connectWifi1(wifiDTO?.ESSID) })
            builder.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->  persenter?.start()})
            builder.show()
        }else if (wifiDTO?.encryption.equals("WPA2_PSK")
                  || wifiDTO?.encryption.equals("WPA_PSK")){
            val view=LayoutInflater.from(mContext).inflate(R.layout.layout_wifi,null)
            val pass=view.findViewById<View>(R.id.pass) as AppCompatEditText
            val box=view.findViewById<View>(R.id.show_pass) as AppCompatCheckBox
            val builder= AlertDialog.Builder(mContext)
            builder.setTitle(wifiDTO?.ESSID)

            // Passwords are stored per ESSID, so a network joined before opens with its
            // last-entered password already filled in.
            val savePass= PreferenceManager.getInstance().getValue(wifiDTO?.ESSID) as CharSequence?
            if (!TextUtils.isEmpty(savePass)) {
                pass.setText(savePass)
            }
            builder.setCancelable(false)
            builder.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ -> persenter?.start() })
            // The password is saved before the connect attempt, even if that attempt later fails,
            // and both PSK kinds are sent with the type "WPA".
            builder.setPositiveButton("确定", DialogInterface.OnClickListener { _, _ ->
                PreferenceManager.getInstance().setValue(wifiDTO?.ESSID,pass.text.toString())
                persenter?.connectWifi2(wifiDTO?.ESSID, pass.text.toString(), "WPA")
            })
            builder.setView(view)
            val alert=builder.show()
            // Dialog buttons exist only after show(), so the first check runs here; it keeps OK
            // disabled until the prefilled or typed password is long enough.
            checkPass(alert,pass)

            // Rechecked as the text changes so OK tracks the current length.
            pass.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    checkPass(alert,pass)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    checkPass(alert,pass)

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            box.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isSelect: Boolean) {
                    // Switches between visible and masked password while keeping the text class,
                    // then moves the cursor to the end of the input.
                    pass.inputType = (if (isSelect) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD) or InputType.TYPE_CLASS_TEXT
                    pass.setSelection(pass.text.toString().length)
                }
            })

        }else if (wifiDTO?.encryption.equals("EAP")) {

        }
    }

    override fun switchWifi() {
    }

    /**
     * Does nothing if initView has not created the dialog yet.
     */
    override fun stopProgressDialog() {
        if (progressDialog!=null){

            progressDialog?.dismiss()
        }
    }

    override fun dismissProgress(){

        // Unlike stopProgressDialog, this throws if initView has not run.
        progressDialog!!.dismiss()
    }
    /**
     * Enables OK only when the trimmed password has at least 8 characters: "abc 1234" (8) is
     * accepted, while " 1234567 " trims to 7 and stays disabled and gray. The negative button is
     * recolored on every call too.
     */
    private fun checkPass(alert: AlertDialog,pass: AppCompatEditText){
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor2(this,R.color.colorPrimary))
        val isDisable= TextUtils.isEmpty(pass.text.toString().trim()) || pass.text.toString().trim().length <8
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!isDisable)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(if (isDisable) {
            getColor2(this, R.color.gray)
        }else{
            getColor2(this,R.color.colorPrimary)
        })
    }

    /**
     * Passes raw string rows to the adapter; unlike the WifiDTO overload it leaves the 20-second
     * timeout pending.
     */
    override fun showList(scanResults: ArrayList<Array<String>>) {
        adapter3.setScanResults(scanResults)
    }

    override fun showList(wifiDTOs: List<WifiDTO>) {
        // Cancels the pending timeout message so it cannot fire after the list has arrived.
        handler.removeMessages(99)

        adapter3.setScanResults(wifiDTOs)
    }

    @SuppressLint("WrongConstant")
    override fun showMsg(msg: String) {
        // An empty message hides the banner; otherwise the message is parsed as HTML, using the
        // flags overload on API 24 and later.
        if (TextUtils.isEmpty(msg)){
            (findViewById<TextView>(R.id.showMsg)).visibility=View.GONE
        }else{
            (findViewById<TextView>(R.id.showMsg)).visibility=View.VISIBLE
            val text=if (Build.VERSION.SDK_INT >= 24) {  Html.fromHtml(msg, 0)
            } else {  Html.fromHtml(msg)}
            findViewById<TextView>(R.id.showMsg).text=text
        }

    }
    /**
     * Fills the banner with fixed HTML introduction text without changing its visibility.
     */
    fun showMsg(){
        val text=if (Build.VERSION.SDK_INT >= 24) {  Html.fromHtml("<p>简介：</p><p>1.nickname:examplecoder！</p><p>2.职业：android攻城狮</p>", 0)
                    } else {  Html.fromHtml("<p>简介：</p><p>1.nickname:examplecoder！</p><p>2.职业：android攻城狮</p>")}
        findViewById<TextView>(R.id.showMsg).text=text
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_wifi,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only refresh acts, by restarting the presenter; true is returned for every item.
        when(item!!.itemId){
            R.id.refresh -> {
                toast("刷新")
                persenter?.start()
            }
        }
        return true
    }

    override fun setPersenter(persenter: WifiContract.Persenter?) {
        this.persenter=persenter
    }

    override fun onDestroy() {
        super.onDestroy()
        persenter?.detach()
        // Drops the pending timeout so it cannot dismiss the dialog after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Wrong-password prompt: OK reruns connectWifi for the same wifiDTO, reopening the password
     * dialog prefilled with the saved value, and Cancel reloads the list.
     */
    override fun getWifiInfoFail() {
        val dialog=ProgressDialog(mContext)
        dialog.setTitle("提示")
        dialog.setMessage("密码错误，点击确定重新输入密码！")
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消",object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                persenter?.start()
            }

        })
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                connectWifi()
            }

        })
        dialog.show()
    }

    /**
     * Offers the same choices as getWifiInfoFail, shown when connecting fails.
     */
    override fun getWifiConfigFail() {
        val dialog=ProgressDialog(mContext)
        dialog.setTitle("提示")
        dialog.setMessage("连接失败，点击确定重新输入密码！")
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消",object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                persenter?.start()
            }
        })
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                connectWifi()
            }

        })
        dialog.show()
    }
    override fun onBackPressed() {
        // super is not called, so a back press does not finish the activity here; the presenter is
        // asked to leave Wi-Fi mode instead.
        persenter?.exitWifiMode()
    }
    /*****  handler  */
    @SuppressLint("HandlerLeak")
    val handler = object: Handler() {
        // The handler is created during construction on the main thread's looper; message 99 is
        // the list-loading timeout posted from initView, and all other messages are ignored.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            if (msg!!.what == 99) {
                progressDialog!!.dismiss()
            }

        }
    }
}
