package com.zz.testengine.module.adsl;

import android.os.SystemClock;

import com.dalrevex.sdk.constant.Const;
import com.zz.testengine.module.adsltest.AdslEnvironment;
import com.zz.testengine.module.adsltest.LineData;
import com.zz.testengine.module.adsltest.Log;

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

public class CmdTelnetEqTest implements Runnable {

	private final static String DEVICE_USER = "admin";

	private final static String DEVICE_PASSWORD = "admin";

	private ConsoleState conState = ConsoleState.consNormal;

	private ClientState clientState = ClientState.csUser;

	private EquipState eqState = EquipState.esStart;

	private boolean loggedIn = false;

	private boolean seenQuestion = false;

	private LineData lineData = new LineData();

	private HashMap<Integer, Integer> tonebits = new HashMap<Integer, Integer>();

	/**
	 * Pause in milliseconds between finishing a Bits pass and sending the next "adsl info --show".
	 */
	private long EQ_LOOP_SEP = 1950;
	private long WAIT_TIME = 1000;

	private Socket tc = null;

	private InputStream tcis = null;

	private OutputStream tcos = null;
	
	private final static int RECOVERY_SECONDS = 5;
 

	/**
	 * Only a newline is used. Lines split on it can still end in "\r", which is why the filters
	 * below trim before comparing.
	 */
	private static final String CRLF = "\n";

	private List<String> lineList = new ArrayList<String>();

	private volatile boolean test_running = true;

	EqRecoveryThread recoveryThread = null;

	private volatile boolean notConnectDevice = false;

	private ArrayList<String> readBuff = new ArrayList<String>();

	public CmdTelnetEqTest() {
		super();
		this.setInitStates();
	}

	/**
	 * 测试过程初始化
	 */
	private void setInitStates() {
		this.conState = ConsoleState.consNormal;
		this.clientState = ClientState.csNone;
		this.eqState = EquipState.esStart;
		this.loggedIn = false;
	}

	/**
	 * 启动测试过程
	 */
	public void start() {
		this.lineList.clear();
		AdslConst.showWaitingStatus("连接设备...");
		try {
			(new Thread(this)).start();
			this.recoveryThread = null;
		} catch (Exception e) {
			AdslConst.showHandler.obtainMessage(202)
					.sendToTarget();
			this.test_running = false;
		}

	}

	/**
	 * @param cmd
	 *            发送命令
	 */ 
	private void sendTelnetCommand(String cmd) {
		try {

			tcos.write((cmd + CRLF).getBytes());
			tcos.flush();
			// Each command sent resets the recovery timer, so the recovery thread only re-sends
			// after RECOVERY_SECONDS with no command.
			if(recoveryThread != null) recoveryThread.touch();
 

		} catch (IOException e) {
			Log.e("--- Error send telnet command -->", e.getMessage(), e);
		}
	}
	
	/**
	 * @param pswd 发送密码
	 */
	private void sendTelnetPassword(String pswd) {
		try {
			tcos.write((pswd + CRLF).getBytes());
			tcos.flush();
		} catch (IOException e) {
		}
	}

	/**
	 * 测试循环的三个命令
	 */ 
	private void eqTestLoop() {

		if (AdslEnvironment.programExited)
			return;
		switch (this.eqState) {
		case esSync:
			this.sendTelnetCommand("adsl info --show");
			break;
		case esTest:
			this.sendTelnetCommand("adsl info --show");
			break;
		case esBits:
			this.sendTelnetCommand("adsl info --Bits");
			break;
		}
	}

	/**
	 * @param cmdOutput
	 *            处理命令行结果
	 */
	private void onEqTestCmdResult(ArrayList<String> cmdOutput) {
		// The handlers do all their work from their constructors. Each one parses the output, sets
		// the next eqState and sends the next command.
		switch (this.eqState) {
		case esStart:
			this.eqState = EquipState.esSync;
			// This is the start of the 90000 ms window that EqSyncHandler allows for reaching
			// Showtime.
			this.syncStart = System.currentTimeMillis();
			this.eqTestLoop();
			break;
		case esSync:
			new EqSyncHandler(cmdOutput);
			break;
		case esTest:
			new EqTestHandler(cmdOutput);
			break;
		case esBits:
			new EqBitsHandler(cmdOutput);
			break;
		}

	}

	/**
	 * 结束测试
	 */
	public void stop() {
		// Clearing EqTesting stops the handlers' finally blocks from sending further commands.
		if (this.recoveryThread != null)
			this.recoveryThread.stopRunning();
		AdslEnvironment.EqTesting = false;
		this.test_running = false;
		this.setInitStates();
		try {
			if (this.isTcConnected())
				this.disconnectTc();
		} catch (Throwable th) {

		}
	}

	/**
	 * @param s
	 * @return 是否本模块提示符
	 */
	private boolean isPrompt(String s) {
		// Any ">" counts as a prompt, so output text that contains ">" also matches.
		return s.contains(">");
	}

	/**
	 * @param s
	 * @return 是否"Login:"
	 */
	private boolean isLogin(String s) {
		return s.contains("Login:");
	}

	/**
	 * @param s
	 * @return 是否"Password:"
	 */
	private boolean isPassword(String s) {
		return s.contains("Password:");
	}

	/**
	 * @param s
	 * @return 是否"登录失败"
	 */
	private boolean isLoginFail(String s) {
		return s.contains("Login incorrect") || s.contains("Login fail")
		|| s.contains("登录失败");
	}

	@Override
	public void run() {

		SystemClock.sleep(WAIT_TIME);

		InputStream tcis;

		try {
			// the modem's telnet
			tc = new Socket();
			tc.connect(new InetSocketAddress(Const.MODEMADDRESS, Const.MODEMPORT), 5000);
			tcis = this.tcis = tc.getInputStream();
			this.tcos = tc.getOutputStream();
			boolean first = true;
			byte[] buffer = new byte[2048];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;

			// Bytes build up in baos across reads. baos is reset only when a branch consumes the
			// text, so partial output is read again, with more data, on the next pass.
			do {
				SystemClock.sleep(20);
				read = tcis.read(buffer);
				if (read < 0)
					break;

				if (read >= 0) {

					for (int i2 = 0; i2 < read; i2++) {
						int ch = buffer[i2];
						baos.write(ch);
					}

					String str = baos.toString();

					if (this.isLogin(str)) {
						baos.reset();
						clientState = ClientState.csUser;
						this.sendTelnetCommand(DEVICE_USER);
						SystemClock.sleep(WAIT_TIME);
					} else if (this.isPassword(str)) { // 密码提示符
						baos.reset();
						clientState = ClientState.csPassword;
						this.sendTelnetPassword(DEVICE_PASSWORD);
						SystemClock.sleep(WAIT_TIME);
					} else if (this.isPrompt(str)) { // 命令提示符
						AdslEnvironment.showMainStatus("成功连接设备！");

						String[] output = str.split(CRLF);

						// 非首次返回时，需含单独的提示符行才视为命令输出完整
						if (!first && output != null && output.length > 0) {
							boolean isPass = false;
							for (String string : output) {
								if (string.trim().equals(">")) {
									isPass = true;
									break;
								}
							}
							if (!isPass)
								continue;

						}
						AdslEnvironment.loginErrorNum = 0;
						AdslEnvironment.isSendPassward = false;
						baos.reset();
						ArrayList<String> cmdOutput = new ArrayList<String>();
						if (!(output == null || output.length <= 0)) {
							for (String string : output) {
								// This drops blank lines, every line holding ">", and the echoed
								// command lines, so handlers see only data lines.
								if (string == null
										|| string.trim().equals("")
										|| string.trim().equals("\r")
										|| string.trim().equals("\n")
										|| string.contains(">")
										|| string
												.contains("adsl info --show")
										|| string
												.contains("adsl info --Bits"))
									continue;

								cmdOutput.add(string);
							}
						}

						this.onEqTestCmdResult(cmdOutput);
						first = false;

					}
				}
			} while (this.test_running);
		} catch (IOException e) {
			if (AdslEnvironment.EqTesting)
				Log.e("---Error->", "Exception while reading process output:"
						+ e.getMessage(), e);
		} catch (Exception e) {
			Log.e("---Error->", "Exception while reading process output:"
					+ e.getMessage(), e);
		}

		try {
			if (this.isTcConnected())
				this.disconnectTc();
		} catch (Exception e) {
			Log.e("---Error->", "Exception while closing telnet:"
					+ e.getMessage(), e);
		}
	}

	/**
	 * 关闭telnet
	 */
	private void disconnectTc() {
		try {
			tc.close();
		} catch (IOException e) {
		}
	}

	/**
	 * @return 是否连接
	 */
	private boolean isTcConnected() { 
		return tc != null && !tc.isClosed();
	}

	 

	class LineParseResult {
		public boolean endLoop = false;

		public Object obj = null;
	}

	abstract class EqCmdHandler {
		protected ArrayList<String> cmdOutput = new ArrayList<String>();
		protected LineParseResult lineResult = new LineParseResult();

		/**
		 * run() is called from this constructor, before any subclass constructor body runs, so
		 * subclasses must not rely on their own field initialisers.
		 */
		public EqCmdHandler(ArrayList<String> cmdOutput) {
			super();
			this.cmdOutput.addAll(cmdOutput);
			this.run();
		}

		protected double getDouble(String s) {
			String str = s.trim();
			try {
				return Double.parseDouble(str);
			} catch (NumberFormatException e) {
				return 0.0;
			}
		}

		/**
		 * beginIndex is used as the end index of the substring. A value that is not numeric throws
		 * NumberFormatException.
		 */
		protected Integer getIntegerV(String line, String key, String def,
				int beginIndex) {
			Integer rv;
			if (line.contains(key))
				rv = Integer.parseInt(line.substring(
						line.indexOf(key) + key.length(), beginIndex));
			else
				rv = Integer.parseInt(def);
			return rv;
		}

		/**
		 * Fixed columns are used: p1 to p2 gives values[0] and p2 to the end gives values[1]. The
		 * method returns null only when the key is absent. Unparsable text becomes 0.0. A line
		 * shorter than p2 shows the line and rethrows.
		 */
		protected double[] getLinePartV(String line, String key, int p1, int p2) {
			try {
				double[] rv = null;
				if (line.contains(key))
					rv = new double[] {
							this.getDouble(line.substring(p1, p2)),
							this.getDouble(line.substring(p2)) };
				return rv;
			} catch (Exception ex) {
				AdslEnvironment.showMainStatus(line);
				throw new RuntimeException(ex.getMessage());
			}
		}

		public double[] getRate(String line, String key) {
			if (!line.contains(key))
				return null;
			// The result is reversed against the text order: rv[0] is downstream and rv[1] is
			// upstream. For example, "Upstream rate = 1024 Kbps, Downstream rate = 8192 Kbps"
			// gives {8192.0, 1024.0}. With three parts, the first is ignored.
			String[] rates = line.replace(key, "").split(",");
			double[] rv = new double[2];
			if (rates.length == 2) {
				rv[1] = this.getDouble(rates[0].trim().replace(
						"Upstream rate = ", "").replace(" Kbps", ""));
				rv[0] = this.getDouble(rates[1].trim().replace(
						"Downstream rate = ", "").replace(" Kbps", ""));
			} else if (rates.length == 3) {
				rv[1] = this.getDouble(rates[1].trim().replace(
						"Upstream rate = ", "").replace(" Kbps", ""));
				rv[0] = this.getDouble(rates[2].trim().replace(
						"Downstream rate = ", "").replace(" Kbps", ""));
			} else
				rv = null;

			return rv;
		}

		protected abstract LineParseResult onOutputLine(String line);

		protected abstract void run();

		protected void parseOutput() {
			Iterator<String> it = this.cmdOutput.iterator();
			LineParseResult result;
			while (it.hasNext()) {
				String s = it.next();
				result = this.onOutputLine(s);
				if (result.endLoop)
					break;
			}
		}

	}

	class EqBitsHandler extends EqCmdHandler {

		/**
		 * @param cmdOutput
		 */
		public EqBitsHandler(ArrayList<String> cmdOutput) {
			super(cmdOutput);
		}

		public LineParseResult onOutputLine(String line) {
			// obj is a state flag. 0 means the header is still being sought, and 1 means tone rows
			// are being read.
			int flag = (Integer) lineResult.obj;

			switch (flag) {
			case 0:
				if (line.contains("Tone number      "
						+ "Bit " + "Allocation")) {
					lineResult.obj = new Integer(1);
				}
				break;
			case 1:
				// A row has the tone in columns 3 to 15 and the bit count from column 16. A row of
				// 16 characters or fewer, or a negative tone, ends the table. Rows that are not
				// numeric are skipped.
				if (line.length() > 16) {
					try {
						int tone = Integer.parseInt(line.substring(3, 16)
								.trim());
						if (tone >= 0) {
							int bits = Integer.parseInt(line.substring(16)
									.trim());
							tonebits.put(tone, bits);
						} else
							lineResult.endLoop = true;
					} catch (NumberFormatException ex) {

					}
				} else {
					lineResult.endLoop = true;
				}

				break;
			}
			return lineResult;
		}

		public void run() {
			lineResult.obj = new Integer(0);
			// The map is refilled on every Bits pass, so it holds only the latest table.
			tonebits.clear();
			try {
				this.parseOutput();
			} finally {
				// The cycle alternates show and Bits. Even after a parse error, the state advances
				// and, while EqTesting is set, the next command is sent after EQ_LOOP_SEP.
				eqState = EquipState.esTest;
				if (AdslEnvironment.EqTesting) {
					SystemClock.sleep(EQ_LOOP_SEP);
					eqTestLoop();
				}
			}
		}

	}
	private long syncStart;

	class EqTestHandler extends EqCmdHandler {

		/**
		 * @param cmdOutput
		 */
		public EqTestHandler(ArrayList<String> cmdOutput) {
			super(cmdOutput);
		}

		public LineParseResult onOutputLine(String line) {
			double[] values;
			// values[0] is the downstream figure and values[1] the upstream figure throughout this
			// chain. The first key that matches wins, so the order of the checks matters.
			if ((values = this.getLinePartV(line, "SNR (dB):", 16, 32)) != null) {
				if (line.contains("SNR (dB):"))
					lineList.add("SNR 记录 = "+line);
				lineList.add("SNR down="+values[0]+",up ="+values[1]);
				lineData.setRemoteMarg(values[1]);
				lineData.setLocalMarg(values[0]);
			} else if ((values = this.getLinePartV(line, "Attn(dB):", 16, 32)) != null) {
				lineData.setRemoteAttn(values[1]);
				lineData.setLocalAttn(values[0]);
			} else if ((values = this.getLinePartV(line, "Pwr(dBm):", 16, 32)) != null) {
				lineData.setRemotePwr(values[1]);
				lineData.setLocalPwr(values[0]);
			} else if ((values = this.getLinePartV(line, "Rate (Kbps):", 16, 32)) != null) {
				lineData.setDownSpeed((int)values[0]);
				lineData.setUpSpeed((int)values[1]);
			} else if ((values = this.getLinePartV(line, "Max(Kbps):", 16, 32)) != null) {
				lineData.setMaxDownSpeed((int)values[0]);
				lineData.setMaxUpSpeed((int)values[1]);
			} else if ((values = this.getLinePartV(line, "SFErr:", 16, 32)) != null) {
				lineData.setCRC((int)values[0]);
				lineData.setCRC_U((int)values[1]);
				lineData.setUpSFErr((int)values[1]);
				lineData.setDownSFErr((int)values[0]);
			} else if ((values = this.getLinePartV(line, "RSCorr:", 16, 32)) != null) {
				lineData.setFEC((int)values[0]);
				lineData.setFEC_U((int)values[1]);
				lineData.setDOWNRSCorr((int)values[0]); 
				lineData.setUPRSCorr((int)values[1]);
			} else if ((values = this.getLinePartV(line, "RSUnCorr:", 16, 32)) != null) {
				lineData.setDOWNRSUnCorr((int)values[0]);
				lineData.setUPRSUnCorr((int)values[1]);
			} else if (!line.contains("SES:") && (values = this.getLinePartV(line, "ES:", 16, 32)) != null) {
				lineData.setDownEs((int)values[0]);
				lineData.setUpEs((int)values[1]);
			} else if ((values = this.getLinePartV(line, "SES:", 16, 32)) != null) {
				lineData.setDownSES((int)values[0]);
				lineData.setUpSES((int)values[1]);
			} else if ((values = this.getLinePartV(line, "Bit Errors:", 16, 32)) != null) {
				lineData.setDownBitErrors((int)values[0]);
				lineData.setUpBitErrors((int)values[1]);
			} else if ((values = this.getLinePartV(line, "HEC:", 16, 32)) != null) {
				lineData.setHEC((int)values[0]);
				lineData.setHEC_U((int)values[1]);
				lineData.setUpHEC((int)values[1]);
				lineData.setDownHEC((int)values[0]);
			} else if ((values = this.getLinePartV(line, "OCD:", 16, 32)) != null) {

				lineData.setUpOCD((int)values[1]);
				lineData.setDownOCD((int)values[0]);
			} else if ((values = this.getLinePartV(line, "LCD:", 16, 32)) != null) {

				lineData.setUpLCD((int)values[1]);
				lineData.setDownLCD((int)values[0]);
			} else if (line.contains("Mode:")) {

				// The mode text is taken from column 24 onward.
				lineData.setStandard(line.substring(24).trim());
			} else if (line.contains("Channel:")) {

				if (line.toUpperCase().contains("FAST")) {
					lineData.setSpType(LineData.SpeedType.stFAST);
				} else {
					lineData.setSpType(LineData.SpeedType.stINTV);
				}
			}
			return lineResult;
		}

		public void run() {
			try {
				// The fields are reset before each parse, so a value missing from this output is
				// not carried over from the last pass.
				lineData.init();
				this.parseOutput();
			} finally {
				eqState = EquipState.esBits;
				if (AdslEnvironment.EqTesting) {
					eqTestLoop();
				}
			}
		}
	}

	class EqSyncHandler extends EqCmdHandler {

		/**
		 * @param cmdOutput
		 */
		public EqSyncHandler(ArrayList<String> cmdOutput) {
			super(cmdOutput);
		}

		public LineParseResult onOutputLine(String line) {
			// Reaching Showtime also clears test_running, which ends the read loop in run().
			if (line.contains("Status:") && line.contains("Showtime")) {
				lineResult.endLoop = true;
				lineResult.obj = new Integer(1);
				AdslConst.showHandler.obtainMessage(
						201).sendToTarget();
				test_running = false;
			}
			return lineResult;
		}

		public void run() {
			this.parseOutput();
			if (lineResult.endLoop
					&& (lineResult.obj != null && ((Integer) lineResult.obj)
							.intValue() == 1)) { 
				clientState = ClientState.csNormal;
				eqState = EquipState.esTest;
				AdslEnvironment.EqTesting = true;
				AdslEnvironment.mainActivity.startShow();
				//启动守护线程
				if(recoveryThread != null) recoveryThread.setEnabled(true); 
				eqTestLoop();
			} else {
				// Without Showtime, the status is polled again about every 3 s on a new thread.
				// After 90 s from syncStart, it gives up with 202.
				long delta = System.currentTimeMillis()-syncStart;
				if(delta > 90000L){
					AdslConst.showHandler.obtainMessage(
							202).sendToTarget();
					test_running = false;
					return;
				}
				(new Thread() {
					public void run() {
						long timeend = System.currentTimeMillis();
						while (true) {
							if (System.currentTimeMillis() - timeend >= 3000)
								break;
							try {
								Thread.sleep(100);
							} catch (InterruptedException ex) {

							}
						}
						eqTestLoop();
					}
				}).start();
			}

		}
	}

	private boolean isdigit(int ch) {
		// This is the ASCII range '0' to '9'.
		return ch >= 48 && ch <= 57;
	}

	enum ConsoleState {
		consNormal, consEscape, consHash, consOpenSquare, consCloseSquare, consGetTitle, consGetParams, consOpenParen, consCloseParen, consHaveParams, consDCS, consDCS1, consDCS2
	}

	enum ClientState {
		csNone, csUser, csPassword, csNormal
	}

	enum EquipState {
		esStart, esSync, esTest, esBits
	}

	class EqRecoveryThread extends Thread{
		boolean running;
		long tm ;
		boolean enabled = false;
		public EqRecoveryThread(){
			 
		}
		 
		public void run() {
			try{
				this.tm = System.currentTimeMillis();
				this.running = true;
				
				while(this.running){
					if( isTcConnected())
					{
						if(this.enabled){
							// If no command has been sent for more than 5000 ms, the state is
							// flipped between esTest and esBits and a command is re-sent to
							// restart the cycle.
							if(System.currentTimeMillis()-this.tm > RECOVERY_SECONDS*1000){
								switch(eqState){
								case esTest:
									eqState = EquipState.esBits;
									break;
								case esBits:
									eqState = EquipState.esTest;
									break;	
								}

								this.tm = System.currentTimeMillis();
								eqTestLoop();
							}
							
						}else{
							// While disabled, the timer is kept current, so enabling does not fire
							// at once.
							this.tm = System.currentTimeMillis();
						}
						try{
							sleep(100);
						}catch(InterruptedException ex){
							
						}
					}else{
						// A lost connection ends this thread.
						this.running = false;
					}
				
				}
				this.running = false;
			}catch(Exception ex){
				
			}
		}
		
		public void touch(){
			this.tm = System.currentTimeMillis();
		}
		public boolean isEnabled(){
			return this.enabled;
		}
		public void setEnabled(boolean enabled){
			this.enabled = enabled;
			// The thread is started on the first enable, when it is not yet running.
			if(this.enabled && !this.running){
				this.start();
			}
		}
		public void stopRunning(){
			this.running = false;
		}
	}

}
