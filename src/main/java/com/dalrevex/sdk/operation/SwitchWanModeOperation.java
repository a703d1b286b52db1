package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;

/**
 * Puts the device in WAN mode (Const.WAN_MODE). start() asks for the current mode; any other
 * mode is switched through DoSwitchModeOperation, which leaves one routed DHCP WAN. complete()
 * follows when the device is in WAN mode, fail() when the mode cannot be read or the switch
 * fails.
 */
public class SwitchWanModeOperation extends BaseOperation {
    // what DoSwitchModeOperation posts to its uiHandler when the switch is refused
    private static final int SWITCH_FAIL = 10000;
    private static final long RETRY_DELAY = 2000;
    private static final int MAX_RETRY = 3;
    private static final long SWITCH_TIME_OUT = 60 * 1000;

    private boolean waitMode = false;
    private boolean switching = false;
    private int retryCount;
    private SwitchWanModeListener listener;
    private DoSwitchModeOperation doSwitchModeOperation;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetSwitchModeTypeReply) {
                if (!waitMode) {
                    return;
                }
                waitMode = false;
                handler.removeCallbacks(retryRunnable);
                int mode = ((GetSwitchModeTypeReply) msg.obj).getModeType();
                if (mode == Const.WAN_MODE) {
                    complete();
                } else {
                    switchMode(mode);
                }
            } else if (msg.what == SWITCH_FAIL && switching) {
                fail();
            }
        }
    };

    // Resends the mode question every RETRY_DELAY; fails after MAX_RETRY resends.
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!waitMode) {
                return;
            }
            if (retryCount < MAX_RETRY) {
                retryCount++;
                ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
                handler.postDelayed(retryRunnable, RETRY_DELAY);
            } else {
                waitMode = false;
                fail();
            }
        }
    };

    private Runnable switchTimeOut = new Runnable() {
        @Override
        public void run() {
            if (switching) {
                fail();
            }
        }
    };

    public SwitchWanModeOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start() {
        handler.removeCallbacksAndMessages(null);
        switching = false;
        waitMode = true;
        retryCount = 0;
        ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
        handler.postDelayed(retryRunnable, RETRY_DELAY);
    }

    private void switchMode(int currentMode) {
        switching = true;
        doSwitchModeOperation = new DoSwitchModeOperation(new OnResultListener() {
            @Override
            public void onResult(Object o) {
            }

            @Override
            public void end() {
                if (!switching) {
                    return;
                }
                complete();
            }
        });
        handler.postDelayed(switchTimeOut, SWITCH_TIME_OUT);
        // This handler is the uiHandler, so a refused switch arrives here as SWITCH_FAIL.
        doSwitchModeOperation.doSwitchModeType(currentMode, Const.WAN_MODE, handler);
    }

    private void complete() {
        finishSwitch();
        if (listener != null) {
            listener.complete();
        }
    }

    private void fail() {
        finishSwitch();
        if (listener != null) {
            listener.fail();
        }
    }

    // The switch operation answers any WAN reply it sees, so it is closed as soon as it is done.
    private void finishSwitch() {
        switching = false;
        handler.removeCallbacks(switchTimeOut);
        if (doSwitchModeOperation != null) {
            doSwitchModeOperation.close();
            doSwitchModeOperation = null;
        }
    }

    @Override
    public void close() {
        super.close();
        waitMode = false;
        finishSwitch();
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Named like SwitchONUModeOperation's setter, as its callers use it.
     */
    public void setSwitchONUModeListener(SwitchWanModeListener listener) {
        this.listener = listener;
    }

    public interface SwitchWanModeListener {
        void complete();

        void fail();
    }
}
