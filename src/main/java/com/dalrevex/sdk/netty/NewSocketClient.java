/*
 * Serialises device commands so one is in flight at a time and turns the device's text replies
 * into reply objects. addSignal queues a command; a thread started by the constructor takes the
 * next one once isSend is false, records its class name and pause, posts it to mHandler for
 * sending and arms a timeout. parse collects reply chunks in stringBuilder, builds the reply class
 * mapped to the recorded command and, when initData reports success, posts the reply to mHandler
 * and frees the next send after the pause. The timeout runnable frees the next send when no
 * complete reply comes in time.
 */
package com.dalrevex.sdk.netty;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrevex.sdk.service.replys.news.BaseReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewCloseGpioReply;
import com.dalrevex.sdk.service.replys.news.NewDeletePonIdReply;
import com.dalrevex.sdk.service.replys.news.NewDeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetIPTVReply;
import com.dalrevex.sdk.service.replys.news.NewGetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.news.NewGetPonIdReply;
import com.dalrevex.sdk.service.replys.news.NewGetRouteReply;
import com.dalrevex.sdk.service.replys.news.NewGetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.news.NewGetTraceRouteReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;
import com.dalrevex.sdk.service.replys.news.NewHSpeedTestReply;
import com.dalrevex.sdk.service.replys.news.NewOpenGpioReply;
import com.dalrevex.sdk.service.replys.news.NewReplyBase;
import com.dalrevex.sdk.service.replys.news.NewSetSwitchModeReply;
import com.dalrevex.sdk.service.replys.news.NewStartTraceRouteReply;
import com.dalrevex.sdk.service.replys.news.NewStopHttpSpeedReply;
import com.dalrevex.sdk.service.replys.news.NewTestOffHspeedReply;
import com.dalrevex.sdk.service.replys.news.SetHighSpeedDhcpReply;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.service.signal.cmd.CloseGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.DeletePonidSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetIPTVSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetPPPoeStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetPonidSignal;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.GetTraceRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.SetSwitchModeSignal;
import com.dalrevex.sdk.service.signal.cmd.StartTraceRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.StopHttpSpeed;
import com.dalrevex.sdk.service.signal.ext.HSpeedTest;
import com.dalrevex.sdk.service.signal.ext.SetHighSpeedDhcpSignal;
import com.dalrevex.sdk.service.signal.ext.TestOffHspeed;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Queue;

public class NewSocketClient {
    private Handler mHandler;
    private static NewSocketClient newSocketClient;
    /**
     * Base wait in ms for a reply before the next command may be sent.
     */
    private static final int TIME_OUT = 10 * 1000 ;
    /**
     * Field initializers run before this body, so replyClasses, the queue and thread already exist
     * here although they are declared below.
     */
    private NewSocketClient() {
        // Keys are exact names from getClass().getName(), so a subclass of a mapped signal finds
        // no reply class and its reply is not parsed.
        replyClasses.put(GetIPTVSignal.class.getName(), NewGetIPTVReply.class);
        replyClasses.put(GetSwitchModeTypeSignal.class.getName(), NewGetSwitchModeTypeReply.class);
        replyClasses.put(SetSwitchModeSignal.class.getName(), NewSetSwitchModeReply.class);
        replyClasses.put(GetWanStatusSignal.class.getName(), NewGetWanStatusReply.class);
        replyClasses.put(CloseGpioSignal.class.getName(), NewCloseGpioReply.class);
        replyClasses.put(OpenGpioSignal.class.getName(), NewOpenGpioReply.class);
        replyClasses.put(HSpeedTest.class.getName(), NewHSpeedTestReply.class);
        replyClasses.put(TestOffHspeed.class.getName(), NewTestOffHspeedReply.class);
        replyClasses.put(StopHttpSpeed.class.getName(), NewStopHttpSpeedReply.class);
        replyClasses.put(AddWanConfigInfoSignal.class.getName(), NewAddWanConfigInfoReply.class);
        replyClasses.put(GetWanConfigInfoSignal.class.getName(), NewGetWanConfigInfoReply.class);
        replyClasses.put(DeleteWanConfigInfoSignal.class.getName(), NewDeleteWanConfigInfoReply.class);
        replyClasses.put(GetPPPoeStatusSignal.class.getName(), NewGetPPPoeStatusReply.class);
        replyClasses.put(StartTraceRouteSignal.class.getName(), NewStartTraceRouteReply.class);
        replyClasses.put(GetTraceRouteSignal.class.getName(), NewGetTraceRouteReply.class);
        replyClasses.put(GetRouteSignal.class.getName(), NewGetRouteReply.class);
        replyClasses.put(SetHighSpeedDhcpSignal.class.getName(), SetHighSpeedDhcpReply.class);
        replyClasses.put(GetXPonInfoSignal.class.getName(), NewGetXPonInfoReply.class);
        replyClasses.put(BaseSignal.class.getName(), BaseReply.class);
        replyClasses.put(GetLoIdInfoSignal.class.getName(), NewGetLoIdInfoReply.class);
        replyClasses.put(GetPonidSignal.class.getName(), NewGetPonIdReply.class);
        replyClasses.put(DeletePonidSignal.class.getName(), NewDeletePonIdReply.class);
        stringBuilder = new StringBuilder();
        // The sender thread starts before setHandler is called; it uses mHandler only once a
        // command has been queued.
        thread.start();
    }

    /**
     * True while a command waits for its reply; the loop sends nothing while it is set.
     */
    private boolean isSend = false;

    /**
     * Pause in ms taken from the command in flight; after its reply the next command waits this
     * long.
     */
    private long timeDelay = 0L;

    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                // Loops without sleeping while a producer is mid-add or a command is in flight.
                if (isAdd) {
                    continue;
                }
                if (isSend) {
                    continue;
                }

                ISignal iSignal = getSignal();
                if (iSignal == null) {
                    continue;
                }
                isSend = true;
                className = iSignal.getClass().getName();
                // Every queued signal must be a BaseSignal; any other ISignal fails this cast on
                // the sender thread.
                timeDelay = ((BaseSignal) iSignal).getTimeDelay();
                mHandler.sendMessage(Message.obtain(null, 0, iSignal));
                // Emptied after posting so text left from the previous command is not parsed with
                // this reply. The timeout below comes, for example, 15000 ms after the send when
                // the last reply's timeOut was 5000, and 10000 ms when no reply has been parsed
                // yet.
                stringBuilder.delete(0, stringBuilder.length());
                // cmdReplyBase is the reply built for an earlier command, so its timeOut sets this
                // command's limit. Until one reply has been parsed, only TIME_OUT is used.
                mHandler.postDelayed(runnable, (cmdReplyBase != null ? cmdReplyBase.timeOut : 0) + TIME_OUT);
            }
        }
    });
    /**
     * One shared instance, so removeCallbacks in parse cancels whichever timeout is pending,
     * whether the sender thread or a partial reply armed it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d(className + "，命令超时。准备发送下一个命令");
            isSend = false;
        }
    };

    /**
     * Guarded by its own monitor in addSignal, getSignal and clear; the sender thread reads it
     * only through getSignal.
     */
    private Queue<ISignal> iSignals = new ArrayDeque<>();
    private volatile boolean isAdd = false;

    private Hashtable<String, Class<? extends NewReplyBase>> replyClasses = new Hashtable<>();

    private static synchronized void syncInitInstance() {
        if (newSocketClient == null) {
            newSocketClient = new NewSocketClient();
        }
    }

    public static NewSocketClient getInstance() {
        if (newSocketClient == null) {
            syncInitInstance();
        }
        return newSocketClient;
    }

    private String className;
    private StringBuilder stringBuilder ;
    public void addSignal(ISignal iSignal) {
        synchronized (iSignals) {
            // A ClearSignal is not queued; emptying the buffer and className makes parse ignore
            // incoming chunks until the next command is sent.
            if (iSignal instanceof ClearSignal){
                stringBuilder.delete(0 ,stringBuilder.length());
                className = "";
                return;
            }
            isAdd = true;
            iSignals.add(iSignal);
            isAdd = false;
        }
    }

    public ISignal getSignal() {
        synchronized (iSignals) {
            // Returns the head in FIFO order, or null when empty, which the loop treats as nothing
            // to send.
            if (iSignals != null && iSignals.peek() != null) {

                return iSignals.poll();
            }

            return null;
        }
    }

    /**
     * Drops queued commands only; a command already in flight keeps isSend set until its reply or
     * timeout.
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
     * Last reply object built; the sender thread also reads it to size the next timeout.
     */
    private NewReplyBase cmdReplyBase;

    /**
     * Called for each received chunk, which need not be a whole reply; synchronized so chunks are
     * appended and parsed one at a time.
     */
    public synchronized void parse(String regMsg) {

        // Any data, even a chunk that matches no command, cancels the pending timeout.
        mHandler.removeCallbacks(runnable);

        stringBuilder.append(regMsg);

        // With no command recorded or no mapped reply class, the text stays in the buffer until
        // the sender thread empties it for the next command.
        if (TextUtils.isEmpty(className) || replyClasses.get(className) == null) {
            return;
        }
        Class<? extends NewReplyBase> gc = null;
        gc = replyClasses.get(className);
        try {

            // Needs an accessible no-argument constructor in the reply class; a fresh instance is
            // built for every chunk.
            cmdReplyBase = (NewReplyBase) gc.newInstance();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        if (replyClasses == null || TextUtils.isEmpty(className) || cmdReplyBase == null) {
            LogcatUtil.d("没有这个类型：" + stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.length());
            return;
        }

        // initData always gets all text collected since the command was sent: chunks "ab" then
        // "cd" are parsed as "ab" and then as "abcd".
        cmdReplyBase.initData(stringBuilder.toString());
        if (cmdReplyBase.getSuccess()) {
            stringBuilder.delete(0,stringBuilder.length());
            // Clearing className makes later chunks unmatched, so they are not parsed as a second
            // reply to this command.
            className = "";
            mHandler.sendMessage(Message.obtain(null, 0, cmdReplyBase));
            // With a timeDelay of 300, the next command leaves no sooner than 300 ms after this
            // reply was parsed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSend = false;
                }
            }, timeDelay);

        } else {
            // Incomplete reply: the buffer is kept for the next chunk. Later chunks cancel
            // this delayed release, because parse removes runnable.
            mHandler.postDelayed(runnable, cmdReplyBase.timeOut);
        }

    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }


}
