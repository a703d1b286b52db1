/*
 * Requests WAN status through ServiceEngine and forwards each GetWanStatusReply to a UI handler.
 * The internal handler is registered on construction and removed by close. getWanStatus sends the
 * request, and the reply object is re-posted unchanged as a message with what 0.
 */
package com.zz.testengine.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;

public class GetWanStatusOperation extends BaseOperation{
    private Handler uiHandler;
    public GetWanStatusOperation()
    {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }


    /**
     * Must be set before a reply arrives, because the internal handler sends to it without a null
     * check.
     */
    public void setUiHandler(Handler handler)
    {
        uiHandler = handler;
    }

    @Override
    public void close() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof GetWanStatusReply) {
                Message tmpmsg = Message.obtain(null,0,msg.obj);
                uiHandler.sendMessage(tmpmsg);
            }
        }
    };

    public void getWanStatus()
    {
        ServiceEngine.getServiceEngine().sendDataToService(new GetWanStatusSignal());
    }
}
