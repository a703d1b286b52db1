/*
 * Defines the two sides of the Wi-Fi list screen: the View that WifiActivity implements to show
 * lists, messages and failure prompts, and the Persenter it drives to scan, connect and exit.
 */
package com.zz.testengine.module.wifi.list

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration

import com.dalrevex.sdk.BasePersenter
import com.dalrevex.sdk.BaseView
import com.dalrevex.sdk.pojo.WifiDTO

import java.util.ArrayList

interface WifiContract {
    interface View:BaseView<Persenter>{

        fun showList(scanResults: ArrayList<Array<String>>)

        fun showList(wifiDTOs: List<WifiDTO>)

        fun showMsg(msg: String)

        fun switchWifi()

        fun stopProgressDialog()

        fun getWifiInfoFail()

        fun getWifiConfigFail()

        fun dismissProgress()
    }
    interface Persenter:BasePersenter{
        fun getWifiStatus():Boolean
        fun switchWifi()

        fun exitWifiMode()

        fun connectWifi1(essid: String?)

        /**
         * type is the security label; WifiActivity passes "WPA" for both WPA and WPA2 PSK
         * networks.
         */
        fun connectWifi2(essid: String?, password: String?, type: String?)

        fun getSecurity(scanResult: ScanResult):String

        fun connectWifi(wifiConfiguration: WifiConfiguration)

    }
}
