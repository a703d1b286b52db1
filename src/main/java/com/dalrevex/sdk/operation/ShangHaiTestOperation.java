/*
 * Runs a speed test over a shared service connection in stages: open a socket, start a high-speed
 * board over telnet, request an IP address, then pass control to a speed-test operation. The
 * single instance registers its Handler with ServiceEngine, so replies such as TelnetGetIpReply
 * are delivered there. commandIndex chooses the single-test path (0, set by
 * connect(ShangHaiInfoDTO)) or the multi path (2, set by startMutli). Each stage reports to
 * whichever of the two optional listeners is set. close() unregisters the handler and clears the
 * singleton, so getInstance must be called again afterwards.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.telnet.ShanghaiHighSpeedTestOperation;
import com.dalrevex.sdk.operation.telnet.TelnetHighSpeedTestOperation;
import com.dalrevex.sdk.pojo.ShangHaiInfoDTO;
import com.dalrevex.sdk.pojo.ShangHaiTestDTO;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.telnet.TelnetGetIpReply;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.dalrevex.sdk.service.signal.telnet.TerminationSignal;
import com.dalrevex.sdk.util.LogcatUtil;

public class ShangHaiTestOperation extends BaseOperation {
    /**
     * Created lazily by getInstance and set back to null by close().
     */
    private static ShangHaiTestOperation operation;
    private TelnetHighSpeedTestOperation highSpeedTestOperation;
    private ShangHaiMutliListener shangHaiMutliListener;

    private ShangHaiInfoDTO shangHaiInfoDTO;
    private ShangHaiTestListener shangHaiTestListener;
    private ShanghaiHighSpeedTestOperation shanghaiHighSpeedTestOperation;

    /**
     * 0 sends the IP reply into the single test using shangHaiInfoDTO; any other value (startMutli
     * uses 2) builds a DTO from the stored credential fields instead.
     */
    private int commandIndex = 0;
    /**
     * Receives whatever ServiceEngine posts to it, because the constructor registers it; it is
     * built without a Looper argument, so it runs on the creating thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isTimeOut = msg.obj instanceof DisConnectSocketReadMsg;
            if (msg.obj instanceof TelnetGetIpReply) {
                TelnetGetIpReply telnetGetIpReply = (TelnetGetIpReply) msg.obj;
                LogcatUtil.d("IP地址获取成功，开始测速");
                // Cancels the pending runnable and the 20-second timeout, so no IP failure is
                // reported after an IP has arrived.
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(timeoutRunable);
                String ip = "";
                if (telnetGetIpReply.msg.contains("Lease of ") && telnetGetIpReply.msg.contains("obtained")) {
                    String[] array = telnetGetIpReply.msg.split("Lease of ");
                    array = array[1].split("obtained");
                    ip = array[0];
                }
                if (shangHaiTestListener != null) {
                    shangHaiTestListener.startSuccess(ip);
                }
                if (shangHaiMutliListener != null) {
                    shangHaiMutliListener.startSuccess(ip);
                }
                // Closes the speed-test operation left by an earlier reply, so only one receives
                // callbacks.
                if(shanghaiHighSpeedTestOperation != null){
                    shanghaiHighSpeedTestOperation.close();
                    shanghaiHighSpeedTestOperation = null;
                }
                shanghaiHighSpeedTestOperation = new ShanghaiHighSpeedTestOperation();
                if(commandIndex == 0){
                    // On the single path, results reach shangHaiTestListener through the
                    // shangHaiSpeedTestListener adapter.
                    shanghaiHighSpeedTestOperation.setShangHaiSpeedTestListener(shangHaiSpeedTestListener);
                    shanghaiHighSpeedTestOperation.start(shangHaiInfoDTO);
                }else {
                    // On the multi path, result and fail go to shangHaiMutliListener, and start()
                    // is ignored.
                    shanghaiHighSpeedTestOperation.setShangHaiMutliListener(new ShanghaiHighSpeedTestOperation.ShangHaiMutliListener() {
                        @Override
                        public void success(String result) {
                            if(shangHaiMutliListener != null){
                                shangHaiMutliListener.result(result);
                            }
                        }

                        @Override
                        public void start() {

                        }

                        @Override
                        public void fail(String msg) {
                            if(shangHaiMutliListener != null){
                                shangHaiMutliListener.fail(msg);
                            }
                        }
                    });
                    // type and workNum are copied only when non-null; the three-argument
                    // startMutli does not reset them, so values from an earlier five-argument call
                    // carry over.
                    ShangHaiInfoDTO dto = new ShangHaiInfoDTO();
                    dto.name = username;
                    dto.password = password;
                    dto.userid = userid;
                    if(type != null){
                        dto.type = type;
                    }
                    if(workNum != null){
                        dto.worksheetnum = workNum;
                    }
                    shanghaiHighSpeedTestOperation.startUpMutliEngine(dto);
                }
            }
        }
    };
    /**
     * Posted with zero delay once the board starts; its only job is to arm the 20-second IP
     * timeout after GetIpSignal has been sent.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(timeoutRunable, 20 * 1000);
            LogcatUtil.d("高速版启动成功,获IP地址");
        }
    };
    /**
     * Fires if no TelnetGetIpReply arrives within 20000 ms; shangHaiTestListener hears of it only
     * through shangHaiSpeedTestListener.startSpeedFail, not through startFail.
     */
    Runnable timeoutRunable = new Runnable() {
        @Override
        public void run() {
            if(shangHaiSpeedTestListener != null){
                shangHaiSpeedTestListener.fail("获取不到IP地址,请检查网线是否插好");
            }
            if(shangHaiMutliListener != null){
                shangHaiMutliListener.fail("获取不到IP地址,请检查网线是否插好");
            }
        }
    };

    /**
     * Receives board-startup events from the TelnetHighSpeedTestOperation created in connect() and
     * fans them out to both listeners.
     */
    private TelnetHighSpeedTestOperation.OnStartHighSpeedListener onStartHighSpeedListener = new TelnetHighSpeedTestOperation.OnStartHighSpeedListener() {
        @Override
        public void onStartSuccess() {
            // Asks for the IP; the answer comes back as a TelnetGetIpReply on handler.
            ServiceEngine.getServiceEngine().newSendDataToService(new GetIpSignal());
            if(shangHaiMutliListener != null){
                shangHaiMutliListener.startHighSpeedBoardSuccess();
            }
            // Dropping a queued copy first means a repeated success leaves only one runnable
            // waiting.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }

        @Override
        public void onStarting() {
            if (shangHaiTestListener != null) {
                shangHaiTestListener.starting();
            }
            if(shangHaiMutliListener != null){
                shangHaiMutliListener.starting();
            }
        }

        @Override
        public void onStartFail() {
            if (shangHaiTestListener != null) {
                shangHaiTestListener.startFail();
            }
            if(shangHaiMutliListener != null){
                shangHaiMutliListener.startFail();
            }
            // The failed board operation is released; the next connect() creates a fresh one.
            if (highSpeedTestOperation != null) {
                highSpeedTestOperation.close();
                highSpeedTestOperation = null;
            }
        }

        @Override
        public void onStart() {
            if (shangHaiTestListener != null) {
                shangHaiTestListener.startHighSpeedBoard();
            }
            if(shangHaiMutliListener != null){
                shangHaiMutliListener.startHighSpeedBoard();
            }
        }
    };

    /**
     * Adapter from speed-test events to shangHaiTestListener; it is used on the single path, by
     * newStartSpeed and by timeoutRunable.
     */
    private ShanghaiHighSpeedTestOperation.ShangHaiSpeedTestListener shangHaiSpeedTestListener = new ShanghaiHighSpeedTestOperation.ShangHaiSpeedTestListener() {
        @Override
        public void fail(String msg) {
            if(shangHaiTestListener != null){
                shangHaiTestListener.startSpeedFail(msg);
            }
        }

        @Override
        public void startSpeed() {
            if(shangHaiTestListener != null){
                shangHaiTestListener.startSpeed();
            }
        }

        @Override
        public void complete(String result, ShangHaiTestDTO shangHaiTestDTO) {
            if(shanghaiHighSpeedTestOperation != null){
                // The operation is told to complete before the result is passed on.
                shanghaiHighSpeedTestOperation.complete();
            }
            if(shangHaiTestListener != null){
                shangHaiTestListener.speedComple(result,shangHaiTestDTO);
            }
        }
    };
    private boolean startFromOnu = false;

    /**
     * Private so that instances come only through getInstance; the handler registration here is
     * undone only by close().
     */
    private ShangHaiTestOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Not synchronized; after close() the next call builds a new instance that registers a new
     * handler.
     */
    public static ShangHaiTestOperation getInstance() {
        if (operation == null) {
            operation = new ShangHaiTestOperation();
        }
        return operation;
    }

    private void connect() {
        new ConnectSocketOperation(new ConnectSocketOperation.ConnectSocketListener() {
            @Override
            public void connectSuccess() {
                if (shangHaiTestListener != null) {
                    shangHaiTestListener.connectSocketSuccess();
                }
                if(shangHaiMutliListener != null){
                    shangHaiMutliListener.connectSocketSuccess();
                }
                // Replaces any earlier board operation, so only one holds
                // onStartHighSpeedListener.
                if (ShangHaiTestOperation.this.highSpeedTestOperation != null) {
                    ShangHaiTestOperation.this.highSpeedTestOperation.close();
                    ShangHaiTestOperation.this.highSpeedTestOperation = null;
                }
                ShangHaiTestOperation.this.highSpeedTestOperation = new TelnetHighSpeedTestOperation(null);
                ShangHaiTestOperation.this.highSpeedTestOperation.addOnStartHighSpeedListener(onStartHighSpeedListener);
                // startFromOnu is read here, when the socket connects, so setStartFromOnu must be
                // called before connect.
                ShangHaiTestOperation.this.highSpeedTestOperation.setStartFromOnu(startFromOnu);
                ShangHaiTestOperation.this.highSpeedTestOperation.doShowInitInfo();
            }

            @Override
            public void connectFail() {
                if (shangHaiTestListener != null) {
                    shangHaiTestListener.startFail();
                }
                if(shangHaiMutliListener != null){
                    shangHaiMutliListener.startFail();
                }
            }
        }).start();
        // Listeners are told the connection is in progress after the socket operation has been
        // started.
        if (shangHaiTestListener != null) {
            shangHaiTestListener.connectSocket();
        }
        if(shangHaiMutliListener != null){
            shangHaiMutliListener.connectSocket();
        }
    }

    /**
     * Selects the single path; the DTO is kept for the IP handler and for newStartSpeed.
     */
    public void connect(ShangHaiInfoDTO shangHaiInfoDTO) {
        commandIndex = 0;
        this.shangHaiInfoDTO = shangHaiInfoDTO;
        connect();
    }
    String username;
    String userid;
    String password;
    String type;
    String workNum;
    /**
     * Selects the multi path; type and workNum keep whatever values they already hold.
     */
    public void startMutli(String username,String userid,String password){
        commandIndex = 2;
        this.username = username;
        this.userid = userid;
        this.password = password;
        connect();
    }

    public void startMutli(String username,String userid,String password,String type,String workNum){
        commandIndex = 2;
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.type = type;
        this.workNum = workNum;
        connect();
    }
    /**
     * Reuses the operation left by the IP reply if there is one; otherwise creates one wired to
     * the single-path adapter. shangHaiInfoDTO is null until connect(ShangHaiInfoDTO) has run.
     */
    public void newStartSpeed() {
        if(shanghaiHighSpeedTestOperation == null){
            shanghaiHighSpeedTestOperation = new ShanghaiHighSpeedTestOperation();
            shanghaiHighSpeedTestOperation.setShangHaiSpeedTestListener(shangHaiSpeedTestListener);
        }
        shanghaiHighSpeedTestOperation.newStart(shangHaiInfoDTO);
    }
    /**
     * The TerminationSignal is sent whether or not a speed operation exists.
     */
    public void interrupt(){
        if(shanghaiHighSpeedTestOperation != null){
            shanghaiHighSpeedTestOperation.interrupt();
        }
        ServiceEngine.getServiceEngine().newSendDataToService(new TerminationSignal());
    }
    /**
     * Detaches listeners and clears queued runnables and messages, including a pending timeout.
     * Unlike close(), it leaves the handler registered and the operations open.
     */
    public void closeCallBack(){
        handler.removeCallbacksAndMessages(null);
        shangHaiTestListener = null;
        shangHaiMutliListener = null;
    }
    @Override
    public void close() {
        super.close();
        // Clearing the singleton first means getInstance will not return this instance while it is
        // being torn down.
        operation = null;
        // Pending timeouts are removed before unregistering, so no fail callback fires after
        // close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        if (highSpeedTestOperation != null) {
            // The board is sent doQuit before its operation is closed.
            highSpeedTestOperation.doQuit();
            highSpeedTestOperation.close();
            highSpeedTestOperation = null;
        }
        if (shanghaiHighSpeedTestOperation != null) {
            shanghaiHighSpeedTestOperation.close();
            shanghaiHighSpeedTestOperation = null;
        }
        shangHaiTestListener = null;
        shangHaiMutliListener = null;
    }

    public void setShangHaiTestListener(ShangHaiTestListener shangHaiTestListener) {
        this.shangHaiTestListener = shangHaiTestListener;
    }

    public void setStartFromOnu(boolean startFromOnu) {
        this.startFromOnu = startFromOnu;
    }

    public void setShangHaiMutliListener(ShangHaiMutliListener shangHaiMutliListener){
        this.shangHaiMutliListener = shangHaiMutliListener;
    }

    /**
     * Callbacks for the multi path; startHighSpeedBoardSuccess, result and fail are reported only
     * here.
     */
    public interface ShangHaiMutliListener{
        void connectSocket();//底层连接中

        void connectSocketSuccess();//底层连接成功

        void startHighSpeedBoard();//高速版启动中

        void startHighSpeedBoardSuccess();//高速版启动成功

        void starting();

        void startFail();

        void startSuccess(String ip);

        void result(String result);

        void fail(String msg);
    }
    /**
     * Callbacks for the single path; speed progress arrives through startSpeed, startSpeedFail and
     * speedComple.
     */
    public interface ShangHaiTestListener {
        void connectSocket();//底层连接中

        void connectSocketSuccess();//底层连接成功

        void startHighSpeedBoard();//高速版启动中

        void starting();

        void startFail();

        void startSuccess(String ip);

        void startSpeed();

        void startSpeedFail(String errMsg);

        void speedComple(String result, ShangHaiTestDTO shangHaiTestDTO);
    }
}
