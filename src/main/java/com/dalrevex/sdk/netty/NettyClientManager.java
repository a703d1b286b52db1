/*
 * Process-wide owner of the device connection, linking NettyClient to the app's service Handler.
 * Incoming strings reach nettyClientListener, which stops the 20 s silence watchdog, feeds
 * NewSocketClient and forwards results to serviceHandler. Queued commands come back from
 * NewSocketClient through handler into sendData, which writes them and arms the watchdog.
 * serviceHandler must be set before connecting, since every callback and sendData's disconnected
 * case post to it.
 */
package com.dalrevex.sdk.netty;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.service.replys.cmd.StringReply;
import com.dalrevex.sdk.service.replys.news.NewReplyBase;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.InteruptConnect;
import com.dalrevex.sdk.service.servicesend.SocketConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.SocketConnectTimeOutSendMsg;
import com.dalrevex.sdk.service.signal.cmd.FileByteArraySignal;
import com.dalrevex.sdk.util.ActivityUtils;
import com.dalrevex.sdk.util.LogcatUtil;

public class NettyClientManager {
    /**
     * Built when the class initializes, so the Handler made in the constructor binds to the Looper
     * of the first thread that uses this class; Handler() throws on a thread without a Looper.
     */
    private static final NettyClientManager ourInstance = new NettyClientManager();
    private Handler serviceHandler;
    private Handler handler;
    private Handler newHandler;
    private NettyClient nettyClient;
    private ResponseManager responseManager;
    /**
     * Set when a connect is claimed and cleared by connectSuccess, connectFaile or a thrown run;
     * the else branch in initCLientManager reads it outside the lock.
     */
    private volatile boolean connecting;

    public static NettyClientManager getInstance() {
        return ourInstance;
    }

    /**
     * Posted by sendData and removed by every received chunk; removeCallbacks drops all pending
     * copies, so one reply cancels the posts of all earlier sends.
     */
    private Runnable heart = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("20s没有收到数据，断开连接");
            close();
            serviceHandler.sendMessage(Message.obtain(null, 0, new InteruptConnect()));
            NewSocketClient.getInstance().clear();
        }
    };

    private NettyClientManager() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Two kinds of message arrive here: commands NewSocketClient takes off its queue,
                // which are written out, and replies it has fully parsed, which go to the service
                // as what 1100.
                if (msg.obj instanceof ISignal) {
                    sendData((ISignal)msg.obj);
                }else if (msg.obj instanceof NewReplyBase) {
                    Message msg_ = Message.obtain(null, 1100, (NewReplyBase) msg.obj);
                    serviceHandler.sendMessage(msg_);
                }
            }
        };
        // Gives this Handler to the command queue so its sender thread can post through it; this
        // must happen before any command is queued.
        NewSocketClient.getInstance().setHandler(handler);
        responseManager = new ResponseManager();
    }

    public void setServiceHandler(Handler serviceHandler) {
        this.serviceHandler = serviceHandler;

    }

    private NettyClientListener nettyClientListener = new NettyClientListener() {
        @Override
        public void connectSuccess() {
            connecting = false;
            ConnectSuccessSendMsg msg = new ConnectSuccessSendMsg();
            serviceHandler.sendMessage(Message.obtain(null, 0, msg));

        }

        @Override
        public synchronized void sendMsg(String str) {
            if (handler != null) {
                handler.removeCallbacks(heart);
            }
            // Each chunk goes both to NewSocketClient's command-matched parser and to
            // ResponseManager; the service gets the ResponseManager result as what 1100 and then
            // the raw text as a StringReply.
            NewSocketClient.getInstance().parse(str);
            //处理远程返回的数据
            Message msg = Message.obtain(null, 1100, responseManager.putData(str));
            serviceHandler.sendMessage(msg);

            serviceHandler.sendMessage(Message.obtain(null, 0, new StringReply(str)));
        }

        @Override
        public void connectFaile(Exception e) {
            connecting = false;
            LogcatUtil.d("连接失败：");
            serviceHandler.sendMessage(Message.obtain(null, 0, new SocketConnectFailSendMsg(e)));
        }

        @Override
        public void interuptConnect() {
            LogcatUtil.d("断开连接");
            serviceHandler.sendMessage(Message.obtain(null, 0, new InteruptConnect()));
            NewSocketClient.getInstance().clear();
            ActivityUtils.getActivityUtils().exit();
        }

        @Override
        public void connectTimeOut() {
            serviceHandler.sendMessage(Message.obtain(null, 0, new SocketConnectTimeOutSendMsg()));
        }

        @Override
        public void exception() {
            NewSocketClient.getInstance().clear();
        }
    };


    /**
     * Connects on a new thread because NettyClient.run blocks until the connection closes. If a
     * connection is already active, only ConnectSuccessSendMsg is repeated; a request while a
     * connect is under way gets that connect's result.
     */
    public void initCLientManager(final String IP) {
        LogcatUtil.d(">>>>>>将要连接的IP地址：" + IP);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Check and claim share one lock, so of two calls arriving together only one
                // starts a connect and the other takes the else branch.
                boolean start = false;
                synchronized (NettyClientManager.this) {
                    if (!connecting && (nettyClient == null || !nettyClient.isActive())) {
                        connecting = true;
                        start = true;
                    }
                }
                if (start) {
                    System.out.println(">>>>>>开始连接");
                    try {
                        nettyClient = new NettyClient(nettyClientListener);
                        nettyClient.run(IP);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only errors that run does not handle itself reach here; resetting
                        // connecting lets a later call try again.
                        connecting = false;
                    }
                } else if (!connecting) {
                    ConnectSuccessSendMsg msg = new ConnectSuccessSendMsg();
                    serviceHandler.sendMessage(Message.obtain(null, 0, msg));

                }

            }
        }).start();

    }

    public void sendData(ISignal iSignal) {
        // The disconnected check comes before the null check, so even a null signal on a dead link
        // tells the service the link is down.
        if (nettyClient == null || !nettyClient.isActive()) {
            serviceHandler.sendMessage(Message.obtain(null, 0, new DisConnectSocketReadMsg()));
            LogcatUtil.d("与设备断开连接！");
            return;
        }
        if (iSignal == null) {
            return;
        }

        if (handler != null) {
            // Armed before the write: if nothing at all comes back within 20 s, heart closes the
            // link and clears the queue.
            handler.postDelayed(heart, 20 * 1000);

        }

        if (nettyClient != null && nettyClient.isActive()) {
            // File signals go out as raw bytes, all others as the string from getSignal.
            if (iSignal instanceof FileByteArraySignal){
                nettyClient.sendData(((FileByteArraySignal) iSignal).getFile());
            }else {
                nettyClient.sendData(iSignal.getSignal());
            }
        }


    }


    public void close() {

        if (nettyClient != null) {
            nettyClient.closeConnection();
        }
    }

    public void newSendData(ISignal iSignal) {
        // Commands are dropped, not queued, while disconnected.
        if (nettyClient == null || !nettyClient.isActive()) {
            LogcatUtil.d("连接已断开，需要清除NewSocketClient中的命令");
            return;
        }
        NewSocketClient.getInstance().addSignal(iSignal);
    }

    public void setHandler(Handler handler) {
        this.newHandler = handler;
    }

    public boolean isActive() {
        if (nettyClient == null) {
            return false;
        }
        return nettyClient.isActive();
    }

    public void interrupt() {
        if (nettyClient != null) {
            nettyClient.closeConnection();
        }
    }

    public void wait2() {
        if (nettyClient==null){
            return;
        }
        nettyClient.wait2();
    }

    public void read() {
        if (nettyClient==null){
            return;
        }
        nettyClient.read();
    }


}
