/*
 * Runs a repeating line-measurement cycle over a telnet console, steered by the eqState machine.
 * Each command's output goes to onEqTestCmdResult, which hands a copy to a handler thread chosen
 * by eqState. The handler parses the lines into the shared lineData or tonebits, reports them to
 * the listener, moves eqState on and calls eqTestLoop to send the next command. The cycle goes
 * from esStart to esSync, repeating until the line trains, and then alternates esTest and esBits
 * while AdslEnvironment.EqTesting stays true; stop clears that flag and resets the states.
 */
package com.zz.testengine.module.adsltest;

import java.util.ArrayList;
import java.util.HashMap;


public class TelnetEqTest extends BaseLineDataProvider implements Runnable {

	private  static final String DEVICE_USER = "admin";
	private  static final String DEVICE_PASSWORD = "admin";
	private  static final int remotePort = 23;
	private  static final int RECOVERY_SECONDS = 5;
		

	private  ConsoleState conState = ConsoleState.consNormal;
	private  ClientState clientState =ClientState.csUser;
	private  EquipState eqState = EquipState.esStart;
	private  boolean loggedIn = false;
	private  boolean seenQuestion = false;
	
	private LineData lineData = new LineData();
	
	/**
	 * Maps each tone number to its allocated bit count; every EqBitsHandler run clears and refills
	 * it, then passes it to onToneData.
	 */
	private HashMap<Integer, Integer> tonebits = new HashMap<Integer, Integer>();
	/**
	 * Target time in ms from the start of one esTest round to the start of the next; EqBitsHandler
	 * subtracts the time already spent since testStart.
	 */
	private long EQ_LOOP_SEP = 1950L;
	private long testStart = System.currentTimeMillis();
	/**
	 * Set on entering esSync; EqSyncHandler stops retrying once 90000 ms have passed since this
	 * time.
	 */
	private long syncStart;
	
	/**
	 * Resets every state so that the next command result is handled as the first one (esStart);
	 * clientState becomes csNone, the only state in which isLogin can match.
	 */
	private void setInitStates(){
		conState = ConsoleState.consNormal;
		clientState = ClientState.csNone;
		eqState = EquipState.esStart;
		loggedIn = false;
	}
	
	EqRecoveryThread recoveryThread = null;	
	
	/**
	 * Started at most through setEnabled(true); touch stores the current time in tm.
	 */
	class EqRecoveryThread extends Thread{
    	long tm;
    	boolean running;
    	boolean enabled = false;
    	public EqRecoveryThread(){
    	}
    	
    	public void touch(){
    		tm = System.currentTimeMillis();
    	}
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			if(enabled && !running){
				start();
			}
		}

		
		public void stopRunning(){
			running= false;
		}
    	
		@Override
		public void run(){
		}
	}
	
	/**
	 * Waits the given number of milliseconds, then runs eqTestLoop, but only starts itself if
	 * EqTesting is true when it is built; a zero or negative delay runs the loop at once.
	 */
	class EqLoopStarter extends Thread{
		private long mills;
		private long tm;
		public EqLoopStarter(long milliseconds){
			mills = milliseconds;
			tm = System.currentTimeMillis();
			if(AdslEnvironment.EqTesting){
				start();
			}
		}
		
		public void run(){
			// Polls in 100 ms sleeps against a fixed deadline, so an interrupt only cuts one sleep
			// short and the full delay still passes.
			while(System.currentTimeMillis() - tm < mills){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			eqTestLoop();
		}
	}

	public TelnetEqTest(LineDataListener listener){
		setListener(listener);
		readBuff = new ArrayList<String>();
		setInitStates();	
	}
	
	@Override
	public void start() {
		AdslEnvironment.showHomeStatus( "连接设备...");
	}

	/**
	 * Clearing EqTesting ends the esTest/esBits cycle, because both handlers check it before
	 * sending the next command and EqLoopStarter then does not start.
	 */
	@Override
	public void stop() {
		EqRecoveryThread thread = this.recoveryThread;
		if(thread != null){
			thread.stopRunning();
		}
		AdslEnvironment.EqTesting = false;
		setInitStates();
	}

	private void recordStartTm(){
		testStart = System.currentTimeMillis();
	}
	
	/**
	 * Sends the query for the current eqState; esStart sends nothing, and esTest sends only while
	 * EqTesting is true, so a stopped test ends here.
	 */
	private void eqTestLoop(){	
		if(AdslEnvironment.programExited){
			return;
		}
		switch(eqState){
		case esSync:																			
			sendTelnetCommand("adsl info --show");
			break;			
		case esTest:
			if(AdslEnvironment.EqTesting){
				AdslEnvironment.showMainStatus("开始测试...");
				recordStartTm();
				sendTelnetCommand("adsl info --show");
			}
			break;
		case esBits:
			sendTelnetCommand("adsl info --Bits");
			break;
		default:
			break;
		}		
	}
	
	/**
	 * In esStart the output itself is ignored: the state moves to esSync, the sync timeout clock
	 * starts, and the first sync query is sent. Every other state parses the output on a new
	 * handler thread.
	 */
	private void onEqTestCmdResult(ArrayList<String> output){
		switch(eqState){
		case esStart:
			eqState = EquipState.esSync;
			syncStart = System.currentTimeMillis();
			eqTestLoop();
			break;
		case esSync:
			new EqSyncHandler(output);
			break;
		case esTest:
			new EqTestHandler(output);
			break;
		case esBits:
			new EqBitsHandler(output);
			break;
		default:
			break;
		}
	}
		
	/**
	 * The constructor copies the output and starts the thread at once, so run may begin before a
	 * subclass constructor finishes; subclasses therefore keep no state of their own beyond what
	 * this base sets up.
	 */
	abstract class  EqCmdHandler extends Thread{
		protected ArrayList<String> cmdOutput = new ArrayList<String>();
		protected LineParseResult lineResult = new LineParseResult();
		public EqCmdHandler(ArrayList<String> output){
			cmdOutput.addAll(output);
			start();
		}

		protected abstract LineParseResult onOutputLine(String line);

		/**
		 * Reads lines in order and stops at the first one after which endLoop is set; lineResult
		 * is shared by all lines of one run.
		 */
		protected void parseOutput(){
			for(String reply : cmdOutput){
				if(onOutputLine(reply).endLoop){
					break;
				}
			}
		}

		
		/**
		 * Text that is not a number becomes 0.0, so a malformed column reads as zero instead of
		 * failing.
		 */
		protected double getDouble(String strM){
			String s = strM.trim();
			try{
				Double d = Double.parseDouble(s);
				return d;
			}
			catch(NumberFormatException e){
				return 0.0;
			}			
		}
		

		/**
		 * Parses the text between the end of name and subEnd, or defaultValue when name is absent;
		 * either can throw NumberFormatException.
		 */
		protected Integer getIntegerV(String line, String name, String defaultValue, int subEnd) {
			if(line.contains(name)){
				String arg = line.substring(line.indexOf(name) + name.length(), subEnd);
				return Integer.parseInt(arg);
			}
			else{
				return Integer.parseInt(defaultValue);
			}
		}
		

		/**
		 * Reads fixed columns: the first value spans valueStart up to avalueStart and the second
		 * runs to the end of the line. With 16 and 32, columns 16 to 31 give the first value.
		 * Returns null when name is absent.
		 */
		protected double[] getLinePartV(String line, String name, int valueStart, int avalueStart) {
			if(line.contains(name)){
				double[] rst = {getDouble(line.substring(valueStart, avalueStart)), getDouble(line.substring(avalueStart))};
				return rst;
			}
			else{
				return null;
			}
		
		}
	}
	
	/**
	 * endLoop stops parseOutput; obj carries per-handler data (the sync flag, or the bits table
	 * stage).
	 */
	class LineParseResult{
		public boolean endLoop = false;
		public Object obj = null;
	}
	
	enum ConsoleState{
	 consNormal,		 
	 consEscape,
	 consHash,
	 consOpenSquare,
	 consCloseSquare,
	 consGetTitle,	 /* for esc_] sequence */
	 consGetParams,
	 consOpenParen,		/* esc_( , esc_) */
	 consCloseParen,
	 consHaveParams,
	 consDCS,		/* ^Esc_P */
	 consDCS1,	
	 consDCS2,
	 };
	
	enum ClientState{
		csNone,
		csUser,
		csPassword,
		csNormal,		
	}
	enum EquipState{
		esStart, esSync, esTest, esBits
	}
	
	class EqSyncHandler extends EqCmdHandler{
		public EqSyncHandler(ArrayList<String> output) {
			super(output);
		}

		@Override
		public LineParseResult onOutputLine(String line) {
			if(line.contains("Training Status:") && line.contains("Showtime")){
				lineResult.endLoop = true;
				lineResult.obj = new Integer(1);
			}
			return lineResult;
		}


		@Override
		public void run(){
			parseOutput();
			boolean success;
			// Success only when a Showtime training line was found.
			if(lineResult.endLoop){
				success = (lineResult.obj != null && ((Integer)lineResult.obj) == 1);
			}
			else{
				success = false;
			}
			if(success){
				// Trained: switch to testing, start the recovery thread and send the first esTest
				// query right away.
				clientState = ClientState.csNormal;
				eqState = EquipState.esTest;
				AdslEnvironment.EqTesting = true;
				AdslEnvironment.mainActivity.startShow();
				recoveryThread = new EqRecoveryThread();
				recoveryThread.setEnabled(true);
				eqTestLoop();
			}
			else{
				// Not trained yet: after 90 s report failure and stop; otherwise wait 3 s and
				// query again.
				boolean timeout = (System.currentTimeMillis()-syncStart > 90000);
				if(timeout){
					AdslEnvironment.showHomeStatus("线路开放");
					AdslEnvironment.mainActivity.failShow();
				}
				if(!timeout){
					new Thread(){
						public void run(){
							long tm = System.currentTimeMillis();
							while(System.currentTimeMillis() - tm < 3000){
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							}
							eqTestLoop();
						}
					}.start();	
				}
			}
		}
		
	}
	
	class EqTestHandler extends EqCmdHandler{
		public EqTestHandler(ArrayList<String> output) {
			super(output);
		}

		@Override
		public LineParseResult onOutputLine(String line) {
			// On each value line the first column is the local or downstream value and the second
			// the remote or upstream one.
			double[] dp = getLinePartV(line, "SNR (dB):", 16, 32);
			int valueStart = 16, avalueStart = 32;
			
			if(dp != null){
				lineData.setRemoteMarg(dp[1]);
				lineData.setLocalMarg(dp[0]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "Attn(dB):", valueStart, avalueStart);
			if(dp != null){
				lineData.setRemoteAttn(dp[1]);
				lineData.setLocalAttn(dp[0]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "Pwr(dBm):", valueStart, avalueStart);
			if(dp != null){
				lineData.setRemotePwr(dp[1]);
				lineData.setLocalPwr(dp[0]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "Rate (Kbps):", valueStart, avalueStart);
			if(dp != null){
				lineData.setDownSpeed((int)dp[0]);
				lineData.setUpSpeed((int)dp[1]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "Max(Kbps):", valueStart, avalueStart);
			if(dp != null){
				lineData.setMaxDownSpeed((int)dp[0]);
				lineData.setMaxUpSpeed((int)dp[1]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "SFErr:", valueStart, avalueStart);
			if(dp != null){
				lineData.setCRC((int)dp[0]);
				lineData.setCRC_U((int)dp[1]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "RSCorr:", valueStart, avalueStart);
			if(dp != null){
				lineData.setFEC((int)dp[0]);
				lineData.setFEC_U((int)dp[1]);
				return this.lineResult;
			}
			
			dp = getLinePartV(line, "HEC:", valueStart, avalueStart);
			if(dp != null){
				lineData.setHEC((int)dp[0]);
				lineData.setHEC_U((int)dp[1]);
				return this.lineResult;
			}
			
			if(line.contains("Mode:")){
				// The mode text starts at column 24.
				lineData.setStandard(line.substring(24).trim());
				return this.lineResult;
			}
			
			if(line.contains("Channel:")){
				// FAST in any letter case means a fast channel; anything else counts as
				// interleaved.
				if(line.toUpperCase().contains("FAST")){
					lineData.setSpType(LineData.SpeedType.stFAST);
				}
				else{
					lineData.setSpType(LineData.SpeedType.stINTV);
				}
				return this.lineResult;
			}
			
			return this.lineResult;
		}
		
		@Override
		public void run(){
			try{
				parseOutput();
				onLineData(lineData);
			}
			finally{
				// Runs in finally so that a parse error still moves the cycle on to esBits.
				eqState = EquipState.esBits;
				if(AdslEnvironment.EqTesting){
					eqTestLoop();
				}
			}
		}

	}
	
	class EqBitsHandler extends EqCmdHandler{
		public EqBitsHandler(ArrayList<String> output) {
			super(output);
		}

		@Override
		public LineParseResult onOutputLine(String line) {
			// Stage 0 skips lines until the table header. Stage 1 reads the tone from columns 3 to
			// 15 and the bits from column 16 on. A line of 16 characters or fewer, or a negative
			// tone, ends the table, and rows that fail to parse are skipped.
			int linetp =((Integer) lineResult.obj).intValue();
			if(linetp == 0){
				if(line.contains("Tone number      Bit Allocation")){
					lineResult.obj = new Integer(1);
				}
			}
			else if(linetp == 1){
				if(line.length() > 16){
					try{
						int tone = Integer.parseInt(line.substring(3, 16).trim()), bits;
						if(tone < 0){
							lineResult.endLoop = true;
						}
						else{
							bits = Integer.parseInt(line.substring(16).trim());
							tonebits.put(tone, bits);
						}						
					}
					catch(NumberFormatException ex){}
				}
				else{
					lineResult.endLoop = true;
				}
			}
			return this.lineResult;
		}
		
		@Override
		public void run(){
			// Reset the stage and the map first, because both are shared across runs.
			lineResult.obj = new Integer(0);
			tonebits.clear();
			try{
				parseOutput();
				onToneData(tonebits);
				AdslEnvironment.showMainStatus("成功获取数据");
			}
			finally{
				eqState = EquipState.esTest;
				if(AdslEnvironment.EqTesting){
					// Keeps rounds EQ_LOOP_SEP apart: if this round took 700 ms since testStart,
					// the next one starts after 1950 - 700 = 1250 ms.
					new EqLoopStarter(EQ_LOOP_SEP + testStart - System.currentTimeMillis());
				}
			}
		}
	}
	
	/**
	 * Each console matcher applies only in the client state expected at that step of the login.
	 */
	private boolean isPrompt(String s){
		return (clientState == ClientState.csNormal
				&& "> ".equals(s));
	}
	
	private boolean isLogin(String s){
		return (clientState == ClientState.csNone
				&& s.contains("Login:"));
	}
	
	private boolean isPassword(String s){		
		return (clientState == ClientState.csUser
				&& s.contains("Password:"));
	}
	
	private boolean isLoginFail(String s){
		return (s.contains("Login incorrect")
				|| s.contains("Login fail")
				|| s.contains("登录失败"));
	}	

	private boolean isdigit(int c){
		return (c >= '0' && c <= '9');
	}
	
	private ArrayList<String> readBuff;


	@Override
	public void run() {
	}

	private void sendTelnetCommand(String string) {
	}

}
