/*
 * Runs a device-side speed test over telnet and reports its results to listeners. start(),
 * newStart() and startUpMutliEngine() store the test parameters, arm an 80-second failure timer,
 * send NetOffSignal and notify their listener. They then queue shell commands that stop hxbox,
 * delete logs, copy libraries from /udisk and launch the test. Replies reach the handler
 * registered in the constructor: a single-run or down reply finishes the test and turns networking
 * back on, an up reply stores its speeds and triggers the down test, and a multi-engine reply is
 * parsed for its listening address.
 */
package com.dalrevex.sdk.operation.telnet;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.pojo.ShangHaiInfoDTO;
import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.telnet.NetOnReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetMutliSpeedReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetShangHaiDownTestReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetShangHaiUpTestReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetStartSHTestReply;
import com.dalrevex.sdk.service.signal.telnet.CDUdiskSignal;
import com.dalrevex.sdk.service.signal.telnet.CopySignal;
import com.dalrevex.sdk.service.signal.telnet.IfconfigSignal;
import com.dalrevex.sdk.service.signal.telnet.KillallSignal;
import com.dalrevex.sdk.service.signal.telnet.NetOffSignal;
import com.dalrevex.sdk.service.signal.telnet.NetOnSignal;
import com.dalrevex.sdk.service.signal.telnet.RmSignal;
import com.dalrevex.sdk.service.signal.telnet.TcpRmemSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiDownSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiMutliSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiSignal;
import com.dalrevex.sdk.service.signal.telnet.TerminationSignal;
import com.dalrevex.sdk.util.LogcatUtil;

public class ShanghaiHighSpeedTestOperation extends BaseOperation {

    private ShangHaiSpeedTestListener shangHaiSpeedTestListener;
    private ShangHaiMutliListener shangHaiMutliListener;
    private ShangHaiInfoDTO shangHaiInfoDTO; // 本次测试参数
    private ShangHaiTestDTO tmpShangHaiTestDTO; // 上行信息
    /**
     * Each branch matches one reply type; any other message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof TelnetStartSHTestReply) {
                TelnetStartSHTestReply startReply = (TelnetStartSHTestReply) msg.obj;
                // isNull marks a reply without test output: the listener gets a fail message and
                // no NetOnSignal is sent, so networking stays off.
                if (startReply.isNull) {
                    if (shangHaiSpeedTestListener != null)
                        shangHaiSpeedTestListener.fail("没有测速程序，请退出重新测试");
                } else {
                    if (shangHaiSpeedTestListener != null)
                        shangHaiSpeedTestListener.complete(startReply.type, startReply.shangHaiTestDTO);
                    ServiceEngine.getServiceEngine().newSendDataToService(new NetOnSignal());
                }

            } else if (msg.obj instanceof NetOnReply) {
                LogcatUtil.d("可以上网");

            } else if (msg.obj instanceof TelnetShangHaiUpTestReply) {
                TelnetShangHaiUpTestReply upReply = (TelnetShangHaiUpTestReply) msg.obj;
                if (upReply.isNull) {
                    if (shangHaiSpeedTestListener != null)
                        shangHaiSpeedTestListener.fail("没有测速程序，请退出重新测试");
                } else {
                    tmpShangHaiTestDTO = upReply.shangHaiTestDTO;
                    // The down test reuses the parameters stored by the last start call.
                    ServiceEngine.getServiceEngine().newSendDataToService(new TelnetShangHaiDownSignal(shangHaiInfoDTO.name, shangHaiInfoDTO.password, shangHaiInfoDTO.userid, shangHaiInfoDTO.type, shangHaiInfoDTO.worksheetnum));
                }

            } else if (msg.obj instanceof TelnetShangHaiDownTestReply) {
                // Relies on an up reply having arrived earlier, since tmpShangHaiTestDTO is
                // assigned only in the up branch; the listener then gets one DTO holding both
                // directions.
                TelnetShangHaiDownTestReply downReply = (TelnetShangHaiDownTestReply) msg.obj;
                if (downReply.isNull) {
                    if (shangHaiSpeedTestListener != null)
                        shangHaiSpeedTestListener.fail("没有测速程序，请退出重新测试");
                } else {

                    // 获取上行
                    downReply.shangHaiTestDTO.upAvgSpeed = tmpShangHaiTestDTO.upAvgSpeed;
                    downReply.shangHaiTestDTO.upPeakSpeed = tmpShangHaiTestDTO.upPeakSpeed;

                    if (shangHaiSpeedTestListener != null)
                        shangHaiSpeedTestListener.complete(downReply.type, downReply.shangHaiTestDTO);
                    ServiceEngine.getServiceEngine().newSendDataToService(new NetOnSignal());
                }

            } else if (msg.obj instanceof TelnetMutliSpeedReply) {

                //server listening: 192.168.0.239:10101
                TelnetMutliSpeedReply mutliReply = (TelnetMutliSpeedReply)msg.obj;
                LogcatUtil.e(">>>>>>"+mutliReply.message);
                // The reply may span several lines; each line containing "server listening:" is
                // handled, so several such lines give several success calls.
                if(mutliReply.message.contains("server listening:")){
                    String[] arrMsg = mutliReply.message.split("\n");
                    String msg1 = null;
                    for(String s : arrMsg){
                        if(s.contains("server listening:")){
                            msg1=s;
                            // Without a multi listener the line is matched, but nothing is
                            // reported and no alias is set.
                            if(shangHaiMutliListener!=null){
                                msg1 =  msg1.substring(msg1.indexOf("server listening:")+17);
                                shangHaiMutliListener.success(msg1);

                                // alias eth0:0 onto the last octet of the listening address
                                String[] arrIp = msg1.substring(0,msg1.indexOf(":")).split("\\.");
                                String ipRealLine = arrIp[arrIp.length-1];
                                // The regex check means parseInt only ever sees one to three
                                // digits; a value above 255 skips the alias.
                                if (ipRealLine.matches("\\d{1,3}") && Integer.parseInt(ipRealLine) <= 255) {
                                    ServiceEngine.getServiceEngine().newSendDataToService(new IfconfigSignal("eth0:0 192.168.1."+ipRealLine).setTimeDelay(300));
                                }
                            }
                        }
                    }


                }
            }
        }

        ;
    };

    public ShanghaiHighSpeedTestOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * removeCallbacks drops every pending post of runnable1; the reply branches never call this,
     * so without it the failure fires 80 s after each start.
     */
    public void complete() {
        handler.removeCallbacks(runnable1);
    }


    public void start(ShangHaiInfoDTO shangHaiInfoDTO) {
        ServiceEngine.getServiceEngine().newSendDataToService(new TcpRmemSignal());
        LogcatUtil.d("开始测速");
        // Each start variant posts runnable1 again without removing earlier posts, so repeated
        // starts leave several timers pending.
        handler.postDelayed(runnable1, 80 * 1000);
        // startSpeed2 reads this field, so it must be assigned first; calling startSpeed2 or
        // startUpMutli directly needs an earlier start call for the same reason.
        this.shangHaiInfoDTO = shangHaiInfoDTO;
        ServiceEngine.getServiceEngine().newSendDataToService(new NetOffSignal());
        if (shangHaiSpeedTestListener != null) {
            shangHaiSpeedTestListener.startSpeed();
        }
        startSpeed2();
    }

    public void newStart(ShangHaiInfoDTO shangHaiInfoDTO) {
        // Same sequence as start() except that no TcpRmemSignal is sent first.
        handler.postDelayed(runnable1, 80 * 1000);
        this.shangHaiInfoDTO = shangHaiInfoDTO;
        ServiceEngine.getServiceEngine().newSendDataToService(new NetOffSignal());
        if (shangHaiSpeedTestListener != null) {
            shangHaiSpeedTestListener.startSpeed();
        }
        startSpeed2();
    }

    /**
     * Queues, in order: kill hxbox, NetOffSignal again, CDUdiskSignal, delete *.log, copy
     * libatomic, libgcc_s and libstdc++ out of /udisk/lib, and finally the single-run test signal
     * with the stored parameters.
     */
    public void startSpeed2() {
        ServiceEngine.getServiceEngine().newSendDataToService(new KillallSignal("hxbox").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new NetOffSignal().setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CDUdiskSignal().setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("*.log").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CopySignal("/udisk/lib/libatomic.so.1 /usr/lib/").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CopySignal("/udisk/lib/libgcc_s.so.1 /lib/").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CopySignal("/udisk/lib/libstdc++.so.6 /usr/lib/").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new TelnetShangHaiSignal(shangHaiInfoDTO.name, shangHaiInfoDTO.password, shangHaiInfoDTO.userid, shangHaiInfoDTO.type, shangHaiInfoDTO.worksheetnum).setTimeDelay(500));
    }

    /**
     * 开始上行多引擎
     */
    public void startUpMutliEngine(ShangHaiInfoDTO shangHaiInfoDTO){
        ServiceEngine.getServiceEngine().newSendDataToService(new TcpRmemSignal());
        LogcatUtil.d("开始测速");
        // The timer still reports through shangHaiSpeedTestListener, not shangHaiMutliListener.
        handler.postDelayed(runnable1, 80 * 1000);
        this.shangHaiInfoDTO = shangHaiInfoDTO;
        ServiceEngine.getServiceEngine().newSendDataToService(new NetOffSignal());
        if (shangHaiMutliListener != null) {
            shangHaiMutliListener.start();
        }
        startUpMutli();
    }

    /**
     * Same commands as startSpeed2, except that the last one is TelnetShangHaiMutliSignal.
     */
    public void startUpMutli(){
        ServiceEngine.getServiceEngine().newSendDataToService(new KillallSignal("hxbox").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new NetOffSignal().setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CDUdiskSignal().setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new RmSignal("*.log").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CopySignal("/udisk/lib/libatomic.so.1 /usr/lib/").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CopySignal("/udisk/lib/libgcc_s.so.1 /lib/").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new CopySignal("/udisk/lib/libstdc++.so.6 /usr/lib/").setTimeDelay(300));
        ServiceEngine.getServiceEngine().newSendDataToService(new TelnetShangHaiMutliSignal(shangHaiInfoDTO.name, shangHaiInfoDTO.password, shangHaiInfoDTO.userid, shangHaiInfoDTO.type, shangHaiInfoDTO.worksheetnum).setTimeDelay(500));

    }

    /**
     * Fires 80 s after a start call unless complete() or close() removes it first.
     */
    private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            if (shangHaiSpeedTestListener != null) shangHaiSpeedTestListener.fail("测试失败，请退出重新测试");
        }
    };

    public void interrupt() {

    }

    @Override
    public void close() {
        super.close();
        ServiceEngine.getServiceEngine().newSendDataToService(new TerminationSignal());
        // Passing null also cancels runnable1, so no timeout fires after close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        // Only the speed-test listener is cleared; shangHaiMutliListener stays set.
        shangHaiSpeedTestListener = null;
    }

    public void setShangHaiSpeedTestListener(ShangHaiSpeedTestListener shangHaiSpeedTestListener) {
        this.shangHaiSpeedTestListener = shangHaiSpeedTestListener;
    }


    public void setShangHaiMutliListener(ShangHaiMutliListener shangHaiMutliListener) {
        this.shangHaiMutliListener = shangHaiMutliListener;
    }

    /**
     * fail receives a message from either an isNull reply or the 80 s timer; complete receives the
     * reply's type string and its DTO.
     */
    public interface ShangHaiSpeedTestListener {
        void startSpeed();

        void fail(String msg);

        void complete(String type, ShangHaiTestDTO shangHaiTestDTO);
    }

    /**
     * success receives the text after "server listening:" for each matching line; fail is never
     * called from this class.
     */
    public interface ShangHaiMutliListener {
        void start();

        void success(String msg);

        void fail(String msg);
    }


}
