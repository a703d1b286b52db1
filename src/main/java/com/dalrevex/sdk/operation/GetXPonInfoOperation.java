/*
 * Reads xPON information from the device through ServiceEngine, resending the request on a timer
 * and passing the XPonInfo or a failure to one listener. start sends a GetXPonInfoSignal and arms
 * failRunnable. The handler is registered with ServiceEngine when the single instance is built. It
 * cancels that timer when either a PON type reply or an xPON info reply arrives, and a PON type
 * reply only stores the type in OnuEverionment.ponType. close drops the timer, the registration
 * and the shared instance.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPonTypeReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;

public class GetXPonInfoOperation extends BaseOperation{

    private static GetXPonInfoOperation operation;
    private int timeoutCount = 0;
    private GetXPonInfoListener getXPonInfoListener;
    /**
     * Built with no Looper argument, so replies and retry ticks run on the thread that first
     * creates the instance.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof GetPonTypeReply){
                // The type goes into a static field rather than to the listener, and this reply
                // also stops the retries, so onFaile will not follow.
                OnuEverionment.ponType = ((GetPonTypeReply) msg.obj).getPonType();
                handler.removeCallbacks(failRunnable);
            }
            else if(msg.obj instanceof NewGetXPonInfoReply){
                // Logs "获取成功" (fetched successfully).
                LogcatUtil.d("获取成功");
                NewGetXPonInfoReply reply = (NewGetXPonInfoReply) msg.obj;
                XPonInfo xPonInfo = reply.getxPonInfo();
                if(getXPonInfoListener != null)
                    getXPonInfoListener.onSuccess(xPonInfo);
                // The timer is cancelled even when no listener is set.
                handler.removeCallbacks(failRunnable);
            }
        }
    };
    private Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            // With the 2000 ms delay, resends go out about 2, 4 and 6 s after start, and onFaile
            // fires at about 8 s unless a reply has cancelled the timer.
            if(timeoutCount < 3) {
                ServiceEngine.getServiceEngine().newSendDataToService(new GetXPonInfoSignal());
                handler.postDelayed(failRunnable, 2000);
                timeoutCount++;
            }
            else {
                if(getXPonInfoListener != null) getXPonInfoListener.onFaile();
            }
        }
    };
    private GetXPonInfoOperation(){
        ServiceEngine.getServiceEngine().addHandler(handler);
    }
    public static GetXPonInfoOperation getInstance(){
        if(operation == null){
            operation = new GetXPonInfoOperation();
        }
        return operation;
    }

    public void start(){
        ServiceEngine.getServiceEngine().newSendDataToService(new GetXPonInfoSignal());
        // The counter is reset before the timer is armed, so each start gets all three resends.
        timeoutCount = 0;
        handler.postDelayed(failRunnable,2000);
    }

    @Override
    public void close() {
        super.close();
        handler.removeCallbacksAndMessages(null);
        // Clearing the shared instance makes the next getInstance build a new object and register
        // a new handler.
        operation = null;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setGetXPonInfoListener(GetXPonInfoListener getXPonInfoListener) {
        this.getXPonInfoListener = getXPonInfoListener;
    }

    public interface  GetXPonInfoListener{
        void onSuccess(XPonInfo xPonInfo);
        void onFaile();
    }
}
