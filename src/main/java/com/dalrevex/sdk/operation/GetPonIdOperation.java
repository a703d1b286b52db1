/*
 * Fetches the PON ID from the device through ServiceEngine and hands it to one listener, resending
 * the request on a timer until a usable reply arrives. start sends a GetpidSignal-style request
 * (GetPonidSignal) and arms failRunnable. The handler is registered with ServiceEngine when the
 * single instance is built; it cancels that timer and calls onSuccess when a reply carrying a
 * PonIdReply comes in. close drops the timer, the registration and the shared instance, so the
 * next getInstance starts fresh.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.pojo.onu.PonIdReply;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.news.NewGetPonIdReply;
import com.dalrevex.sdk.service.signal.cmd.DeletePonidSignal;
import com.dalrevex.sdk.service.signal.cmd.GetPonidSignal;

public class GetPonIdOperation extends BaseOperation{
    private static GetPonIdOperation operation;
    private int timeoutCount = 0;
    private GetPonidListener getXPonInfoListener;
    /**
     * Built with no Looper argument, so it binds to the thread that first creates the instance;
     * replies and retry ticks run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof NewGetPonIdReply){
                NewGetPonIdReply reply = (NewGetPonIdReply) msg.obj;
                // Both checks must pass before the timer is cancelled, so a reply whose PonIdReply
                // is null leaves the retries running.
                if(getXPonInfoListener != null && reply.getPonIdReply()!= null){
                    handler.removeCallbacks(failRunnable);
                    getXPonInfoListener.onSuccess(reply.getPonIdReply());
                }
            }
        }
    };
    private Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            // With the 2000 ms delay, resends go out about 2, 4 and 6 s after start, and onFaile
            // fires at about 8 s.
            if(timeoutCount < 3) {
                ServiceEngine.getServiceEngine().newSendDataToService(new GetPonidSignal());
                handler.postDelayed(failRunnable, 2000);
                timeoutCount++;
            }
            else {
                if(getXPonInfoListener != null) getXPonInfoListener.onFaile();
            }
        }
    };
    private GetPonIdOperation(){
        ServiceEngine.getServiceEngine().addHandler(handler);
    }
    public static GetPonIdOperation getInstance(){
        if(operation == null){
            operation = new GetPonIdOperation();
        }
        return operation;
    }

    public void start(){
        ServiceEngine.getServiceEngine().newSendDataToService(new GetPonidSignal());
        handler.postDelayed(failRunnable,2000);
        timeoutCount = 0;
    }

    /**
     * Only sends the delete request: no reply is handled and no retry timer is armed.
     */
    public void deletePonId(){
        ServiceEngine.getServiceEngine().newSendDataToService(new DeletePonidSignal());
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

    public void setGetXPonInfoListener(GetPonidListener getXPonInfoListener) {
        this.getXPonInfoListener = getXPonInfoListener;
    }

    public interface  GetPonidListener{
        void onSuccess(PonIdReply reply);
        void onFaile();
    }
}
