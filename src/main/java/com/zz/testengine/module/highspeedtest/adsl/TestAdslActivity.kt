/*
 * Offers a manual test panel where each button hands one message object to the shared
 * ServiceEngine, which forwards it to the service. The first three buttons send connect, login and
 * test signals, and the rest wrap a fixed shell command in a TelnetMsgSignal to run over the
 * telnet session. No handler checks whether a connection or login has already happened, so the
 * commands rely on the buttons being pressed in a sensible order.
 */
package com.zz.testengine.module.highspeedtest.adsl

import android.os.Bundle
import android.widget.Button
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.serviceread.ConnectTelnetReadMsg
import com.dalrevex.sdk.service.signal.telnet.LoginSignal
import com.dalrevex.sdk.service.signal.telnet.TelnetMsgSignal
import com.dalrevex.sdk.service.signal.telnet.TestTelnetSignal
import com.dalrevex.sdk.telnet.TelnetClient
import com.zz.testengine.BaseActivity
import com.zz.testengine.R

class TestAdslActivity:BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adsl)

        val connect:Button = findViewById(R.id.connect)
        connect.setOnClickListener {
            // Every listener calls ServiceEngine.getServiceEngine() again, so each click uses
            // whatever instance it returns at that moment.
            ServiceEngine.getServiceEngine().sendDataToService(ConnectTelnetReadMsg())
        }

        val root:Button = findViewById(R.id.root)
        root.setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(LoginSignal())
        }

        val huanhang:Button = findViewById(R.id.huanhang)
        huanhang.setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TestTelnetSignal())
        }

        findViewById<Button>(R.id.cd).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("cd .."))
        }

        findViewById<Button>(R.id.home).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("cd home"))
        }
        findViewById<Button>(R.id.getAddress).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("/etc/init.d/networking restart"))
        }

        // Both PPPoE buttons start a dial-up session, and the second one runs pppd in the
        // background with & so the shell returns at once.
        findViewById<Button>(R.id.connectPppoe).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("pppoe.sh test test eth0"))
        }

        findViewById<Button>(R.id.connectPppoe2).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("pppd file /etc/eth0.pppoe &"))
        }

        // killall ends every pppd process, whichever button started it.
        findViewById<Button>(R.id.disconnectPppoe).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("killall pppd"))
        }

        findViewById<Button>(R.id.http).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("/udisk/http-bin.dat 64 10.5.5.1:8000/1GB.bin"))
        }

        // The two FTP commands differ only in the server host, and the trailing space is sent as
        // part of the command text.
        findViewById<Button>(R.id.ftp).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("ftp-pppoe 203.0.113.10 21 uftp uftp 1GB 64 "))
        }


        findViewById<Button>(R.id.ftp10).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("ftp-pppoe 10.5.5.1 21 uftp uftp 1GB 64 "))
        }



        findViewById<Button>(R.id.status).setOnClickListener {
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("ifconfig"))
        }
        findViewById<Button>(R.id.stop).setOnClickListener {
            // This sends the Ctrl-C control byte to interrupt the running command.
            ServiceEngine.getServiceEngine().sendDataToService(TelnetMsgSignal("\u0003"))
        }


    }

    private var telnetClient:TelnetClient?=null
}
