/*
 * Brings up the high-speed test board through ServiceEngine and reports progress to a listener and
 * to uiHandler. doShowInitInfo registers the private handler and queues GPIO and test signals. It
 * then either asks for the switch mode or starts StartHighSpeedBoardThread directly. The thread
 * waits, switches the serial GPIOs and polls whether the card is open until the handler sees an
 * open reply or 20 polls pass. isRun and num are shared by that thread and the handler, and doQuit
 * or close clear isRun to stop the polling.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalrevex.sdk.constant.GpioConst;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.GetIpReply;
import com.dalrevex.sdk.service.replys.SendingDiscoverReply;
import com.dalrevex.sdk.service.replys.SetHighSpeedDhcpReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.ext.IsHighSpeedCardOpenReply;
import com.dalrevex.sdk.service.replys.news.NewGetSwitchModeTypeReply;
import com.dalrevex.sdk.service.signal.cmd.CloseGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.StopHttpSpeed;
import com.dalrevex.sdk.service.signal.ext.HSpeedTest;
import com.dalrevex.sdk.service.signal.ext.HighSpeedTestSignal;
import com.dalrevex.sdk.service.signal.ext.TestOffHspeed;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class HighSpeedTestOperation extends BaseOperation {

    /**
     * Starts true and is cleared by an open-card reply, by exhausting the polls, by doQuit or by
     * close; nothing here sets it back to true, so a thread started after it is cleared returns at
     * its first check.
     */
    private boolean isRun = true;
    /**
     * Counts SendingDiscoverReply messages over the life of the object; from the fourth one on,
     * each reply shows the network toast.
     */
    private int index = 0;
    /**
     * Started through startBoardThreadOnce.
     */
    private StartHighSpeedBoardThread startHighSpeedBoardThread = new StartHighSpeedBoardThread();
    /**
     * Poll counter for the board thread, compared with 20 before each send; it is reset to 0 when
     * the card reports open.
     */
    private int num;
    private int currentMode;
    /**
     * Created only when the reported mode is not 4, and closed and dropped in close().
     */
    private DoSwitchModeOperation doSwitchModeOperation;

    /**
     * Receives ServiceEngine replies as msg.obj and this class's own what codes (23, 25, 27). The
     * reply checks and the what checks are separate chains, so one message can match in both.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof IsHighSpeedCardOpenReply) {
                if (((IsHighSpeedCardOpenReply) msg.obj).isOpen()) {
                    // Stops the board thread's polling loop at its next isRun check.
                    isRun = false;
                    num = 0;
                    if (uiHandler != null) {
                        uiHandler.obtainMessage(201).sendToTarget();
                    }

                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(24);
                    }

                    // isEnd lets onStartSuccess fire once per doShowInitInfo even if several open
                    // replies arrive while polls are still in flight.
                    if (onStartHighSpeedListener != null && !isEnd) {
                        LogcatUtil.d("高速版开启成功，开始设置高速测试dhcp，如果设置成功,下面设置dhcp");
                        isEnd = true;
                        onStartHighSpeedListener.onStartSuccess();
                    }
                }
            } else if (msg.obj instanceof GetIpReply) {
            } else if (msg.obj instanceof SetHighSpeedDhcpReply) {
                LogcatUtil.d("高速版设置成功");
            } else if (msg.obj instanceof GetSwitchModeTypeReply) {
                LogcatUtil.d("....");
                GetSwitchModeTypeReply reply = (GetSwitchModeTypeReply) msg.obj;
                currentMode = reply.getModeType();
                // 4 = 高速模式
                if (4 != currentMode) {
                    // Hands the switch from the current mode to 4 to DoSwitchModeOperation, which
                    // reports to uiHandler; this branch does not start the board thread.
                    doSwitchModeOperation = new DoSwitchModeOperation();
                    doSwitchModeOperation.doSwitchModeType(currentMode, 4, uiHandler);
                }
            } else if (msg.obj instanceof NewGetSwitchModeTypeReply) {
                LogcatUtil.d("....");
                // When startFromOnu is false, this reply is the path that starts the board thread;
                // startBoardThreadOnce ignores repeats.
                startBoardThreadOnce();
            }

            // Kept outside the reply chain so it is checked for every message.
            if (msg.obj instanceof SendingDiscoverReply) {
                index++;
                if (index > 3) {
                    ToastUtil.getInstance().toastShowS("请检查网络是否通畅！");
                }
            }
            // UI
            if (msg.what == 27) {
                if (HighSpeedTestOperation.this.onStartHighSpeedListener != null) {
                    HighSpeedTestOperation.this.onStartHighSpeedListener.onStarting();
                }
            } else if (msg.what == 25) {
                if (HighSpeedTestOperation.this.onStartHighSpeedListener != null) {
                    HighSpeedTestOperation.this.onStartHighSpeedListener.onStartFail();
                }
            } else if (msg.what == 23) {
                if (HighSpeedTestOperation.this.onStartHighSpeedListener != null) {
                    HighSpeedTestOperation.this.onStartHighSpeedListener.onStart();
                }
            }
        }
    };

    /**
     * Single listener, replaced by each addOnStartHighSpeedListener call; every use checks it for
     * null.
     */
    private OnStartHighSpeedListener onStartHighSpeedListener;

    private boolean startFromOnu;
    private boolean isEnd = false;
    private Handler uiHandler;

    public HighSpeedTestOperation(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void setStartFromOnu(boolean startFromOnu) {
        this.startFromOnu = startFromOnu;
    }

    /**
     * Order matters: the handler is registered before any signal is queued so replies are not
     * missed, then UART0 is closed, UART1 opened after 500 ms, the test started and the high-speed
     * GPIO opened after 100 ms.
     */
    public void doShowInitInfo() {
        isEnd = false;
        // Posted to the private handler so onStart runs later on the handler's thread, not inside
        // this call.
        handler.sendEmptyMessage(23);
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART1).setTimeDelay(500));
        ServiceEngine.getServiceEngine().newSendDataToService(new HSpeedTest());
        // 开高速
        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED).setTimeDelay(100));

        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(27);
        }

        // Goes through the private handler's what == 27 branch, which calls onStarting on the
        // listener.
        handler.sendEmptyMessage(27);

        // With startFromOnu false, the board thread waits for a NewGetSwitchModeTypeReply before
        // it starts.
        if (startFromOnu == false) {
            LogcatUtil.d("切换模式");
            ServiceEngine.getServiceEngine().newSendDataToService(new GetSwitchModeTypeSignal());
        } else {
            startBoardThreadOnce();
        }

        if (isRun) {
        }
    }

    /**
     * A Thread can be started only once, so a second call (a repeated reply or doShowInitInfo)
     * leaves the running or ended thread as it is.
     */
    private void startBoardThreadOnce() {
        if (startHighSpeedBoardThread.getState() == Thread.State.NEW) {
            startHighSpeedBoardThread.start();
        }
    }

    public void switchMode() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetSwitchModeTypeSignal());
    }

    public void removeHandler() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Clears isRun first so a running board thread stops polling. It then closes the serial lines
     * and sends the test-off and stop-speed signals with their delays, closes the high-speed GPIO
     * after 400 ms and posts 22 to uiHandler. The handler stays registered.
     */
    public void doQuit() {
        isRun = false;
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART1).setTimeDelay(200));
        ServiceEngine.getServiceEngine().newSendDataToService(new TestOffHspeed());
        ServiceEngine.getServiceEngine().newSendDataToService(new StopHttpSpeed().setTimeDelay(200));
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART1));
        // 关闭高速
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED).setTimeDelay(400));

        if (uiHandler != null) {
            uiHandler.obtainMessage(22).sendToTarget();
        }
    }

    @Override
    public void close() {
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if (doSwitchModeOperation != null) {
            doSwitchModeOperation.close();
            doSwitchModeOperation = null;
        }
    }

    public void addOnStartHighSpeedListener(OnStartHighSpeedListener onStartHighSpeedListener) {
        this.onStartHighSpeedListener = onStartHighSpeedListener;
    }

    public void setRequest(String startDate, String endDate, String scheduletype, String onusortname) {

    }

    /**
     * Calls map to handler codes: onStart for 23, onStarting for 27, onStartFail for 25.
     * onStartSuccess fires from the open-card reply.
     */
    public interface OnStartHighSpeedListener {
        public void onStart();

        public void onStarting();

        public void onStartFail();

        public void onStartSuccess();
    }

    private class StartHighSpeedBoardThread extends Thread {

        @Override
        public void run() {
            super.run();

            // 9500 ms pass before the serial lines are switched, then another 6500 ms before the
            // first poll.
            SystemClock.sleep(9500);

            if (isRun == false)
                return;
            // 打开串口0
            ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART0).setTimeDelay(300));
            // 关闭串口1
            ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART1));

            // 询问是否开启高速板
            SystemClock.sleep(6500);
            // Worst case: 20 polls at 3000 ms each, so failure is reported about 76 s after start
            // (9.5 + 6.5 + 60). Polls 0 through 19 are sent, and the check at num == 20 posts 25
            // to uiHandler and to the private handler.
            while (isRun) {
                if (num == 20) {
                    isRun = false;
                    if (HighSpeedTestOperation.this.uiHandler != null) {
                        HighSpeedTestOperation.this.uiHandler.obtainMessage(25).sendToTarget();
                    }
                    handler.sendEmptyMessage(25);
                    return;
                } else {
                    ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.isHighSpeedCardOpen());
                    SystemClock.sleep(3000);
                    num++;
                }
            }
        }
    }
}
