/*
 * Works as a small state machine on one handler. STATE_GET_MODE waits for the mode reply,
 * STATE_SWITCHING waits for the switch operation's end() or its SWITCH_FAIL message, and
 * STATE_GET_PON_TYPE waits for a successful PON reply; STATE_IDLE ignores late answers. Each
 * question is resent by retryRunnable, and the switch is bounded by switchTimeOut. Subclasses pass
 * another target mode and readPonType through the protected constructor.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPonTypeReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.signal.cmd.GetPonTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;

/**
 * Puts the device in ONU mode (Const.ONU_MODE) and reads its PON type into
 * OnuEverionment.ponType. start() asks for the current mode; any other mode is switched through
 * DoSwitchModeOperation, which restores the WAN entries saved for ONU mode. complete() follows
 * once the PON type has been asked for, fail() when the mode cannot be read or the switch fails.
 * SwitchWanModeOperation runs the same steps towards WAN mode, without the PON type.
 */
public class SwitchONUModeOperation extends BaseOperation {
    // what DoSwitchModeOperation posts to its uiHandler when the switch is refused
    private static final int SWITCH_FAIL = 10000;
    private static final long RETRY_DELAY = 2000;
    /**
     * Worked timing: the question goes out at start and is resent at 2, 4 and 6 seconds; at 8
     * seconds retryRunnable gives up.
     */
    private static final int MAX_RETRY = 3;
    // deletes, the switch itself and the restored adds all fit well within this
    private static final long SWITCH_TIME_OUT = 60 * 1000;

    /**
     * STATE_IDLE holds both before start and after complete() or fail(); replies and timers check
     * the state, so anything that arrives late is ignored.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_GET_MODE = 1;
    private static final int STATE_SWITCHING = 2;
    private static final int STATE_GET_PON_TYPE = 3;

    private final int targetMode;
    /**
     * When false, afterMode completes at once and ponType is left alone.
     */
    private final boolean readPonType;
    private int state = STATE_IDLE;
    /**
     * Counts resends of the current question; it is reset for each question, so the mode and the
     * PON type each get MAX_RETRY.
     */
    private int retryCount;
    private SwitchONUModeListener listener;
    /**
     * Set only while switching; closeSwitch closes and clears it.
     */
    private DoSwitchModeOperation doSwitchModeOperation;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetSwitchModeTypeReply) {
                if (state != STATE_GET_MODE) {
                    return;
                }
                // The answer stops the resends; a mode equal to the target skips the switch
                // entirely.
                handler.removeCallbacks(retryRunnable);
                int mode = ((GetSwitchModeTypeReply) msg.obj).getModeType();
                if (mode == targetMode) {
                    afterMode();
                } else {
                    switchMode(mode);
                }
            } else if (msg.obj instanceof GetPonTypeReply) {
                GetPonTypeReply reply = (GetPonTypeReply) msg.obj;
                // A refused answer (PON stack still starting) is left to the resends.
                if (!reply.isSuccess) {
                    return;
                }
                // Any successful PON reply updates ponType, even one arriving in another state,
                // but only STATE_GET_PON_TYPE completes on it.
                OnuEverionment.ponType = reply.getPonType();
                if (state == STATE_GET_PON_TYPE) {
                    handler.removeCallbacks(retryRunnable);
                    complete();
                }
            } else if (msg.what == SWITCH_FAIL && state == STATE_SWITCHING) {
                fail();
            }
        }
    };

    /**
     * Resends the pending question every RETRY_DELAY. With no mode after MAX_RETRY resends the
     * operation fails; with no PON type it completes anyway and ponType stays -1.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the resends are used up, only GET_MODE and GET_PON_TYPE act; in any other state
            // the chain simply stops.
            if (retryCount < MAX_RETRY) {
                retryCount++;
                sendQuestion();
                handler.postDelayed(retryRunnable, RETRY_DELAY);
            } else if (state == STATE_GET_MODE) {
                fail();
            } else if (state == STATE_GET_PON_TYPE) {
                complete();
            }
        }
    };

    private Runnable switchTimeOut = new Runnable() {
        @Override
        public void run() {
            // A switch that neither ends nor fails within SWITCH_TIME_OUT counts as failed, and
            // fail() closes it.
            if (state == STATE_SWITCHING) {
                fail();
            }
        }
    };

    public SwitchONUModeOperation() {
        this(Const.ONU_MODE, true);
    }

    /**
     * Registers the handler at once, so the operation receives replies until close().
     */
    protected SwitchONUModeOperation(int targetMode, boolean readPonType) {
        this.targetMode = targetMode;
        this.readPonType = readPonType;
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start() {
        // Clears the timers and messages of an earlier run, so calling start again begins with no
        // stale resend or timeout.
        handler.removeCallbacksAndMessages(null);
        if (readPonType) {
            // Reset so that a caller reading ponType after a complete() that gave up on retries
            // sees -1 rather than an old value.
            OnuEverionment.ponType = -1;
        }
        state = STATE_GET_MODE;
        retryCount = 0;
        sendQuestion();
        handler.postDelayed(retryRunnable, RETRY_DELAY);
    }

    private void sendQuestion() {
        if (state == STATE_GET_MODE) {
            ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
        } else if (state == STATE_GET_PON_TYPE) {
            ServiceEngine.getServiceEngine().sendDataToService(new GetPonTypeSignal());
        }
    }

    private void switchMode(int currentMode) {
        // Set before the switch starts so that its end() and SWITCH_FAIL are accepted.
        state = STATE_SWITCHING;
        doSwitchModeOperation = new DoSwitchModeOperation(new OnResultListener() {
            @Override
            public void onResult(Object o) {
            }

            @Override
            public void end() {
                // An end() after a timeout or failure finds another state and is ignored.
                if (state != STATE_SWITCHING) {
                    return;
                }
                handler.removeCallbacks(switchTimeOut);
                // The switch operation is closed before the PON question goes out.
                closeSwitch();
                afterMode();
            }
        });
        handler.postDelayed(switchTimeOut, SWITCH_TIME_OUT);
        // This handler is the uiHandler, so a refused switch arrives here as SWITCH_FAIL.
        doSwitchModeOperation.doSwitchModeType(currentMode, targetMode, handler);
    }

    // In the target mode: ONU mode goes on to the PON type, WAN mode is done.
    private void afterMode() {
        if (readPonType) {
            getPonType();
        } else {
            complete();
        }
    }

    private void getPonType() {
        // retryCount starts over, so the PON type gets its own three resends after the mode step
        // has used some.
        state = STATE_GET_PON_TYPE;
        retryCount = 0;
        sendQuestion();
        handler.postDelayed(retryRunnable, RETRY_DELAY);
    }

    private void complete() {
        // complete() does not cancel timers itself; every caller has already removed retryRunnable
        // or is that runnable.
        state = STATE_IDLE;
        if (listener != null) {
            listener.complete();
        }
    }

    private void fail() {
        // Cancels both timers and the switch, so no later retry or timeout acts on the idle state.
        state = STATE_IDLE;
        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(switchTimeOut);
        closeSwitch();
        if (listener != null) {
            listener.fail();
        }
    }

    // The switch operation answers any WAN reply it sees, so it is closed as soon as it is done.
    private void closeSwitch() {
        if (doSwitchModeOperation != null) {
            doSwitchModeOperation.close();
            doSwitchModeOperation = null;
        }
    }

    @Override
    public void close() {
        super.close();
        // Set to idle first, so a callback from the switch being closed is ignored.
        state = STATE_IDLE;
        closeSwitch();
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setSwitchONUModeListener(SwitchONUModeListener listener) {
        this.listener = listener;
    }

    public interface SwitchONUModeListener {
        void complete();

        void fail();
    }
}
