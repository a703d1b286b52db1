/*
 * Runs an ADSL line test over the modem's telnet console. run() connects to the modem, answers the
 * login and password prompts, and collects console output until a bare prompt line shows that a
 * command has finished. Each finished output goes as a list of lines to onEqTestCmdResult, which
 * picks a handler by eqState; the handler parses the lines as soon as it is built, moves eqState
 * on and usually sends the next command itself. The order is esStart, then esSync polling "adsl
 * info --show" until Showtime, then esTest and esBits alternating, with results passed to
 * onLineData and onToneData. A watchdog thread resends a command after five seconds without one,
 * and failed logins restart the test until the third failure.
 */
package com.zz.testengine.module.adsltest;

import android.os.SystemClock;

import com.dalrevex.sdk.constant.Const;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 使用命令行telnet测速
 */

public class CmdTelnetEqTest extends BaseLineDataProvider implements Runnable {
    private final String TAG="COMCADSL";
    /**
     * Pause in ms after each Bits result before the next show command is sent; it runs on the
     * reading thread.
     */
    private long EQ_LOOP_SEP = 1950;
    /**
     * Delay in ms before each connect and after sending the user name.
     */
    private long WAIT_TIME = 1000;
    private boolean noPasswordForceExit = false;
    /**
     * Text log for one run: the connect time, then every raw SNR line and its parsed values;
     * start() clears it.
     */
    private List<String> lineList = new ArrayList<String>();

    enum ConsoleState {
        consNormal, consEscape, consHash, consOpenSquare, consCloseSquare,
        consGetTitle, consGetParams, consOpenParen, consCloseParen,
        consHaveParams, consDCS, consDCS1, consDCS2
    }

    /**
     * Login progress, set as prompts are answered; it becomes csNormal once the line reaches
     * Showtime.
     */
    enum ClientState {
        csNone, csUser, csPassword, csNormal
    }

    /**
     * Command order: esStart until the first prompt, esSync while waiting for Showtime, then
     * esTest and esBits alternate.
     */
    enum EquipState {
        esStart, esSync, esTest, esBits
    }

    private volatile boolean processResponse = false;

    // 属性
    private ConsoleState conState = ConsoleState.consNormal;
    private ClientState clientState = ClientState.csNone;
    private EquipState eqState = EquipState.esStart;
    private boolean loggedIn = false;
    private boolean seenQuestion = false;
    private LineData lineData = new LineData();
    /**
     * Tone number to bit count from the latest Bits output, refilled each round.
     */
    private HashMap<Integer, Integer> tonebits = new HashMap<Integer, Integer>();
    /**
     * Time in ms when polling for Showtime began, used for the 90 s limit.
     */
    private long syncStart;

    /**
     * Current telnet connection and its streams, replaced by run() on each connect.
     */
    private Socket tc = null;
    private InputStream tcis = null;
    private OutputStream tcos = null;

    private ArrayList<String> readBuff;

    /**
     * Commands end with "\n"; only the password is sent with "\r\n".
     */
    private static final String CRLF = "\n";
    private static final String DEVICE_USER = "admin";
    private static final String DEVICE_PASSWORD = "admin";
    private static final int RECOVERY_SECONDS = 5;

    // 构造函数
    public CmdTelnetEqTest(LineDataListener listener) {
        setListener(listener);
        readBuff = new ArrayList<String>();
        setInitStates();
    }

    // 函数
    private void setInitStates() {
        // Resets the protocol state so the next output is handled as if from a fresh connection;
        // the socket itself is left alone.
        conState = ConsoleState.consNormal;
        clientState = ClientState.csNone;
        eqState = EquipState.esStart;
        loggedIn = false;
    }

    @Override
    public void start() {
        // Returns at once, because the connect happens later in run() on a new thread. The
        // previous watchdog is told to stop, and a fresh one is created but not started until
        // Showtime.
        lineList.clear();
        AdslEnvironment.showHomeStatus("连接设备...");
        try {
            processResponse = false;

            new Thread(this).start();
            if (recoveryThread != null)
                recoveryThread.stopRunning();
            recoveryThread = new EqRecoveryThread();

        } catch (Exception e) {
            Log.e("----- connect error --->", e.getMessage(), e);
        }
    }

    private void sendTelnetCommand(String s) {
        try {
            // A write error is logged and not rethrown, so the caller goes on as if the command
            // had been sent.
            tcos.write((s + CRLF).getBytes());
            tcos.flush();

            if (recoveryThread != null)
                recoveryThread.touch();
        } catch (IOException e) {
            Log.e("--- Error send telnet command -->" ,e.getMessage(), e);
        }
    }

    private void sendTelnetPassword(String s) {
        try {
            tcos.write((s + "\r\n").getBytes());
            tcos.flush();
        } catch (IOException e) {
            AdslEnvironment.showHomeStatus("--- Error send telnet password -->"+e.getMessage());
            Log.e("--- Error send telnet password -->" ,e.getMessage(), e);
        }
    }

    private void eqTestLoop() {
        // Nothing is sent once the program has exited. esStart sends nothing, because the first
        // command already goes out right after the password.
        if (AdslEnvironment.programExited)
            return;

        // esSync and esTest send the same command; eqState decides how the reply is parsed, not
        // what is asked.
        switch (eqState) {
            case esStart:

                break;
            case esSync:
                sendTelnetCommand("adsl info --show");
                break;
            case esTest:
                AdslEnvironment.showMainStatus("开始测试...");
                sendTelnetCommand("adsl info --show");
                break;
            case esBits:
                sendTelnetCommand("adsl info --Bits");
                break;
        }
    }

    private void onEqTestCmdResult(ArrayList<String> out) {
        // Called once for each finished output with its filtered lines. esStart ignores them and
        // begins Showtime polling; the other states parse them with a handler that also moves the
        // state on.
        switch (eqState) {
            case esStart:
                eqState = EquipState.esSync;
                syncStart = System.currentTimeMillis();
                eqTestLoop();
                break;
            case esSync:
                new EqSyncHandler(out);
                break;
            case esTest:
                new EqTestHandler(out);
                break;
            case esBits:
                new EqBitsHandler(out);
                break;
        }
    }

    // 继承或实现方法
    @Override
    public void stop() {
        // Stops the watchdog, clears EqTesting so handlers stop chaining commands, and resets the
        // states.
        if(recoveryThread!=null){
            recoveryThread.stopRunning();
        }
        AdslEnvironment.EqTesting = false;
        setInitStates();
        try {
            // Closing the socket makes the blocked read in run() fail, which ends the read loop;
            // any error raised here is ignored.
            if(isTcConnected()){
                disconnectTc();
            }
        } catch (Throwable e) {
        }
    }

    private boolean isPrompt(String line) {
        // Matches ">" anywhere in the buffer, so run() adds its own bare-line check before it
        // accepts a prompt.
        return line.contains(">");
    }

    private boolean isLogin(String line) {
        return line.contains("Login:");
    }

    private boolean isPassword(String line) {
        return line.contains("Password:");
    }

    private boolean isLoginFail(String line) {
        return line.contains("Login incorrect") || line.contains("Login fail") || line.contains("登录失败");
    }

    private volatile boolean notConnectDevice = false;

    private void readError() {
        ByteArrayOutputStream bafPublicRes = new ByteArrayOutputStream();
        String strPublicRes;
        try {
            while (true) {
                SystemClock.sleep(100);
                strPublicRes = bafPublicRes.toString();
                if (strPublicRes.toLowerCase().contains("192.168.1.1") && strPublicRes.toLowerCase().contains("remote")) {
                    notConnectDevice = true;
                    break;
                }
                if (AdslEnvironment.programExited) {
                    break;
                }
            }
            if (notConnectDevice) {
                SystemClock.sleep(2000);
                SystemClock.sleep(2000);
                notConnectDevice = false;
                start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Runs on the thread started by start(): it waits WAIT_TIME, then connects with a 5000 ms
        // timeout.
        SystemClock.sleep(WAIT_TIME);
        // The modem's telnet; while it cannot be reached, the test starts again after 4 s.
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(Const.MODEMADDRESS, Const.MODEMPORT), 5000);
            tc = s;
            tcis = s.getInputStream();
            tcos = s.getOutputStream();
        } catch (IOException e) {
            Log.e("----- connect error --->", e.getMessage(), e);
            SystemClock.sleep(4000);
            if (!AdslEnvironment.programExited)
                start();
            return;
        }
        // The loop reads from this connection's stream held in a local, so a later run() that
        // reconnects and replaces tcis does not change what this loop reads.
        InputStream tmpTcis = tcis;
        lineList.add("开始测试时间" + System.currentTimeMillis());

        new Thread(new Runnable() {
            @Override
            public void run() {
                readError();
            }
        }).start();

        try {
            final byte[] pty_input_buf = new byte[2048];
            int len;
            int pos;
            ByteArrayOutputStream baf = new ByteArrayOutputStream();
            byte b;
            boolean firstEnter = true;

            String cmdEnd=">";
            do {
                if(notConnectDevice){
                    return;
                }
                // read() blocks until at least one byte arrives or the stream ends, so the exit
                // flag is checked only after each read returns.
                SystemClock.sleep(20);
                // 读取设备的telnet输出
                len = tmpTcis.read(pty_input_buf);

                // At end of stream the modem has hung up (as after a failed login): handled like a
                // read error, which ends the loop.
                if (len < 0)
                    throw new IOException("connection closed");
                if (len >= 0) {
                    for (pos = 0; pos < len; pos++) {
                        b = pty_input_buf[pos];
                        processResponse = true;
                        baf.write(b);
                    }

                    // All output not yet consumed is rebuilt as text in the platform charset and
                    // checked again; it keeps growing until one of the branches below resets it.
                    String strBuf = baf.toString();

                    // Login is checked before password and prompt because the buffer is matched as
                    // a whole. Resetting it after answering stops the same prompt from being
                    // answered again on the next read.
                    if (isLogin(strBuf)) {
                        baf.reset();
                        clientState = ClientState.csUser;
                        sendTelnetCommand(DEVICE_USER);
                        SystemClock.sleep(WAIT_TIME);
                    } else if (isPassword(strBuf)) {
                        baf.reset();
                        clientState = ClientState.csPassword;
                        // isSendPassward stays true until an accepted prompt clears it, so if the
                        // connection ends before that, the code after the loop counts a failed
                        // login.
                        AdslEnvironment.isSendPassward = true;
                        sendTelnetPassword(DEVICE_PASSWORD);
                        SystemClock.sleep(1000);
                        // The first command is sent right after the password without waiting for a
                        // prompt; its output ends at the prompt that the firstEnter branch
                        // accepts.
                        sendTelnetCommand("adsl info --show");
                    } else if (isPrompt(strBuf)) {
                        boolean showtime=false;
                        String[] tmpStr=strBuf.split(CRLF);
                        // After the first prompt, output counts as finished only when one line,
                        // trimmed, is exactly ">". For example "Status: Showtime\n>" is complete,
                        // while "a > b" alone keeps the buffer growing.
                        if(!firstEnter&&tmpStr!=null&&tmpStr.length>0){
                            for(String str:tmpStr){
                                if(str.trim().equals(cmdEnd)){
                                    showtime=true;
                                    break;
                                }
                            }
                        }
                        // The first ">" seen is accepted without the bare-line check; its lines
                        // reach onEqTestCmdResult in esStart, which ignores them.
                        if(firstEnter){
                            firstEnter=false;
                        }else{
                            // continue in a do-while goes to the exit-flag check and reads again,
                            // keeping the buffer as it is.
                            if(!showtime){
                                continue;
                            }
                        }
                        // An accepted prompt means the login worked, so the shared failure count
                        // and the password flag are cleared.
                        AdslEnvironment.loginErrorNum = 0;
                        AdslEnvironment.isSendPassward = false;
                        baf.reset();

                        ArrayList<String> list = new ArrayList<String>();
                        if(tmpStr!=null&&tmpStr.length>0){
                            for(String line:tmpStr){
                                // Drops blank lines, any line holding ">" and the echoes of the
                                // two commands. Kept lines may end in a carriage return from
                                // splitting on "\n"; the parsers trim what they read.
                                if(line==null||line.trim().equals("")||line.trim().equals("\r")||line.trim().equals("\n")||line.contains(">")||line.contains("adsl info --show")||line.contains("adsl info --Bits")){
                                    continue;
                                }
                                list.add(line);
                            }
                        }
                        // The handlers run on this reading thread and may sleep, so no output is
                        // read until they return.
                        onEqTestCmdResult(list);// 下一步执行命令
                    }
                }
            } while (!AdslEnvironment.programExited);
        } catch (IOException e) {
            // End of stream also lands here. The error is logged only while a test is running;
            // after stop() clears EqTesting and closes the socket, the failed read ends the loop
            // quietly.
            if (AdslEnvironment.EqTesting)
                Log.e("---Error->", "Exception while reading process output:"
                        + e.getMessage(), e);
        } catch (Exception e) {
            Log.e("---Error->", "Exception while reading process output:"
                    + e.getMessage(), e);
        }

        // [3] 关闭连接
        try {
            if (isTcConnected())
                disconnectTc();
        } catch (Exception e) {
            Log.e("---Error->", "Exception while closing telnet:"
                    + e.getMessage(), e);
        }

        // A connection that ended after the password was sent and before any prompt was accepted
        // counts as a failed login. With the counter at 0, the first and second failures restart
        // the test after 1 s, and the third stops it and shows the failure.
        if (AdslEnvironment.isSendPassward && !noPasswordForceExit) {
            AdslEnvironment.loginErrorNum++;
            if (AdslEnvironment.loginErrorNum < 3) {
                AdslEnvironment.isSendPassward = false;
                readBuff = new ArrayList<String>();
                setInitStates();
                if (recoveryThread != null
                        && recoveryThread.isAlive()) {
                    recoveryThread.stop();
                    recoveryThread.interrupt();
                }
                processResponse = true;
                SystemClock.sleep(1000);
                start();
            } else {// 3次以上登录不上设备，程序停止；
                processResponse = true;
                SystemClock.sleep(1000);
                AdslEnvironment.showHomeStatus("设备连接失败！程序停止");
                AdslEnvironment.mainActivity.failShow();
            }
        }
    }

    /**
     * Shared across the lines of one command: endLoop stops parseOutput early, and obj holds a
     * value each handler defines (1 for Showtime in EqSyncHandler, parse phase 0 or 1 in
     * EqBitsHandler).
     */
    class LineParseResult {
        public boolean endLoop = false;
        public Object obj = null;
    }

    /**
     * Base of the per-command parsers. Each instance is used once: it copies the output lines and
     * handles them inside its constructor, so creating one is what processes a result.
     */
    abstract class EqCmdHandler {
        protected LineParseResult lineResult;
        protected ArrayList<String> cmdOutput;

        public EqCmdHandler(ArrayList<String> out) {
            cmdOutput = new ArrayList<String>();
            cmdOutput.addAll(out);
            lineResult = new LineParseResult();
            // run() is called from the constructor after cmdOutput and lineResult are set; the
            // subclass is not fully built yet, so its own field initializers would not have run.
            run();
        }

        protected abstract void run();

        protected double getDouble(String str) {
            // Gives 0.0 for any text that is not a number, including empty text, so a blank column
            // reads as zero instead of failing.
            String s = str.trim();
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {

                return 0.0;
            }
        }

        protected Integer getIntegerV(String line, String key, String defV, int maxlen) {

            // Returns defV parsed as an integer when the key is absent; otherwise it parses the
            // text from just after the key up to index maxlen, untrimmed, and a non-numeric result
            // throws NumberFormatException to the caller.
            if (!line.contains(key))
                return Integer.parseInt(defV);

            int k = line.indexOf(key) + key.length();
            String s = line.substring(k, maxlen);

            return Integer.parseInt(s);
        }

        /**
         * 包含key的行按列位置取出两个数值：[startIdx, maxCol)为下行值，maxCol之后为上行值
         *
         * @param line
         * @param key
         * @param startIdx
         * @param maxCol
         * @return 不包含key时返回null
         */
        protected double[] getLinePartV(String line,
                                        String key,
                                        int startIdx, int maxCol) {

            double[] rtLine;

                // Fixed-width line. For a 40-character line, characters 16-31 give index 0
                // (downstream) and 32-39 give index 1 (upstream). A line shorter than maxCol
                // is shown in the status and gives null.
                try {
                    if (line.contains(key)) {
                        rtLine = new double[2];
                        // Because getDouble turns non-numbers into 0.0, a garbled column gives 0
                        // rather than null. A line of exactly 32 characters gives 0.0 upstream
                        // from the empty remainder.
                        rtLine[0] = getDouble(line.substring(startIdx, maxCol));

                        rtLine[1] = getDouble(line.substring(maxCol));

                        return rtLine;
                    }

                } catch (Exception e) {
                    AdslEnvironment.showMainStatus(line);
                    return null;
                }

            return null;
        }

        /**
         * Removes the key and splits the rest on commas. With two parts the first is upstream and
         * the second downstream; with three the first part is skipped. For example "Channel: FAST,
         * Upstream rate = 800 Kbps, Downstream rate = 8000 Kbps" with key "Channel:" gives {8000,
         * 800}. Any other count gives null.
         */
        public double[] getRate(String line, String key) {

            if (!line.contains(key))
                return null;

            line = line.replace(key, "");

            String[] linesp = line.split(",");

            double[] rates = new double[2];
            if (linesp.length == 2) {
                rates[1] = getDouble(linesp[0].trim().replace("Upstream rate = ", "").replace(" Kbps", ""));
                rates[0] = getDouble(linesp[1].trim().replace("Downstream rate = ", "").replace(" Kbps", ""));
            } else if (linesp.length == 3) {
                rates[1] = getDouble(linesp[1].trim().replace("Upstream rate = ", "").replace(" Kbps", ""));
                rates[0] = getDouble(linesp[2].trim().replace("Downstream rate = ", "").replace(" Kbps", ""));
            } else {
                return null;
            }
            return rates;
        }

        protected void parseOutput() {

            LineParseResult r;

            // Lines go to onOutputLine in order, and the scan stops at the first result with
            // endLoop set. Every handler returns the shared lineResult, so once endLoop is set it
            // stays set.
            for (String s : cmdOutput) {
                r = onOutputLine(s);
                if (r.endLoop)
                    return;
            }

        }

        protected abstract LineParseResult onOutputLine(String s);

    }

    /**
     * Handles esSync output: it waits for the line to reach Showtime before any measuring starts.
     */
    class EqSyncHandler extends EqCmdHandler {

        public EqSyncHandler(ArrayList<String> out) {
            super(out);
        }

        @Override
        public LineParseResult onOutputLine(String s) {
            // A line must contain both "Status:" and "Showtime"; the first such line ends the
            // scan.
            if (s.contains("Status:") && s.contains("Showtime")) {
                lineResult.endLoop = true;
                lineResult.obj = new Integer(1);
            }

            return lineResult;
        }

        @Override
        protected void run() {
            parseOutput();

            boolean enterNextTest = true;
            // On Showtime the test begins: EqTesting lets later handlers chain commands, and
            // enabling the watchdog starts it for this connection. The show command is then sent
            // again under esTest, so its reply is parsed as measurements.
            if (lineResult.endLoop && lineResult.obj != null && (Integer) lineResult.obj == 1) {
                enterNextTest = false;
                clientState = ClientState.csNormal;
                eqState = EquipState.esTest;
                AdslEnvironment.EqTesting = true;
                AdslEnvironment.mainActivity.startShow();
                if (recoveryThread != null)
                    recoveryThread.setEnabled(true);
                eqTestLoop();
            } else if ((System.currentTimeMillis() - syncStart) > 90 * 1000) {
                enterNextTest = false;
                AdslEnvironment.showHomeStatus("线路开放");
                AdslEnvironment.mainActivity.failShow();
            }
            if (enterNextTest) {
                // Otherwise it polls again after about 3 s on a separate thread, so the reading
                // thread can go back to reading; interrupts are ignored and the wait carries on.
                new Thread() {
                    public void run() {
                        long l = System.currentTimeMillis();
                        while ((System.currentTimeMillis() - l) < 3000) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }

                        eqTestLoop();
                    }

                    ;
                }.start();
            }
        }

    }

    /**
     * Handles esTest output: it fills lineData from the fixed-column rows of the show command,
     * index 0 downstream and 1 upstream, then passes it on.
     */
    class EqTestHandler extends EqCmdHandler {

        public EqTestHandler(ArrayList<String> out) {
            super(out);
        }

        @Override
        public LineParseResult onOutputLine(String line) {

            // 每行格式: 名称, 第16-32列为下行值, 第32列之后为上行值

            double[] linePartV = getLinePartV(line, "SNR (dB):",16 ,32);
	
						// Every raw SNR line is also logged as text, whether or not its columns
						// parse.
						if(line.contains("SNR (dB):")){
							lineList.add("SNR 记录 = "+line) ;
						}
            // Keys are tried in turn and the first match ends the line, so each line sets values
            // for one key only. A key contained in a longer one must exclude it, as the ES: check
            // does for SES: below.
            if (linePartV != null) {
                lineList.add("SNR down=" + linePartV[0] + ",up =" + linePartV[1]);
                lineData.setRemoteMarg(linePartV[1]);
                lineData.setLocalMarg(linePartV[0]);
                return lineResult;
            }

            linePartV = getLinePartV(line, "Attn(dB):", 16, 32);
            if (linePartV != null) {
                lineData.setRemoteAttn(linePartV[1]);
                lineData.setLocalAttn(linePartV[0]);
                return lineResult;
            }

            linePartV = getLinePartV(line, "Pwr(dBm):", 16, 32);
            if (linePartV != null) {
                lineData.setRemotePwr(linePartV[1]);
                lineData.setLocalPwr(linePartV[0]);
                return lineResult;
            }

            // The casts to int drop any fraction, so 8000.9 becomes 8000.
            linePartV = getLinePartV(line, "Rate (Kbps):", 16, 32);
            if (linePartV != null) {
                lineData.setDownSpeed((int) linePartV[0]);
                lineData.setUpSpeed((int) linePartV[1]);
                return lineResult;
            }

            linePartV = getLinePartV(line, "Max(Kbps):", 16, 32);
            if (linePartV != null) {
                lineData.setMaxDownSpeed((int) linePartV[0]);
                lineData.setMaxUpSpeed((int) linePartV[1]);
                return lineResult;
            }

            // SFErr values go to both the CRC and the SFErr setters, just as RSCorr values below
            // go to both the FEC and the RSCorr setters.
            linePartV = getLinePartV(line, "SFErr:", 16, 32);
            if (linePartV != null) {
                lineData.setCRC((int) linePartV[0]);
                lineData.setCRC_U((int) linePartV[1]);
                lineData.setUpSFErr((int)linePartV[1]);
	            lineData.setDownSFErr((int)linePartV[0]);
                return lineResult;
            }

            linePartV = getLinePartV(line, "RSCorr:", 16, 32);
            if (linePartV != null) {
                lineData.setFEC((int) linePartV[0]);
                lineData.setFEC_U((int) linePartV[1]);
	            lineData.setDOWNRSCorr((int)linePartV[0]);
	            lineData.setUPRSCorr((int)linePartV[1]);
                return lineResult;
            }
	        
	        linePartV = getLinePartV(line, "RSUnCorr:", 16, 32);
	        if (linePartV != null){
				lineData.setDOWNRSUnCorr((int)linePartV[0]);
				lineData.setUPRSUnCorr((int)linePartV[1]);
		        return lineResult;
	        }
            
            // "SES:"行也包含"ES:"，交给下面的SES处理
            linePartV = line.contains("SES:") ? null : getLinePartV(line, "ES:", 16, 32);
            if (linePartV != null) {
				lineData.setDownEs((int)linePartV[0]);
	            lineData.setUpEs((int)linePartV[1]);
                return lineResult;
            }
	        
	        linePartV = getLinePartV(line, "SES:", 16, 32);
	        if (linePartV != null){
		        lineData.setDownSES((int)linePartV[0]);
		        lineData.setUpSES((int)linePartV[1]);
		        return lineResult;
	        }
	        
	        linePartV = getLinePartV(line, "Bit Errors:", 16, 32);
	        if (linePartV!=null){
		        lineData.setDownBitErrors((int)linePartV[0]);
		        lineData.setUpBitErrors((int)linePartV[1]);
		        return lineResult;
	        }
            
            linePartV = getLinePartV(line, "HEC:", 16, 32);
            if (linePartV != null) {
                lineData.setHEC((int) linePartV[0]);
                lineData.setHEC_U((int) linePartV[1]);
	            lineData.setUpHEC((int)linePartV[1]);
	            lineData.setDownHEC((int)linePartV[0]);
                return lineResult;
            }
            
            linePartV = getLinePartV(line, "OCD:", 16, 32);
            if (linePartV != null) {
                lineData.setUpOCD((int) linePartV[1]);
                lineData.setDownOCD((int) linePartV[0]);
                return lineResult;
            }
            
            linePartV = getLinePartV(line, "LCD:", 16, 32);
            if (linePartV != null) {
                lineData.setUpLCD((int) linePartV[1]);
                lineData.setDownLCD((int) linePartV[0]);
                return lineResult;
            }

            // The mode text is taken from column 24 on; a shorter "Mode:" line gives empty text.
            if (line.contains("Mode:")) {
                lineData.setStandard(line.substring(Math.min(24, line.length())).trim());
            } else  if (line.contains("Channel:")) {
                if (line.toUpperCase().contains("FAST"))
                {
	                lineData.setSpType(LineData.SpeedType.stFAST);
                }

                else
                {
	                lineData.setSpType(LineData.SpeedType.stINTV);
                }
                	
                return lineResult;
            }
            
            return lineResult;
        }

        @Override
        protected void run() {
            try {
                // The same lineData object is reused each round: init() is called on it before
                // parsing, and it is then passed to onLineData.
                lineData.init();
                parseOutput();
                onLineData(lineData);
            } finally {
                // Moves to esBits and sends the Bits command even if parsing throws, so one bad
                // output does not stall the cycle; nothing is sent once EqTesting is false, as
                // after stop().
                eqState = EquipState.esBits;
                if (AdslEnvironment.EqTesting)
                    eqTestLoop();
            }

        }

    }

    /**
     * Handles esBits output: it builds tonebits, mapping tone number to bit count, from the table
     * after its header line.
     */
    class EqBitsHandler extends EqCmdHandler {

        public EqBitsHandler(ArrayList<String> out) {
            super(out);
        }

        @Override
        public LineParseResult onOutputLine(String s) {
            // obj is the parse phase, 0 until the header row is seen and 1 for table rows; run()
            // sets it to 0 first because the unboxing here needs a non-null value.
            int bn = (Integer) lineResult.obj;
            switch (bn) {
                case 0:// check-out the header-line
                    if (s.contains("Tone number      Bit Allocation")) {
                        lineResult.obj = new Integer(1);
                        return lineResult;
                    }
                    break;

                case 1:// 4     1        15     6
                    // A row of 16 characters or fewer, including an empty one, ends the table;
                    // rows whose columns do not parse are skipped.
                    if (!s.isEmpty() && s.length() > 16) {
                        try {
                            // Characters 3 to 15 hold the tone number and the bit count starts at
                            // column 16. A row with "4" at column 3 and "15" from column 16 adds 4
                            // mapped to 15.
                            int tm = Integer.parseInt(s.substring(3, 16).trim());
                            int bits = 0;

                            // A negative tone number also ends the table. The break leaves the
                            // switch, not the loop, and parseOutput then stops on endLoop.
                            if (tm < 0)// Neg number means the end of this
                            // response
                            {
                                lineResult.endLoop = true;
                                break;
                            }

                            bits = Integer.parseInt(s.substring(16).trim());

                            // A repeated tone number overwrites the earlier count.
                            tonebits.put(tm, bits); // Integer auto boxing
                        } catch (NumberFormatException e) {

                        }
                    } else 
                        lineResult.endLoop = true;

                    break;
            }

            return lineResult;
        }

        @Override
        protected void run() {
            lineResult.obj = new Integer(0);
            // Cleared first so that each round reports only the tones from this output.
            tonebits.clear();
            try {
                parseOutput();
                onToneData(tonebits);
                AdslEnvironment.showMainStatus("成功获取数据");
            } finally {
                // Goes back to esTest even if parsing throws, and while testing waits EQ_LOOP_SEP
                // before sending the show command. The wait runs on the reading thread, so no
                // output is read in the meantime.
                eqState = EquipState.esTest;
                if (AdslEnvironment.EqTesting) {
                    SystemClock.sleep(EQ_LOOP_SEP);
                    eqTestLoop();
                }
            }
        }

    }

    EqRecoveryThread recoveryThread = null;

    /**
     * Watchdog for a lost reply: while enabled, if no command has been sent for RECOVERY_SECONDS,
     * it switches between esTest and esBits and sends that state's command. start() makes a new
     * instance each time, and it runs until the socket closes, the program exits or stopRunning()
     * is called.
     */
    class EqRecoveryThread extends Thread {
        public EqRecoveryThread() {

        }

        boolean enabled = false, running;
        long tm;

        @Override
        public void run() {
            try {
	        

            tm = System.currentTimeMillis();
            running = true;
            while (true) {
                if (!AdslEnvironment.programExited && running
                        && isTcConnected()) {
                    if (isTcConnected()) {
                        if (enabled) {
                            // Example: the last command is sent at t and nothing follows by t+5000
                            // ms, so the next check flips the state, resends, and counts from the
                            // current time. A state other than esTest or esBits is kept, and its
                            // command, if it has one, is sent again.
                            if (System.currentTimeMillis() - tm > RECOVERY_SECONDS * 1000) {
                                switch (eqState) {
                                    case esTest:
                                        eqState = EquipState.esBits;
                                        break;
                                    case esBits:
                                        eqState = EquipState.esTest;
                                        break;
                                }
                                tm = System.currentTimeMillis();
                                eqTestLoop();
                            }
                        } else {
                            // While disabled, the timer is kept at the current time so idle time
                            // before enabling does not count.
                            tm=System.currentTimeMillis();
                        }
                        try {
                            Thread.sleep(100);

                        } catch (InterruptedException e) {
                            // An interrupt only cuts the sleep short; the loop then checks its
                            // conditions again.
                            continue;
                        }
                    }
                    else
                    {
                        running =false;
                        break;
                    }
                } else
                    break;
            }

            running = false;
            } catch (Exception ex) {

            }
        }

        /**
         * Called on every sendTelnetCommand, so the timer measures time since the last command;
         * sending the password does not touch it.
         */
        public void touch() {
            tm = System.currentTimeMillis();
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean v) {
            enabled = v;
            // The thread is started on the first enable; running becomes true only once run()
            // begins.
            if (v && !running) {
                start();
            }
        }

        public void stopRunning() {
            running = false;
        }

    }

    private boolean isdigit(int i) {
        return (i >= '0' && i <= '9');
    }


    private boolean isTcConnected() {
        // Reports only whether the socket exists and has not been closed here; a connection
        // dropped by the modem still counts as connected until close() is called.
        return tc != null && !tc.isClosed();
    }

    private void disconnectTc() throws IOException {
        tc.close();
    }
}
