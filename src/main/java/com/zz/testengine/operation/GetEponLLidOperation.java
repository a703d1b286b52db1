/*
 * Fetches PON IDs in two steps through ServiceEngine and hands the result to a caller-supplied
 * handler. getEponLLid records the PON type and the target handler, then sends a
 * GetXPonInfoSignal. When the GetXPonInfoReply carries PON info, the internal handler sends a
 * GetPonIdSignal. The GetPonIdReply's object is then posted to the target as a message with what
 * 1. The handler is registered on construction and removed by close or removeHandler, and
 * addHandler registers it again.
 */
package com.zz.testengine.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPonIdReply;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.signal.GetPonIdSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;

import java.util.List;

public class GetEponLLidOperation extends BaseOperation {
    private int ponType;
    private Handler uiHandler;

    public GetEponLLidOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Must run before a GetPonIdReply arrives, because the reply is forwarded to the handler
     * stored here.
     */
    public void getEponLLid(int ponType, Handler handler) {
        this.ponType = ponType;
        this.uiHandler = handler;
        ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the operation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetXPonInfoReply) {
                XPonInfo xPonInfo = ((GetXPonInfoReply) msg.obj).getxPonInfo();
                // A reply without PON info ends the chain: no PON ID request is sent and the
                // target handler receives nothing.
                if (xPonInfo == null) {
                    return;
                }
                if ("操作状态".equals(xPonInfo.getConnectType())) {
                } else if ("已注册".equals(xPonInfo.getConnectType())) {
                }
                ServiceEngine.getServiceEngine().sendDataToService(new GetPonIdSignal());
            } else if (msg.obj instanceof GetPonIdReply) {
                GetPonIdReply reply = (GetPonIdReply) msg.obj;
                if (OnuEverionment.ponType == 2) {
                    // The reply object is cast to a raw List and passed as the message's obj.
                    List ponIdInfoArray = (List) reply.getObject();
                    uiHandler.obtainMessage(1, ponIdInfoArray).sendToTarget();
                } else {
                    List ponIdInfoArray = (List) reply.getObject();
                    uiHandler.obtainMessage(1, ponIdInfoArray).sendToTarget();
                }
            }
        }
    };

    @Override
    public void close() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Re-registers the internal handler, for example after close or removeHandler took it off
     * ServiceEngine.
     */
    public void addHandler() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void removeHandler() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

}
