/*
 * Singleton entry point that binds to and starts MyService, then carries messages both ways
 * between UI code and that service. When the binding connects, it keeps the service's Messenger
 * and first sends a SetUiMessenger wrapping its own uiMessenger. Only then does it call
 * BindCallBack.onSuccess. UI requests go out as message what 0 or 1991, and both send methods
 * unwind the activities when there is no connection. Replies come back through uiMessenger into
 * handler, which copies each IServiceSendMsg to every registered handler. Pages must add their
 * handler to receive replies and remove it when destroyed.
 */
package com.dalrevex.sdk.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalrevex.sdk.service.serviceread.IServiceReadMsg;
import com.dalrevex.sdk.service.serviceread.SetUiMessenger;
import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;
import com.dalrevex.sdk.util.ActivityUtils;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceEngine {
    private static ServiceEngine serviceEngine;
    private Intent intent;
    private Context mContext;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; both send methods check
     * it before use.
     */
    private Messenger serviceMessenger;//service接收信息，对应相应的service处理.

    /**
     * addHandler rejects null and duplicate handlers, so each registered handler gets exactly one
     * copy of each reply.
     */
    private List<Handler> handlers = new ArrayList<>();  //used to storage all handlers created in the LifeCycle of ServiceEngine

    /**
     * 将service传递进来的信息分发给所有已注册的handler,对应相应的UI界面去处理相应的信息
     */

    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that first calls
        // getServiceEngine. That thread, normally the main thread, must have a looper or
        // construction throws.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null) return;
            // Only IServiceSendMsg payloads are dispatched; String replies forwarded by MyService
            // stop here.
            if (msg.obj instanceof IServiceSendMsg) {
                Iterator<Handler> iterator = handlers.iterator();

                while (iterator.hasNext()) {
                    Handler handler = iterator.next();
                    // Each handler gets its own copy, since a Message can sit in only one queue
                    // and the original is recycled after dispatch.
                    handler.sendMessage(Message.obtain(msg));
                }
            }

        }
    };

    /**
     * This Messenger is passed to the service inside SetUiMessenger, and replies sent through it
     * land in handler above.
     */
    private Messenger uiMessenger = new Messenger(handler);  //传递给service进程，让service进行通讯。

    private static synchronized void syncInit() {
        // Checked again under the class lock, so two threads that both pass the first check in
        // getServiceEngine still create one instance.
        if (serviceEngine == null) {
            serviceEngine = new ServiceEngine();
        }
    }

    public static ServiceEngine getServiceEngine() {
        if (serviceEngine == null) {
            syncInit();
        }
        return serviceEngine;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);//当服务连接成功之后，传递一个主界面的Messenger，让服务层能够向此进程发送数据

            SetUiMessenger uiMessenger = new SetUiMessenger(ServiceEngine.this.uiMessenger);
            // Sent before onSuccess, so when the callback runs the service already knows where to
            // send replies.
            sendDataToService(uiMessenger);
            if (bindCallBack != null) {
                bindCallBack.onSuccess();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays in place, so a restarted service reconnects to this same
            // instance; until then there is no serviceMessenger.
            serviceMessenger = null;
            if (bindCallBack != null) bindCallBack.onFail();

        }
    };


    private ServiceEngine() {
    }

    private BindCallBack bindCallBack;

    //开启service并且有回调接口
    @SuppressLint("WrongConstant")
    public void startService(Context context, BindCallBack callBack) {
        this.mContext = context;
        intent = new Intent(this.mContext, MyService.class);
        // Binding supplies the Messenger, while the start call keeps the service running after
        // unbinding until stopService is called.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
        this.bindCallBack = callBack;
    }

    //开启service无回调
    @SuppressLint("WrongConstant")
    public void startService(Context context) {
        // Same as the overload above, except that it leaves any earlier bindCallBack in place.
        this.mContext = context;
        intent = new Intent(context, MyService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    //将数据发送给service层
    public void sendDataToService(IServiceReadMsg msg) {
        System.out.println(">>>>>>send=" + msg.getClass());
        try {
            if (serviceMessenger != null) {
                // Sent with what 0, so MyService uses the managers' plain sendData or sendMsg
                // paths.
                Message msg1 = Message.obtain(null, 0, msg);
                serviceMessenger.send(msg1);//将消息发送给service
            } else {
                // With no connection, the request is dropped, the user is told, and the activity
                // stack is unwound.
                ToastUtil.getInstance().toastShowS("连接断开，请重新连接设备！");
                ActivityUtils.getActivityUtils().exit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendDataToService, but it tags the message what 1991, which MyService routes to
     * newSendData or newSendMsg; because the method is synchronized, concurrent callers send one
     * at a time.
     */
    public synchronized void newSendDataToService(IServiceReadMsg msg) {
        try {
            if (serviceMessenger != null) {
                Message msg1 = Message.obtain(null, 1991, msg);
                serviceMessenger.send(msg1);//将消息发送给service
            } else {
                ToastUtil.getInstance().toastShowS("连接断开，请重新连接设备！");
                ActivityUtils.getActivityUtils().exit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加handler.
     */
    public void addHandler(Handler handler) {
        if (handler == null || handlers.contains(handler)) return;
        handlers.add(handler);
    }

    /**
     * 每个页面都有相应的handler，请在onDestroy方法中销毁handler
     */
    public void removeHandler(Handler handler) {
        if (handler == null || !handlers.contains(handler)) return;
        handlers.remove(handler);
    }


    /**
     * 停止服务.
     */
    public void interuptService(Context context) {
        // Stops the service through the context and intent saved by startService, and only while
        // connected.
        if (serviceMessenger != null) {
            mContext.stopService(intent);
        }

    }

    /**
     * onSuccess runs after a connection once SetUiMessenger has been sent, and onFail runs when
     * the connection is lost.
     */
    public interface BindCallBack {
        void onSuccess();

        void onFail();

    }


}
