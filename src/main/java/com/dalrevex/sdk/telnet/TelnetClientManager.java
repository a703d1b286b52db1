/*
 * Connects to the board over Telnet and routes traffic both ways through Android Handlers.
 * Outgoing, newSendMsg queues a signal in NewTelnetClient, which posts it back to handler;
 * handleMessage then writes it with sendMsg. Incoming, each line goes through listener to
 * NewTelnetClient.parse, whose parsed replies return to handler and go on to serviceHandler.
 * Connection outcomes reach serviceHandler as what 0, told apart by the object type.
 */
package com.dalrevex.sdk.telnet;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.replys.telnet.NewTelnetReplyBase;
import com.dalrevex.sdk.service.serviceread.TelnetSignalReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectTelnetSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.TelnetConnectTimeOutSendMsg;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * Process-wide singleton that owns the Telnet connection to the test board and relays its events
 * to serviceHandler, as NettyClientManager does for the device socket.
 */
public class TelnetClientManager {
    /**
     * Created when the class initializes, so that thread needs a Looper: the no-argument Handler
     * constructor throws on a thread without one.
     */
    private static final TelnetClientManager ourInstance = new TelnetClientManager();
    /**
     * Must be set before any connection event or reply arrives; listener and handler use it
     * without a null check.
     */
    private Handler serviceHandler;
    private Handler handler;
    /**
     * Replaced by init whenever no active connection exists; sendMsg writes to whichever instance
     * is current.
     */
    private TelnetClient telnetClient;

    public static TelnetClientManager getInstance() {
        return ourInstance;
    }

    private TelnetClientManager() {
        // Like NettyClientManager's: bound to the Looper of the thread that first calls
        // getInstance(), MyService's.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // NewTelnetClient posts here both the queued signals to write out and the parsed
                // replies; the replies go on to serviceHandler with what 1100.
                if (msg.obj instanceof TelnetSignalReadMsg) {
                    sendMsg((TelnetSignalReadMsg) msg.obj);
                } else if (msg.obj instanceof NewTelnetReplyBase) {
                    serviceHandler.sendMessage(Message.obtain(null, 1100, msg.obj));
                }
            }
        };
        // From here on NewTelnetClient posts its queued signals and parsed replies to this
        // handler.
        NewTelnetClient.getInstance().setHandler(handler);
    }

    public void setServiceHandler(Handler serviceHandler) {
        this.serviceHandler = serviceHandler;
    }

    private TelentClientListener listener = new TelentClientListener() {
        @Override
        public void connectSuccess() {
            // Runs on Netty's event-loop thread, or on init's thread for a live connection;
            // sendMessage moves it to serviceHandler's thread.
            serviceHandler.sendMessage(Message.obtain(null, 0, new ConnectTelnetSuccessSendMsg()));
        }

        @Override
        public void sendMsg(String msg) {
            NewTelnetClient.getInstance().parse(msg);
        }

        @Override
        public void interuptConnect() {
            LogcatUtil.d("telnet断开连接");
            // Only NewTelnetClient.clear runs for a lost session; unlike the other events, nothing
            // goes to serviceHandler.
            NewTelnetClient.getInstance().clear();
        }

        @Override
        public void connectTimeOut() {
            // Same what, 0, as connectSuccess; receivers tell them apart by the obj type.
            serviceHandler.sendMessage(Message.obtain(null, 0, new TelnetConnectTimeOutSendMsg()));
        }
    };

    /**
     * Connects on a new thread, since TelnetClient.run blocks until the connection closes. If a
     * connection is already active, only ConnectTelnetSuccessSendMsg is repeated.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A client that exists but is no longer active is replaced by a fresh one.
                if (telnetClient == null || !telnetClient.isActive()) {
                    try {
                        telnetClient = new TelnetClient(listener, Const.SERVERADDRESS, Const.TELNETPORT);
                        // Blocks this thread until the connection ends; exceptions while
                        // connecting are only printed.
                        telnetClient.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A caller that calls init on a live connection still receives the success
                    // message.
                    listener.connectSuccess();
                }
            }
        }).start();
    }

    /**
     * Writes the signal's line now; nothing is sent while disconnected.
     */
    public void sendMsg(TelnetSignalReadMsg signal) {
        // Before the first init, telnetClient is null and the signal is dropped without an error.
        if (telnetClient != null) {
            telnetClient.channelSend(signal.getSignal());
        }
    }

    /**
     * Queues the signal for NewTelnetClient's one-at-a-time sender.
     */
    public void newSendMsg(TelnetSignalReadMsg signal) {
        // Returns before anything is written; the write happens when NewTelnetClient posts the
        // signal back to handler.
        NewTelnetClient.getInstance().addSignal(signal);
    }
}
