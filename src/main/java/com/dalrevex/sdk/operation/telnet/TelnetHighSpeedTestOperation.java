/*
 * Powers up the high-speed board and opens a telnet connection to it, reporting progress to an
 * OnStartHighSpeedListener and an optional uiHandler. doShowInitInfo registers the handler,
 * switches GPIO lines and either asks for the switch mode or, when startFromOnu is set, starts a
 * background thread directly. A mode reply switches to mode 4 if needed, and a
 * NewGetSwitchModeTypeReply starts a thread that waits, flips the UART lines and connects. Each
 * connect attempt arms a 1.5 s runnable that posts message 1111 to retry, up to 7 times, unless a
 * ConnectTelnetSuccessSendMsg cancels it. isRun gates the background waits; doQuit and close clear
 * it, and close also unregisters the handler.
 */
package com.dalrevex.sdk.operation.telnet;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalrevex.sdk.constant.GpioConst;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.GetIpReply;
import com.dalrevex.sdk.service.replys.SendingDiscoverReply;
import com.dalrevex.sdk.service.replys.SetHighSpeedDhcpReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.ext.IsHighSpeedCardOpenReply;
import com.dalrevex.sdk.service.replys.news.NewGetSwitchModeTypeReply;
import com.dalrevex.sdk.service.serviceread.ConnectTelnetReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectTelnetSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.TelnetConnectTimeOutSendMsg;
import com.dalrevex.sdk.service.signal.cmd.CloseGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.GetSwitchModeTypeSignal;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.dalrevex.sdk.service.signal.cmd.StopHttpSpeed;
import com.dalrevex.sdk.service.signal.ext.HSpeedTest;
import com.dalrevex.sdk.service.signal.ext.TestOffHspeed;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class TelnetHighSpeedTestOperation extends BaseOperation {
    private DoSwitchModeOperation doSwitchModeOperation;
    /**
     * Holds the last mode from a GetSwitchModeTypeReply.
     */
    private int currentMode;
    private int num;
    /**
     * Starts true and is cleared when the board reports open, or by doQuit and close. Background
     * threads check it only after their first 9.5 s sleep, so a quit during the second sleep does
     * not stop connectTelnet.
     */
    private boolean isRun = true;
    private boolean startFromOnu;
    /**
     * Counts SendingDiscoverReply messages and is never reset here; the fourth reply and every one
     * after it shows the network toast.
     */
    private int index = 0;
    private OnStartHighSpeedListener onStartHighSpeedListener;
    /**
     * Created once per operation. Thread.start may only be called once, so a second doShowInitInfo
     * with startFromOnu set throws IllegalThreadStateException.
     */
    private StartHighSpeedBoardThread startHighSpeedBoardThread = new StartHighSpeedBoardThread();

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof IsHighSpeedCardOpenReply){// 1.判断开关机是否成功
                // An open board clears isRun, so any thread still sleeping returns instead of
                // reconnecting, and later mode replies skip switching.
                if(((IsHighSpeedCardOpenReply)msg.obj).isOpen()){// 2.判断开机是否成功
                    isRun = false;
                    num = 0;
                    if(uiHandler != null){
                        uiHandler.obtainMessage(201).sendToTarget();
                    }
                    LogcatUtil.d("高速版开启成功，开始设置高速测试dhcp，如果设置成功,下面设置高速dhcp");
                    if(uiHandler != null){
                        uiHandler.sendEmptyMessage(24);
                    }
                    if(onStartHighSpeedListener != null){
                        onStartHighSpeedListener.onStartSuccess();
                    }
                }
            }else if(msg.obj instanceof GetIpReply){
                // IP replies need no handling here
            }else if(msg.obj instanceof SetHighSpeedDhcpReply){
                LogcatUtil.d("高速版设置成功");
            }else if(msg.obj instanceof GetSwitchModeTypeReply){
                GetSwitchModeTypeReply getSwitchModeTypeReply = (GetSwitchModeTypeReply)msg.obj;
                currentMode = getSwitchModeTypeReply.getModeType();
                // currentMode is stored even when the operation has stopped; only the switch is
                // skipped.
                if(!isRun){
                    return ;
                }
                // Any mode other than 4 starts a DoSwitchModeOperation toward 4 and passes it
                // uiHandler, which may be null.
                if(4 != currentMode){
                    doSwitchModeOperation = new DoSwitchModeOperation();
                    doSwitchModeOperation.doSwitchModeType(currentMode,4,uiHandler);
                }
            } else if (msg.obj instanceof NewGetSwitchModeTypeReply) {
                // A new thread per reply keeps the 9.5 s and 6.5 s sleeps off the handler thread;
                // it writes CONNECT_TELNET_NUM from that background thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(9500);
                        if(!isRun){
                            return ;
                        }
                        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART0));
                        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART1));
                        SystemClock.sleep(6500);
                        CONNECT_TELNET_NUM = 0;
                        connectTelnet();
                    }
                }).start();
            }else if(msg.obj instanceof ConnectTelnetSuccessSendMsg){
                isConnect = true;
                LogcatUtil.i("Telnet连接成功");
                // A connect cancels the pending retry runnable. The braceless if below covers only
                // the postDelayed, so onStartSuccess follows 1.5 s later.
                handler.removeCallbacks(runnable);
                if(onStartHighSpeedListener != null)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(onStartHighSpeedListener != null)
                                onStartHighSpeedListener.onStartSuccess();
                        }
                    },1500);
                CONNECT_TELNET_NUM = 0;
            }else if(msg.obj instanceof TelnetConnectTimeOutSendMsg){
                // timeouts are retried through the 1111 message
            }
            // This check is a separate if, and the what-code checks below run on every message
            // regardless of obj, so a single message can hit both.
            if (msg.obj instanceof SendingDiscoverReply){
                index++ ;
                if(index > 3)
                    ToastUtil.getInstance().toastShowS("请检查网络是否通畅！");
            }
            if(msg.what == 27){
                if(onStartHighSpeedListener != null){
                    onStartHighSpeedListener.onStarting();
                }
            }else if(msg.what == 25){
                if(onStartHighSpeedListener != null){
                    onStartHighSpeedListener.onStartFail();
                }
            }else if(msg.what == 23){
                if(onStartHighSpeedListener != null){
                    onStartHighSpeedListener.onStart();
                }
            }else if(msg.what == 1111){
                handler.removeCallbacks(runnable);
                // The count is checked before it is incremented. The thread's initial attempt is
                // followed by retries at counts 0 through 6, which makes 8 attempts in all; the
                // eighth timeout, at count 7, resets the count and reports onStartFail.
                if(CONNECT_TELNET_NUM == 7){
                    CONNECT_TELNET_NUM = 0;
                    if(onStartHighSpeedListener != null){
                        onStartHighSpeedListener.onStartFail();
                    }
                    return ;
                }
                connectTelnet();
                CONNECT_TELNET_NUM++;
            }
        }
    };

    private boolean isConnect = false;

    /**
     * Acts as a 1.5 s timeout for each connect attempt; if it is not removed, the 1111 message
     * schedules the next try.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1111);
        }
    };

    private int CONNECT_TELNET_NUM = 0;
    private Handler uiHandler;
    private class StartHighSpeedBoardThread extends Thread{
        @Override
        public void run() {
            super.run();
            SystemClock.sleep(9500);
            if(!isRun){
                return ;
            }
            ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART0));
            ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART1));
            SystemClock.sleep(6500);
            CONNECT_TELNET_NUM = 0;
            connectTelnet();
        }
    }

    /**
     * The runnable is reposted on every call; removeCallbacks in the 1111 branch runs first, so
     * only one timeout is pending at a time.
     */
    private void connectTelnet() {
        ServiceEngine.getServiceEngine().newSendDataToService(new ConnectTelnetReadMsg());
        handler.postDelayed(runnable,1500);
    }

    /**
     * Must be set before doShowInitInfo, which reads it once to choose between the mode request
     * and the direct thread.
     */
    public void setStartFromOnu(boolean startFromOnu) {
        this.startFromOnu = startFromOnu;
    }

    /**
     * uiHandler may be null; every use of it is guarded.
     */
    public TelnetHighSpeedTestOperation(Handler uiHandler) {
        super();
        this.uiHandler = uiHandler;
    }

    public void setRequest(String peerName, String ip, String subnetMask, String route) {
    }

    /**
     * The handler is added to ServiceEngine here, not in the constructor, so replies sent earlier
     * are not seen. Messages 23 and 27 go to this handler through its queue, and their onStart and
     * onStarting callbacks run after this method returns, in that order.
     */
    public void doShowInitInfo(){
        handler.sendEmptyMessage(23);
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART1).setTimeDelay(500));
        ServiceEngine.getServiceEngine().newSendDataToService(new HSpeedTest());
        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED));
        if(uiHandler != null){
            uiHandler.sendEmptyMessage(27);
        }
        handler.sendEmptyMessage(27);
        if(!startFromOnu){//不是从onu过来的就发获取模式信号
            ServiceEngine.getServiceEngine().newSendDataToService(new GetSwitchModeTypeSignal());
        }else {
            startHighSpeedBoardThread.start();
        }

        if(!isRun){
            return ;
        }
    }

    /**
     * Unregisters without clearing queued messages or the retry runnable, unlike close().
     */
    public void removeHandler(){
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Only queues power-down signals and clears isRun; the handler stays registered and any
     * pending retry can still fire until close() runs.
     */
    public void doQuit() {
        isRun = false;
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
        ServiceEngine.getServiceEngine().newSendDataToService(new OpenGpioSignal(GpioConst.HIGH_SPEED_UART1).setTimeDelay(500));
        ServiceEngine.getServiceEngine().newSendDataToService(new TestOffHspeed());
        ServiceEngine.getServiceEngine().newSendDataToService(new StopHttpSpeed());
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED));
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART0));
        ServiceEngine.getServiceEngine().newSendDataToService(new CloseGpioSignal(GpioConst.HIGH_SPEED_UART1).setTimeDelay(200));
        if(uiHandler != null){
            uiHandler.obtainMessage(22).sendToTarget();
        }
    }

    @Override
    public void close() {
        // With isRun false, sleeping threads stop at their first check, and
        // removeCallbacksAndMessages drops any pending retry and delayed onStartSuccess.
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if(doSwitchModeOperation != null){
            doSwitchModeOperation.close();
            doSwitchModeOperation = null;
        }
    }

    public void addOnStartHighSpeedListener(OnStartHighSpeedListener onStartHighSpeedListener){
        this.onStartHighSpeedListener = onStartHighSpeedListener;
    }

    /**
     * onStartSuccess may fire twice per run: once on a board-open reply and once after a telnet
     * connect.
     */
    public interface OnStartHighSpeedListener{
        void onStartSuccess();
        void onStartFail();
        void onStart();//开始时调用
        void onStarting();
    }
}
