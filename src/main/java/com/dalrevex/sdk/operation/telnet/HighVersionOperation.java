/*
 * Reads a version string from the device over telnet and passes it to a HighVersionListener.
 * start() builds a TelnetHighSpeedTestOperation and calls doShowInitInfo. Once that operation
 * reports onStartSuccess, a TelnetHighVersionSignal goes out through ServiceEngine, and the reply
 * comes back to the handler registered in the constructor. The handler reports the version, then
 * quits and drops the test operation, so the next start() builds a new one; close() tears
 * everything down and unregisters the handler.
 */
package com.dalrevex.sdk.operation.telnet;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.telnet.TelnetHighVersionReply;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetHighVersionSignal;
import com.dalrevex.sdk.service.signal.telnet.TerminationSignal;
import com.dalrevex.sdk.util.LogcatUtil;

public class HighVersionOperation extends BaseOperation {
    private TelnetHighSpeedTestOperation telnetHighSpeedTestOperation;
    private ConnectTelnetOperation connectTelnetOperation;
    private HighVersionListener highVersionListener;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs
     * this operation; only TelnetHighVersionReply objects are acted on and other messages are
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof TelnetHighVersionReply) {
                TelnetHighVersionReply  reply=  (TelnetHighVersionReply)msg.obj;
                LogcatUtil.d("版本号："+reply.version);
                // Keeps the text from the last '#' onward, the '#' included: a version of
                // "V2.1#305" yields "#305".
                String versionNum=reply.version.substring(reply.version.lastIndexOf("#"));
                if(highVersionListener!=null) highVersionListener.success(versionNum);
                if (telnetHighSpeedTestOperation != null) {
                    telnetHighSpeedTestOperation.doQuit();
                    telnetHighSpeedTestOperation.close();
                    // Clearing the field makes the next start() build a fresh test operation
                    // rather than reuse this closed one.
                    telnetHighSpeedTestOperation = null;
                }
            }
        };
    };
    /**
     * On connection it sends TerminationSignal and then GetIpSignal, in that order; a failed
     * connection is ignored.
     */
    private ConnectTelnetOperation.ConnectTelnetListener connectTelnetListener = new ConnectTelnetOperation.ConnectTelnetListener() {
        @Override
        public void connectSuccess() {
            LogcatUtil.d("tellnet连接成功");
            ServiceEngine.getServiceEngine().newSendDataToService(new TerminationSignal());
            ServiceEngine.getServiceEngine().newSendDataToService(new GetIpSignal());
        }

        @Override
        public void connectFail() {
        }
    };



    public HighVersionOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * The test operation is built when absent and reused until the version is read, so calls
     * in between only repeat doShowInitInfo.
     */
    public void start() {
        if (telnetHighSpeedTestOperation == null) {
            telnetHighSpeedTestOperation = new TelnetHighSpeedTestOperation(null);
            telnetHighSpeedTestOperation.addOnStartHighSpeedListener(onStartHighSpeedListener);
        }
        telnetHighSpeedTestOperation.doShowInitInfo();
    }

    @Override
    public void close() {
        super.close();
        if (connectTelnetOperation != null) {
            connectTelnetOperation.close();
        }
        if (telnetHighSpeedTestOperation != null) {
            telnetHighSpeedTestOperation.doQuit();
            telnetHighSpeedTestOperation.close();
        }
        telnetHighSpeedTestOperation = null;
        connectTelnetOperation = null;
        // Dropping pending messages and unregistering keeps replies that arrive after close from
        // reaching the listener.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (highVersionListener != null) highVersionListener.getVersionFail();
        }
    };

    private TelnetHighSpeedTestOperation.OnStartHighSpeedListener onStartHighSpeedListener = new TelnetHighSpeedTestOperation.OnStartHighSpeedListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStartSuccess() {
            // The version request is sent only after the test operation reports success; the other
            // three callbacks do nothing.
            ServiceEngine.getServiceEngine().newSendDataToService(new TelnetHighVersionSignal());
        }

        @Override
        public void onStarting() {
        }

        @Override
        public void onStartFail() {
        }
    };


    /**
     * Sets the HighVersionListener used for both success and failure; null is accepted because
     * each call on it is null-checked.
     */
    public void setShangHaiUpdateListener(HighVersionListener highVersionListener) {
        this.highVersionListener = highVersionListener;
    }

    public interface HighVersionListener {
        void success(String highVersion);
        void getVersionFail();
    }
}
