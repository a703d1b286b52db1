/*
 * Runs the device connection layer as an Android service whose work all happens on one background
 * HandlerThread. Clients bind and get a Messenger around serviceHandler, and every message they
 * send is handled on that thread. Signals go to the Netty or Telnet client manager, and message
 * what 1991 picks the managers' new* send methods. Other read messages register the UI Messenger
 * or connect, disconnect, wait and read. The managers are handed serviceHandler before init, and
 * they post their replies back to it. Those replies are forwarded to the UI Messenger, so a
 * SetUiMessenger message must arrive first or the replies are dropped.
 */
package com.dalrevex.sdk.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.netty.NettyClientManager;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.ConnectTelnetReadMsg;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.IServiceReadMsg;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.service.serviceread.ReadSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.SetUiMessenger;
import com.dalrevex.sdk.service.serviceread.TelnetSignalReadMsg;
import com.dalrevex.sdk.service.serviceread.WaitSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.telnet.TelnetClientManager;
import com.dalrevex.sdk.util.ActivityUtils;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class MyService extends Service {

    private static final String TAG = "MyService";
    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    /**
     * Set only by a SetUiMessenger message and read when replies are forwarded in handleMessage.
     */
    private Messenger uiMessenger;
    private int count = 0;

    /**
     * 保持30s重连,在连接成功的时候执行此方法
     */
    private Runnable heart = new Runnable() {
        @Override
        public void run() {
            BaseSignal baseSignal = new BaseSignal();
            NettyClientManager.getInstance().sendData(baseSignal);
            // The timeout is armed one second after the probe is sent; when it runs, heartTimeOut
            // closes the socket.
            serviceHandler.postDelayed(heartTimeOut, 1000);
        }
    };

    //连接断开执行语句
    private Runnable heartTimeOut = new Runnable() {
        @Override
        public void run() {
            //发送返回首页
            LogcatUtil.d("连接断开");
            // The activities are unwound and the toast shown only when more than one activity is
            // on the stack; the socket is closed either way.
            if (ActivityUtils.getActivityUtils().size() > 1) {
                ActivityUtils.getActivityUtils().exit();
                ToastUtil.getInstance().toastShowS("与PMT-200设备断开连接");
            }
            NettyClientManager.getInstance().close();
        }
    };

    //接收到msg，重置心跳.
    private void hear() {
        serviceHandler.removeCallbacks(heart);
        // 300 * 100 = 30000 ms, so heart fires 30 s after the latest reset. removeCallbacks clears
        // any pending heart first, so at most one is ever queued.
        serviceHandler.postDelayed(heart, 300 * 100);
    }

    /**
     * 处理主界面传来的messenger信息，处理connect读取事件，disconnect读取事件，第一次连接时获取回来的UI线程的Messenger信息
     */
    private void parseMessengerFromUI(IServiceReadMsg msg) {
        // Handles read messages that handleMessage did not treat as Netty or Telnet signals.
        if (msg instanceof SetUiMessenger) {//将主界面的信息传入service中
            Messenger messengerBack = ((SetUiMessenger) msg).getUiMessenger();
            this.uiMessenger = messengerBack;
        } else if (msg instanceof ConnectTelnetReadMsg) {
            //telnet连接
            TelnetClientManager.getInstance().setServiceHandler(this.serviceHandler);
            // init comes after setServiceHandler so the Telnet manager can post its replies to
            // serviceHandler, which forwards them to the UI.
            TelnetClientManager.getInstance().init();
        } else if (msg instanceof ConnectSocketReadMsg) {
            //注册mainmessenger
            NettyClientManager.getInstance().setServiceHandler(this.serviceHandler);
            // Same order as for Telnet: the handler is registered before the socket is initialised
            // to the device's address.
            NettyClientManager.getInstance().initCLientManager(Const.SERVERADDRESS);
        } else if (msg instanceof DisConnectSocketReadMsg) {
            //close socket
            NettyClientManager.getInstance().close();
            LogcatUtil.d("断开连接");
        } else if (msg instanceof WaitSocketReadMsg) {
            NettyClientManager.getInstance().wait2();

        } else if (msg instanceof ReadSocketReadMsg) {
            NettyClientManager.getInstance().read();
        }
    }

    private NettyClientManager nettyClientManager;

    private TelnetClientManager telnetClientManager;

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // serviceHandler already exists here because Android calls onCreate before onBind, so
        // every bound client talks to the same handler thread.
        Messenger messenger = new Messenger(serviceHandler);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogcatUtil.d("onCreate");
        // Priority 10 is Android's background thread priority; all message handling and both
        // heartbeat runnables run on this thread's looper.
        HandlerThread thread = new HandlerThread("Myservice", 10);
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NettyClientManager.getInstance().interrupt();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here.
        return Service.START_STICKY;
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // ServiceEngine sets what to 1991 for newSendDataToService and 0 for
            // sendDataToService, and 1991 selects the managers' new* send methods.
            if (msg.obj instanceof IServiceReadMsg) {//msg 信息由主界面传入，
                if (msg.obj instanceof ISignal) {
                    if (msg.what == 1991) {
                        NettyClientManager.getInstance().newSendData((ISignal) msg.obj);
                    } else {
                        NettyClientManager.getInstance().sendData((ISignal) msg.obj);
                    }
                } else if (msg.obj instanceof TelnetSignalReadMsg) {
                    if (msg.what == 1991) {
                        TelnetClientManager.getInstance().newSendMsg((TelnetSignalReadMsg) msg.obj);
                    } else {
                        TelnetClientManager.getInstance().sendMsg((TelnetSignalReadMsg) msg.obj);

                    }
                } else {
                    MyService.this.parseMessengerFromUI((IServiceReadMsg) msg.obj);
                }
            } else if (msg.obj instanceof IServiceSendMsg || msg.obj instanceof String) {//msg信息 是从服务层传回来的。
                try {
                    // If no UI Messenger has been registered, the reply is dropped without notice.
                    if (uiMessenger != null)
                        uiMessenger.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
