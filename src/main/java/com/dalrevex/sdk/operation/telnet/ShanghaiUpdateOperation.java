/*
 * Runs a device update sequence over a telnet link that a TelnetHighSpeedTestOperation brings up.
 * start() powers up the board through that helper. When the helper reports success, the listener
 * sends terminate and get-IP signals and arms a 20-second timeout. The handler is registered with
 * ServiceEngine in the constructor and moves the sequence forward reply by reply: an IP reply
 * queues the remote deletions, the script download, the authority and execute commands, and an
 * XPon info request. The XPon reply writes an incremented MAC, an authority reply sends net-off,
 * and the net-off reply shuts the helper down and reports success after 3 s. close() unregisters
 * the handler and cancels anything still pending.
 */
package com.dalrevex.sdk.operation.telnet;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;
import com.dalrevex.sdk.service.replys.telnet.AuthorityReply;
import com.dalrevex.sdk.service.replys.telnet.NetOffReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetGetIpReply;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.telnet.AuthoritySignal;
import com.dalrevex.sdk.service.signal.telnet.CDUdiskSignal;
import com.dalrevex.sdk.service.signal.telnet.DownSignal;
import com.dalrevex.sdk.service.signal.telnet.ExComandSignal;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.dalrevex.sdk.service.signal.telnet.NetOffSignal;
import com.dalrevex.sdk.service.signal.telnet.NetOnSignal;
import com.dalrevex.sdk.service.signal.telnet.RmSignal;
import com.dalrevex.sdk.service.signal.telnet.TerminationSignal;
import com.dalrevex.sdk.service.signal.telnet.WriteMacSignal;
import com.dalrevex.sdk.util.LogcatUtil;

public class ShanghaiUpdateOperation extends BaseOperation {
    /**
     * Created lazily in start() and reused on later calls; dropped once the net-off reply arrives
     * or close() runs.
     */
    private TelnetHighSpeedTestOperation telnetHighSpeedTestOperation;
    private ConnectTelnetOperation connectTelnetOperation;
    private ShangHaiUpdateListener shangHaiUpdateListener;

    /**
     * Built during field initialisation with no explicit Looper, so the thread that constructs
     * this operation must have a Looper; every reply and delayed callback below runs on that
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof TelnetGetIpReply) {
                // Cancels the 20-second timeout armed in onStartSuccess, so getIPFail is not
                // reported once an IP reply has arrived; removeCallbacks drops every pending post
                // of the runnable, even if it was posted twice.
                handler.removeCallbacks(runnable);
                ServiceEngine.getServiceEngine().newSendDataToService(new NetOnSignal());
                ServiceEngine.getServiceEngine().newSendDataToService(new CDUdiskSignal());
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("hxbox"));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("hxbox.conf"));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("settings.json"));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("-rf files"));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("-rf static"));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("-rf lib").setTimeDelay(100));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("*.dat").setTimeDelay(100));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("*.log").setTimeDelay(100));
                ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("wget_hbox.sh"));
                // The script is fetched from a path under Const.HTTPBASE, then given authority and
                // executed under the same name it was saved as.
                ServiceEngine.getServiceEngine().newSendDataToService(new DownSignal("wget " + Const.HTTPBASE + "/download/PMT200/hxbox_1122/wget_hbox.sh"));
                ServiceEngine.getServiceEngine().newSendDataToService(new AuthoritySignal("wget_hbox.sh"));
                ServiceEngine.getServiceEngine().newSendDataToService(new ExComandSignal("wget_hbox.sh"));
                ServiceEngine.getServiceEngine().newSendDataToService(new AuthoritySignal("hxbox"));
                /**
                 * 获取光信息
                 */
                ServiceEngine.getServiceEngine().newSendDataToService(new GetXPonInfoSignal());
            }else if (msg.obj instanceof NewGetXPonInfoReply){
                LogcatUtil.d("获取成功");
                // The MAC comes from the XPon reply and must be plain hex digits; a separator such
                // as ':' makes Long.parseLong throw NumberFormatException inside handleMessage.
                String readMac = ((NewGetXPonInfoReply)msg.obj).getxPonInfo().getMacAddress();
                StringBuilder macStringBuilder = new StringBuilder();
                LogcatUtil.d("获取到的mac地址："+readMac);
                // Adds 160 (0xA0) to the MAC read as hex, then formats it back, zero-padded to the
                // original length, e.g. "001122334455" becomes 0x0011223344F5 and is written as
                // "0011223344f5". The %0Nx format only pads and never truncates, so "ffffffffffff"
                // plus 160 comes out as 13 digits.
                long greaterNum = Long.parseLong(readMac,16) + 160;
                ServiceEngine.getServiceEngine().newSendDataToService(new WriteMacSignal(String.format("%0" + readMac.length() + "x", greaterNum)));
                ServiceEngine.getServiceEngine().newSendDataToService(new AuthoritySignal("mac.inc"));
            }else if (msg.obj instanceof AuthorityReply) {
                // Every AuthorityReply triggers net-off. Three AuthoritySignals go out during the
                // sequence (wget_hbox.sh, hxbox, mac.inc), so the first reply to arrive is enough
                // to start shutting down.
                ServiceEngine.getServiceEngine().newSendDataToService(new NetOffSignal());
            }else if(msg.obj instanceof NetOffReply){
                // doQuit() runs before close(), so the helper's power-off signals are queued while
                // its handler is still registered.
                if(telnetHighSpeedTestOperation != null){
                    telnetHighSpeedTestOperation.doQuit();
                }
                if(telnetHighSpeedTestOperation != null){
                    telnetHighSpeedTestOperation.close();
                }
                if(telnetHighSpeedTestOperation != null){
                    telnetHighSpeedTestOperation = null;
                }
                // Success is reported 3 s later through this handler; close() calls
                // removeCallbacksAndMessages, so closing within that window suppresses success().
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(shangHaiUpdateListener != null){
                            shangHaiUpdateListener.success();
                        }
                    }
                },3000);
            }
        }
    };

    /**
     * The helper is built with a null uiHandler and startFromOnu left false, so doShowInitInfo
     * takes the switch-mode path. Calling start() again reuses the same helper.
     */
    public void start(){
        if (telnetHighSpeedTestOperation == null){
            telnetHighSpeedTestOperation = new TelnetHighSpeedTestOperation(null);
            telnetHighSpeedTestOperation.addOnStartHighSpeedListener(onStartHighSpeedListener);
        }
        telnetHighSpeedTestOperation.doShowInitInfo();
    }

    @Override
    public void close() {
        super.close();
        if(connectTelnetOperation != null){
            connectTelnetOperation.close();
        }
        if(telnetHighSpeedTestOperation != null){
            telnetHighSpeedTestOperation.doQuit();
            telnetHighSpeedTestOperation.close();
        }
        telnetHighSpeedTestOperation = null;
        connectTelnetOperation = null;
        // Drops the pending get-IP timeout and the delayed success callback, so neither fires
        // after close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * The handler is registered here rather than in start(), so replies reach it as soon as the
     * object exists.
     */
    public ShanghaiUpdateOperation() {
        super();
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    private ConnectTelnetOperation.ConnectTelnetListener connectTelnetListener = new ConnectTelnetOperation.ConnectTelnetListener() {
        @Override
        public void connectSuccess() {
            LogcatUtil.d("tellnet连接成功");
            ServiceEngine.getServiceEngine().newSendDataToService(new TerminationSignal());
            ServiceEngine.getServiceEngine().newSendDataToService(new GetIpSignal());
        }

        @Override
        public void connectFail() {

        }
    };

    /**
     * Fires 20 s after onStartSuccess unless a TelnetGetIpReply removes it first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(shangHaiUpdateListener != null){
                shangHaiUpdateListener.getIPFail();
            }
        }
    };

    /**
     * The helper can call onStartSuccess twice: once when the board reports open, and again 1.5 s
     * after a telnet connect. Each call resends terminate and get-IP and reposts the same timeout
     * runnable.
     */
    private TelnetHighSpeedTestOperation.OnStartHighSpeedListener onStartHighSpeedListener = new TelnetHighSpeedTestOperation.OnStartHighSpeedListener() {

        @Override
        public void onStartSuccess() {
            ServiceEngine.getServiceEngine().newSendDataToService(new TerminationSignal());
            ServiceEngine.getServiceEngine().newSendDataToService(new GetIpSignal());
            LogcatUtil.d("获取IP地址");
            // 20 * 1000 ms gives the IP reply 20 s to arrive before getIPFail is reported.
            handler.postDelayed(runnable,20 * 1000);
        }

        @Override
        public void onStartFail() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStarting() {

        }
    };

    public void setShangHaiUpdateListener(ShangHaiUpdateListener shangHaiUpdateListener) {
        this.shangHaiUpdateListener = shangHaiUpdateListener;
    }

    /**
     * success() is delivered 3 s after the net-off reply, and getIPFail() after the 20-second IP
     * timeout; all callbacks run on the handler's thread.
     */
    public interface ShangHaiUpdateListener{
        void success();
        void fail();
        void getIPFail();
    }
}
