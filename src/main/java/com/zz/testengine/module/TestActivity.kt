/*
 * Shows the test layout, starts the speedometer view, and keeps a handler that reacts to SDK
 * message objects according to their runtime type.
 */
package com.zz.testengine.module

import android.net.DhcpInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import com.dalrevex.sdk.operation.DoSwitchModeOperation
import com.dalrevex.sdk.operation.OnResultListener
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg
import com.dalrevex.sdk.widget.SpeedOmeterView
import com.zz.testengine.R

class TestActivity : AppCompatActivity() {

    private var wifiInfo: WifiInfo? = null
    private var dhcpInfo: DhcpInfo? = null
    private var my_wifiManager: WifiManager? = null
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        val speedOmeterView: SpeedOmeterView = findViewById(R.id.speed)
        speedOmeterView.startAutoSpeed()

    }

    private var doSwitchModeOperation:DoSwitchModeOperation?=null
    /**
     * The handler is made with the no-argument Handler constructor while the activity is being
     * built, so it binds to that thread's Looper and handleMessage runs there.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Chooses a branch by the class of msg.obj, and a ConnectSuccessSendMsg is accepted
            // without any action.
            if (msg.obj is ConnectSuccessSendMsg) {


            } else if (msg.obj is GetSwitchModeTypeReply) {

                // Each GetSwitchModeTypeReply builds a new operation with empty callbacks, which
                // replaces the previous one in the field.
                doSwitchModeOperation=DoSwitchModeOperation(object:OnResultListener{
                    override fun end() {
                    }

                    override fun onResult(resule: Any) {
                    }
                })


            }
        }
    }


}
