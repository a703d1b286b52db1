/*
 * Asks the service to open its socket and reports the outcome once through ConnectSocketListener.
 * The handler is registered in either constructor, and the first success or failure message calls
 * the listener and then closes the operation, so any later connect messages are not handled by
 * this instance.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.SocketConnectFailSendMsg;

public class ConnectSocketOperation extends BaseOperation {
    public ConnectSocketListener connectSocketListener;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof ConnectSuccessSendMsg) {
                if (connectSocketListener != null)
                    connectSocketListener.connectSuccess();
                // Closing after the first outcome unregisters the handler, so start() on this
                // instance will not report again.
                close();
            } else if (msg.obj instanceof SocketConnectFailSendMsg) {
                if (connectSocketListener != null)
                    connectSocketListener.connectFail();
                close();
            }
        }
    };

    public ConnectSocketOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public ConnectSocketOperation(ConnectSocketListener connectSocketListener) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        this.connectSocketListener = connectSocketListener;
    }

    /**
     * The result arrives asynchronously as a ConnectSuccessSendMsg or SocketConnectFailSendMsg
     * through the handler.
     */
    public void start() {
        ServiceEngine.getServiceEngine().sendDataToService(
                new ConnectSocketReadMsg());
    }

    @Override
    public void close() {
        super.close();
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface ConnectSocketListener {
        void connectSuccess();

        void connectFail();
    }

    /**
     * Used with the no-argument constructor; the listener must be set before the reply arrives or
     * the outcome is lost.
     */
    public void setListener(ConnectSocketListener connectSocketListener) {
        this.connectSocketListener = connectSocketListener;
    }
}
