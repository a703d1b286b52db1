/*
 * Sends telnet commands to a device shell one at a time and turns the shell's text output into
 * typed reply objects. Callers queue signals with addSignal. A busy-waiting worker takes the next
 * one only while isSend is false, records its class name and delay, hands it to the Handler for
 * sending, and arms a timeout that clears isSend. parse accumulates incoming text, builds the
 * reply class registered for the last sent signal, and on success posts the reply to the Handler
 * and releases isSend after the signal's delay. setHandler must be called before the first signal
 * is queued, because the worker uses mHandler without a null check.
 */
package com.dalrevex.sdk.telnet;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrevex.sdk.service.replys.telnet.AddRouteReply;
import com.dalrevex.sdk.service.replys.telnet.AuthorityReply;
import com.dalrevex.sdk.service.replys.telnet.CDTmpReply;
import com.dalrevex.sdk.service.replys.telnet.CDUdiskReply;
import com.dalrevex.sdk.service.replys.telnet.CloseTcpReply;
import com.dalrevex.sdk.service.replys.telnet.CopyReply;
import com.dalrevex.sdk.service.replys.telnet.DownReply;
import com.dalrevex.sdk.service.replys.telnet.ExComandReply;
import com.dalrevex.sdk.service.replys.telnet.NetOffReply;
import com.dalrevex.sdk.service.replys.telnet.NetOnReply;
import com.dalrevex.sdk.service.replys.telnet.NewTelnetReplyBase;
import com.dalrevex.sdk.service.replys.telnet.RebootReply;
import com.dalrevex.sdk.service.replys.telnet.RmReply;
import com.dalrevex.sdk.service.replys.telnet.SetStaticConfigReply;
import com.dalrevex.sdk.service.replys.telnet.StartHighSpeedPPPoe1Reply;
import com.dalrevex.sdk.service.replys.telnet.StartHighSpeedPPPoe2Reply;
import com.dalrevex.sdk.service.replys.telnet.TcpLowReply;
import com.dalrevex.sdk.service.replys.telnet.TcpMemReply;
import com.dalrevex.sdk.service.replys.telnet.TcpRmemReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetGetIpReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetHighVersionReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetMutliSpeedReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetShangHaiDownTestReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetShangHaiUpTestReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetStartSHTestReply;
import com.dalrevex.sdk.service.replys.telnet.TerminationReply;
import com.dalrevex.sdk.service.replys.telnet.WriteMacReply;
import com.dalrevex.sdk.service.replys.telnet.WritePercentReply;
import com.dalrevex.sdk.service.serviceread.TelnetSignalReadMsg;
import com.dalrevex.sdk.service.signal.telnet.AddRouteSignal;
import com.dalrevex.sdk.service.signal.telnet.AuthoritySignal;
import com.dalrevex.sdk.service.signal.telnet.BaseTelnetSignal;
import com.dalrevex.sdk.service.signal.telnet.CDTmpSignal;
import com.dalrevex.sdk.service.signal.telnet.CDUdiskSignal;
import com.dalrevex.sdk.service.signal.telnet.CloseTcpSignal;
import com.dalrevex.sdk.service.signal.telnet.CopySignal;
import com.dalrevex.sdk.service.signal.telnet.DownSignal;
import com.dalrevex.sdk.service.signal.telnet.ExComandSignal;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.dalrevex.sdk.service.signal.telnet.IfconfigSignal;
import com.dalrevex.sdk.service.signal.telnet.KillallSignal;
import com.dalrevex.sdk.service.signal.telnet.NetOffSignal;
import com.dalrevex.sdk.service.signal.telnet.NetOnSignal;
import com.dalrevex.sdk.service.signal.telnet.RebootSignal;
import com.dalrevex.sdk.service.signal.telnet.RmSignal;
import com.dalrevex.sdk.service.signal.telnet.SetStaticConfigSignal;
import com.dalrevex.sdk.service.signal.telnet.StartHighSpeedPPPoe1Signal;
import com.dalrevex.sdk.service.signal.telnet.StartHighSpeedPPPoe2Signal;
import com.dalrevex.sdk.service.signal.telnet.TcpLowSignal;
import com.dalrevex.sdk.service.signal.telnet.TcpMemSignal;
import com.dalrevex.sdk.service.signal.telnet.TcpRmemSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetHighVersionSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetSetHighSpeedDhcpSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiBJSSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiDownSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiJSSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiMutliSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiUpSignal;
import com.dalrevex.sdk.service.signal.telnet.TerminationSignal;
import com.dalrevex.sdk.service.signal.telnet.WriteMacSignal;
import com.dalrevex.sdk.service.signal.telnet.WritePercentSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Queue;

public class NewTelnetClient {

    /**
     * Enforces one command in flight. The worker sets it on dispatch. It is cleared by a timeout,
     * by a successful reply after timeDelay, by queueing a TerminationSignal, or by CURRENTSPEED
     * output when no reply class applies.
     */
    private boolean isSend = false;
    private Handler mHandler;
    /**
     * Milliseconds between a successful reply and the release of the next command; copied from
     * each signal at dispatch.
     */
    private long timeDelay = 0;
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Spins without sleeping: it skips while the queue is being changed or a command is in
            // flight, and an empty queue yields null and loops again.
            while (true) {
                if (isAdd) continue;
                if (isSend) continue;
                TelnetSignalReadMsg signal = getSignal();
                if (signal == null) continue;
                isSend = true;
                // This name links later output to the command; parse looks it up in replyClasses.
                className = signal.getClass().getName();
                // Every queued message must be a BaseTelnetSignal for this cast to succeed.
                timeDelay = ((BaseTelnetSignal) signal).getTimeDelay();
                // The signal goes to the Handler as obj with what 0; the actual write happens
                // wherever the Handler processes it.
                mHandler.sendMessage(Message.obtain(null, 0, signal));
                mHandler.removeCallbacks(runnableTimeOut);
                // The timeout uses timeOut from the reply built for the previous command if there
                // is one, else 4000 ms. Either way runnableTimeOut clears isSend, so a silent
                // device cannot stall the queue.
                if (cmdReplyBase != null)
                    mHandler.postDelayed(runnableTimeOut, cmdReplyBase.timeOut);
                else{
                    mHandler.postDelayed(runnableTimeOut,4000);
                }
            }
        }
    });

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isSend = false;
        }
    };
    private static final int TIME_OUT = 10000;
    /**
     * FIFO of pending commands, and also the lock shared by addSignal, getSignal and clear.
     */
    private Queue<TelnetSignalReadMsg> iSignals = new ArrayDeque<>();
    /**
     * Reply object rebuilt by parse on each chunk of output; its timeOut also sets the timeout for
     * the next dispatch.
     */
    private NewTelnetReplyBase cmdReplyBase;
    /**
     * Raised while the queue is being changed so the worker skips polling; the synchronized blocks
     * give the actual exclusion.
     */
    private volatile boolean isAdd = false;
    private static NewTelnetClient newSocketClient;
    /**
     * A single shared instance, so removeCallbacks can cancel a pending timeout before a new one
     * is posted.
     */
    private Runnable runnableTimeOut = new Runnable() {
        @Override
        public void run() {
            isSend = false;
        }
    };

    /**
     * The worker starts here, so it runs for as long as the singleton exists.
     */
    private NewTelnetClient() {
        initObserverClass();
        thread.start();
    }

    private String className;

    /**
     * Maps a signal's fully qualified class name to the reply type that parses its output. Several
     * signals share one type: TelnetShangHaiSignal, TelnetShangHaiBJSSignal and
     * TelnetShangHaiJSSignal all map to TelnetStartSHTestReply.
     */
    private Hashtable<String, Class<? extends NewTelnetReplyBase>> replyClasses = new Hashtable<>();

    /**
     * A signal class missing from this table gets no reply object. parse then releases isSend only
     * on CURRENTSPEED output; otherwise it is released only by a timeout still pending.
     */
    private void initObserverClass() {
        /**
         * 获取IPaddress
         * */
        replyClasses.put(GetIpSignal.class.getName(), TelnetGetIpReply.class);
        /**
         * 设置静态IP地址
         * */
        replyClasses.put(SetStaticConfigSignal.class.getName(), SetStaticConfigReply.class);
        //添加默认路由
        replyClasses.put(AddRouteSignal.class.getName(), AddRouteReply.class);
        /**
         * u盘的路径
         * */
        replyClasses.put(CDUdiskSignal.class.getName(), CDUdiskReply.class);
        replyClasses.put(CDTmpSignal.class.getName(), CDTmpReply.class);
        /**
         * 写入percent文件
         * */
        replyClasses.put(WritePercentSignal.class.getName(), WritePercentReply.class);
        /**
         * 上海测速
         * */
        replyClasses.put(TelnetShangHaiSignal.class.getName(), TelnetStartSHTestReply.class);
        replyClasses.put(TelnetShangHaiUpSignal.class.getName(), TelnetShangHaiUpTestReply.class);
        replyClasses.put(TelnetShangHaiDownSignal.class.getName(), TelnetShangHaiDownTestReply.class);
        replyClasses.put(TelnetShangHaiBJSSignal.class.getName(), TelnetStartSHTestReply.class);
        replyClasses.put(TelnetShangHaiJSSignal.class.getName(), TelnetStartSHTestReply.class);
        replyClasses.put(StartHighSpeedPPPoe1Signal.class.getName(), StartHighSpeedPPPoe1Reply.class);
        replyClasses.put(StartHighSpeedPPPoe2Signal.class.getName(), StartHighSpeedPPPoe2Reply.class);
        /**
         * 结束测试的返回
         * */
        replyClasses.put(TerminationSignal.class.getName(), TerminationReply.class);
        /**
         * 关闭网络接口
         * */
        replyClasses.put(NetOffSignal.class.getName(), NetOffReply.class);
        /**
         * 开启网络接口
         * */
        replyClasses.put(NetOnSignal.class.getName(), NetOnReply.class);
        /**
         * 结束测试进程
         * */
        replyClasses.put(DownSignal.class.getName(), DownReply.class);
        /**
         * 清空udisk
         * */
        replyClasses.put(RmSignal.class.getName(), RmReply.class);
        /**
         * 设置为动态IP
         * */
        replyClasses.put(TelnetSetHighSpeedDhcpSignal.class.getName(), RmReply.class);
        /**
         * 写入信息
         * */
        replyClasses.put(WriteMacSignal.class.getName(), WriteMacReply.class);
        /**
         * 新的开发板需要赋予授权
         * */
        replyClasses.put(AuthoritySignal.class.getName(), AuthorityReply.class);
        /**
         * 重启
         * */
        replyClasses.put(RebootSignal.class.getName(), RebootReply.class);
        /**
         * 关闭tcp参数
         * */
        replyClasses.put(CloseTcpSignal.class.getName(), CloseTcpReply.class);
        /**
         * tcp内存参数
         * */
        replyClasses.put(TcpRmemSignal.class.getName(), TcpRmemReply.class);
        replyClasses.put(TcpMemSignal.class.getName(), TcpMemReply.class);
        replyClasses.put(TcpLowSignal.class.getName(), TcpLowReply.class);

        replyClasses.put(TelnetHighVersionSignal.class.getName(), TelnetHighVersionReply.class);
        replyClasses.put(TelnetShangHaiMutliSignal.class.getName(), TelnetMutliSpeedReply.class);
        replyClasses.put(CopySignal.class.getName(),CopyReply.class);
        replyClasses.put(ExComandSignal.class.getName(),ExComandReply.class);
        // KillallSignal and IfconfigSignal reuse CopyReply, so all three are judged by the same
        // success check.
        replyClasses.put(KillallSignal.class.getName(),CopyReply.class);
        replyClasses.put(IfconfigSignal.class.getName(),CopyReply.class);
    }

    private static synchronized void syncInitInstance() {
        if (newSocketClient == null) {
            newSocketClient = new NewTelnetClient();
        }
    }

    /**
     * The unsynchronized null check skips locking once the instance exists. syncInitInstance
     * checks again under the class lock, so only one instance and one worker thread are created.
     */
    public static NewTelnetClient getInstance() {
        if (newSocketClient == null) {
            syncInitInstance();
        }
        return newSocketClient;
    }

    /**
     * Queueing a TerminationSignal also clears isSend, so the worker dispatches again even if a
     * reply is still awaited. The termination still joins the back of the queue.
     */
    public void addSignal(TelnetSignalReadMsg signalBase) {
        synchronized (iSignals) {
            if (signalBase instanceof TerminationSignal) {
                isSend = false;
            }
            isAdd = true;
            iSignals.add(signalBase);
            isAdd = false;
        }
    }

    /**
     * Removes and returns the head, or null when the queue is empty; any caller other than the
     * worker takes that command away from it.
     */
    public TelnetSignalReadMsg getSignal() {
        synchronized (iSignals) {
            if (iSignals == null || iSignals.peek() == null) {
                return null;
            }
            //取出Queue中的数据
            return iSignals.poll();
        }
    }

    /**
     * Drops every pending command but not one already dispatched; isSend and className are left
     * unchanged.
     */
    public void clear() {
        synchronized (iSignals) {
            isAdd = true;
            while (iSignals.peek() != null) {
                iSignals.poll();
            }
            isAdd = false;
        }
    }

    /**
     * Collects output lines across parse calls until a reply succeeds or no reply object can be
     * used.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Each call first cancels pending timeouts; only the unsuccessful-reply branch posts a new
     * one.
     */
    public synchronized void parse(String msg) {
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(runnableTimeOut);
        // Each chunk is stored with a newline, so the reply sees all output since its command as
        // one multi-line string.
        stringBuilder.append(msg + "\n");
        // A fresh reply is created on every call, so it keeps no parsing state and re-reads the
        // whole accumulated text instead.
        if (!TextUtils.isEmpty(className)&&replyClasses.get(className) != null){
            try {
                cmdReplyBase = replyClasses.get(className).newInstance();
            } catch (NullPointerException exp){
                exp.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            // When className is empty or unmapped, a line containing CURRENTSPEED still frees the
            // queue.
            if (msg.contains("CURRENTSPEED")){
                isSend = false;
            }
            return;
        }
        if (replyClasses == null
                || TextUtils.isEmpty(className)
                || cmdReplyBase == null) {
            // Reached when no reply object has ever been built; the buffer is logged and then
            // discarded.
            LogcatUtil.d("没有这个类型：" + stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.length());
            return;
        }
        // initData parses the whole accumulated text, and getSuccess decides whether the command
        // has finished.
        cmdReplyBase.initData(stringBuilder.toString());
        // On failure the buffer is kept and the timeout is re-armed with the reply's timeOut, so
        // either more output completes the reply or the timeout frees the queue.
        if (cmdReplyBase.getSuccess()) {
            stringBuilder.delete(0, stringBuilder.length());
            // Clearing className sends later output into the no-class branch until the worker
            // dispatches the next command.
            className = "";
            if (mHandler == null) {
                return;
            }
            mHandler.sendMessage(Message.obtain(null, 0, cmdReplyBase));
            // isSend is released timeDelay ms after the reply rather than at once; with a delay of
            // 0 it is released on the next Handler pass.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSend = false;
                }
            }, timeDelay);
        } else {
            //不要贸然的将那个false变成true
            mHandler.postDelayed(runnableTimeOut, cmdReplyBase.timeOut);
        }
    }


    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

}
