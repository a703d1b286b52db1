/*
 * Provides a debug screen that sends text commands, picked in a spinner, over the socket held in
 * Environment and shows the replies in etShow. The names and cmds arrays run in parallel: spinner
 * position i shows names[i] and sends cmds[i]. Each send runs on a new worker thread, and results
 * reach the UI only as handler messages: what=2 carries raw stream chunks, which are also logged
 * to a file, and any other what carries whole messages. runCmd reads one reply line and reconnects
 * once on failure, while runCmd2 and runCmd3 collect chunks until an end marker or a shell prompt
 * appears. startSocket opens the connection when the screen is created and reports whether it
 * succeeded.
 */
package com.zz.testengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.util.FileUtil;

import java.net.SocketTimeoutException;

public class TestApiActivity extends BaseActivity {
	
	private EditText etShow;
	private EditText etPort;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.test_engine, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
	    finish();
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.testapi);
		etShow = (EditText) findViewById(R.id.etShow);
		etPort = (EditText) findViewById(R.id.etPort);
		
		final Spinner spMsg = (Spinner) findViewById(R.id.spMsg);
		// The adapter shows names, so the selected position indexes cmds directly. Both arrays
		// must keep the same length and order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, names);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMsg.setAdapter(adapter);
		
		Button btnSend=(Button)findViewById(R.id.sendCmd);
		btnSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				etShow.setText("");
				
				// Captured as a final local so the worker thread uses the position as it was at
				// the moment of the click.
				final int index = spMsg.getSelectedItemPosition();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// Position 0 is routed to testTelnet instead of being written to the
						// socket.
						if(index==0) {
							testTelnet();
						}
						else if(index==names.length-1
								|| index==names.length-2
								|| index==names.length-3
								|| index==names.length-5) {
							// With 36 entries these are positions 35, 34, 33 and 31 (ifconfig,
							// route, traceroute data and ping data). Their multi-line replies are
							// read until the text "END" arrives.
							runCmd2(cmds[index], "END");
						}
						else if(index==18
								|| index==19
								|| index==20
								|| index==21
								|| index==22
								|| index==23
								|| index==24
								|| index==25
								|| index==26) {
							// commands for the speed test board are answered by a shell prompt
							String serverPrompt="/ #";
							
							// Covers positions 18 to 26. This includes 23, which sends
							// EXT_TEST_BOARD_STOP rather than a board shell command.
							runCmd3(cmds[index],
									serverPrompt);
						}
						else {
							// Every other position expects a single-line reply.
							runCmd(cmds[index]);
						}

					}
				}).start();
			}
			
		});
		
		//test connect
		startSocket();
	}

	/**
	 * Opens the socket on a worker thread, because Android does not allow network I/O on the main
	 * thread, then posts the outcome as a what=1 message.
	 */
	protected void startSocket() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Environment.initSocket();
				
				// Counts as a failure if the socket was never created, did not connect, or has
				// already been closed.
				if(Environment.socket==null || !Environment.socket.isConnected()||Environment.socket.isClosed()) {
					handler.obtainMessage(1, "无法连接到路由器.端口:4399,ip:198.168.1.1").sendToTarget();
				}
				else {
					handler.obtainMessage(1, "已经连接到路由器").sendToTarget();
				}
			}
		}).start();
		
	}

	public void testTelnet() {

	}

	/**
	 * Each entry is "CMD:" or "EXT:" followed by the enum's value, optionally followed by
	 * ",KEY:value" parameters. At send time runCmd appends ",PORT:n" to the two GPIO entries.
	 */
	String[] cmds={"TELNETTEST", 
			"CMD:"+CmdMessage.MSG_DEVICE_INFO_GET.getValue(),
			"CMD:"+CmdMessage.MSG_PON_INFO_GET.getValue(),
			"CMD:"+CmdMessage.MSG_LAN_INFO_GET.getValue(),
			"CMD:"+CmdMessage.MSG_LOID_GET.getValue(),
			"CMD:"+CmdMessage.MSG_REMOTE_INFO_GET.getValue(),
			"CMD:"+CmdMessage.MSG_WAN_INFO_GET.getValue(),
			"CMD:"+CmdMessage.MSG_WAN_STATUS_GET.getValue(),
			"CMD:"+CmdMessage.MSG_PON_TYPE_GET.getValue(),
			"CMD:"+CmdMessage.MSG_SWITCH_MODE_GET.getValue(),
			"CMD:"+CmdMessage.MSG_SWITCH_MODE_SET.getValue()+",MODE:1",
			"CMD:"+CmdMessage.MSG_SWITCH_MODE_SET.getValue()+",MODE:2",
			"CMD:"+CmdMessage.MSG_SWITCH_MODE_SET.getValue()+",MODE:3",
			"CMD:"+CmdMessage.MSG_SWITCH_MODE_SET.getValue()+",MODE:4",
			"CMD:"+CmdMessage.MSG_SWITCH_MODE_SET.getValue()+",MODE:5",
			
			"CMD:"+CmdMessage.MSG_OPEN_GPIO.getValue(),
			"CMD:"+CmdMessage.MSG_CLOSE_GPIO.getValue(),
			
			"EXT:"+ExtCmdMessage.EXT_TEST_SCAN.getValue(),
			
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",ifconfig eth2 172.10.10.10",
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",ftp-pppoe 172.10.10.1 21 uftp uftp 1GB 64",
			
			
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",ifconfig",
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",ifconfig eth2 up",
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",udhcpc -i eth2",
			
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_STOP.getValue(),
			
			
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",pppoe.sh test test eth2",
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",killall pppd",
			"EXT:"+ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()+",pppd file /etc/eth2.pppoe &",
			
			
			"CMD:"+CmdMessage.MSG_START_FTP_SPEEDTEST.getValue()+",ADDRESS:172.10.10.1,PORT:21,USERNAME:uftp,PASSWORD:uftp,FILEPATH:1GB,BUFFERSIZE:8",
			"CMD:"+CmdMessage.MSG_GET_FTP_SPEEDTEST.getValue(),
			"CMD:"+CmdMessage.MSG_STOP_FTP_SPEEDTEST.getValue(),
			
			"CMD:"+CmdMessage.MSG_PING.getValue()+",IPADDRESS:127.0.0.1,COUNT:10",
			"CMD:"+CmdMessage.MSG_PING_GET.getValue(),
			
			"CMD:"+CmdMessage.MSG_TRACEROUTE.getValue()+",IPADDRESS:127.0.0.1",
			"CMD:"+CmdMessage.MSG_TRACEROUTE_GET.getValue(),
			
			"CMD:"+CmdMessage.MSG_ROUTE_GET.getValue(),
			"CMD:"+CmdMessage.MSG_IFCONFIG_GET.getValue(),
			
			
	};

	/**
	 * Spinner labels, index-aligned with cmds. The dispatch in onCreate depends on these positions
	 * (0, 18 to 26, and offsets from the end), so inserting an entry changes which reader handles
	 * which command.
	 */
	String[] names={"TELNETTEST", 
			"获取设备信息",
			"获取XPON信息",
			"获取LAN信息",
			"获取loid信息",
			"获取远程信息",
			"获取wan信息",
			"获取wan状态信息",
			"PON类型",
			"当前模式",
			
			
			"PON路由器模式",
			"普通路由器模式(LAN2(GMAC1)+1(WAN2(GMAC0))",
			"普通路由器模式(LAN1(GMAC0),LAN2(GMAC1))+1(WAN3(GMAC3))",
			"二层交换抓包模式",
			"二层交换端口(LAN1(GMAC0),LAN2(GMAC1),LAN3(GMAC2))",
			
			
			"打开GPIO",
			"关闭GPIO",
			
			
			"scan测试",
			
			"设置ip(测速板子)",
			"Ftp测速(测速板子)",
			
			"ifConfig(测速板子)",
			"ifconfig eth2 up",
			"udhcpc -i eth2",
			"停止测速(测速板子)",
			"开始pppoe(测速板子)",
			"停止pppoe(测速板子)",
			"开始pppoe(测速板子)2",
			
			
			"开始ftp测速",
			"获取ftp测速数据",
			"停止ftp测速",
			
			"开始ping",
			"ping数据获取",
			
			"开始traceroute",
			"traceroute数据获取",
			
			"route",
			"ifconfig",
			
	};
	
	/**
	 * Sends one command line and takes exactly one reply line, reporting everything through
	 * handler as what=1. It runs on a worker thread.
	 */
	public void runCmd(String cmd) {
	
		if(cmd.equals("CMD:"+CmdMessage.MSG_OPEN_GPIO.getValue())
				||cmd.equals("CMD:"+CmdMessage.MSG_CLOSE_GPIO.getValue())) {
			
			if(etPort.getText()==null) {
    			handler.obtainMessage(1, "请设置GPIO口").sendToTarget();
    			return;
			}
			else {
				// The port is taken exactly as typed, so entering "3" appends ",PORT:3".
				cmd+=",PORT:"+etPort.getText().toString();
			}
		}
		
		// The outgoing command is echoed into etShow before it is sent.
		handler.obtainMessage(1, cmd).sendToTarget();
		
		try {
			
            // The newline ends the command, and the reply is expected as a single line for
            // readLine.
            Environment.socketOut.writeBytes(cmd+ "\n");
            Environment.socketOut.flush();
            
            String tmp=Environment.socketIn.readLine();
            
            if(tmp==null) {
            	// A null line means the stream has ended. Throwing here sends that case into the
            	// reconnect path below.
            	throw new RuntimeException("");
            }
            
            handler.obtainMessage(1, tmp).sendToTarget();
            handler.obtainMessage(1, "---------------").sendToTarget();
            
        } catch (SocketTimeoutException ex) {
        	// A timeout only reports and does not reconnect. It is listed before the general catch
        	// so that catch does not take it.
        	handler.obtainMessage(1, "读取数据超时").sendToTarget();
        	
        } catch (Exception e) {
        	handler.obtainMessage(1, "网络断开重连").sendToTarget();
        	
        	try {
        		
        		// Any other failure reopens the socket and retries the command once. A second
        		// failure only shows the error.
        		Environment.initSocket();
        		Environment.socketOut.writeBytes(cmd+ "\n");
                String tmp=Environment.socketIn.readLine();
                handler.obtainMessage(1, tmp).sendToTarget();
                handler.obtainMessage(1, "---------------").sendToTarget();
			} catch (Exception e2) {

								
				handler.obtainMessage(1, "无法连接!").sendToTarget();
			}
			
		}		
		
	}
	
	
	/**
	 * Streams a reply that may span many reads. Each chunk is shown and logged as what=2 and
	 * appended to sb, and the loop stops when endFlag appears in the text so far, when the stream
	 * ends, or after more than 4 failed reads.
	 */
	public void runCmd2(String cmd, String endFlag) {
		
		handler.obtainMessage(1, cmd).sendToTarget();
		
		try {
			
            Environment.socketOut.writeBytes(cmd+ "\n");
            Environment.socketOut.flush();
            
            String tmp=null;
            StringBuilder sb=new StringBuilder();
            
            int count=0;
            do {

                try {

                	// Reads at most 2048 characters per pass, so a longer reply arrives over
                	// several passes.
                	char[] t=new char[2048];
                	int len=0;
                	if((len=Environment.socketIn.read(t))>0){
                		tmp=new String(t, 0, len);
                		sb.append(tmp);
                		
                		handler.obtainMessage(2, tmp).sendToTarget();
                	}
                	
                	if(len<0) {
                		break;
                	}
                	
                	// The whole accumulated text is checked, not just the last chunk, so a marker
                	// split across reads (for example "EN" and then "D") is still found.
                	String q=sb.toString();
                	if(q.indexOf(endFlag) > -1) {
                		break;
                	}
    				
                } catch (Exception e) {
                	// Per-read errors such as a read timeout are counted instead of ending the
                	// loop, and the fifth one stops it.
                	count++;
				}
                
                if(count>4) {
                	handler.obtainMessage(1, "读取数据超时超过4次").sendToTarget();
                	
                	break;
                }
                
			}
            while(true);
            
        } catch (SocketTimeoutException ex) {
        	// Only the write and the flush can reach these outer catches, because every read error
        	// is absorbed inside the loop.
        	handler.obtainMessage(1, "读取数据超时").sendToTarget();
        	
        } catch (Exception e) {
        	
		}		
		
	}

	/**
	 * Works like runCmd2, but for a shell session: the command ends with \r\n, and the reply
	 * counts as complete once the prompt shows up in the text that follows the line echoing the
	 * command.
	 */
	public void runCmd3(String cmd, String startFlag) {

		handler.obtainMessage(1, cmd).sendToTarget();
		
		try {
			
            Environment.socketOut.writeBytes(cmd+ "\r\n");
            Environment.socketOut.flush();
            
            String tmp=null;
            StringBuilder sb=new StringBuilder();
            
            int count=0;
            // stays true until the echo of the sent command has been seen
            boolean CONFIG_FLAG=true;
            do {

                try {

                	char[] t=new char[2048];
                	int len=0;
                	if((len=Environment.socketIn.read(t))>0){
                		tmp=new String(t, 0, len);
                		sb.append(tmp);
                		
                		handler.obtainMessage(2, tmp).sendToTarget();
                	}

                	if(len<0) {
                		break;
                	}

                	String q=sb.toString();
                	// The whole buffer is re-split and rescanned on every pass, so lines cut
                	// across two reads are judged once they are complete.
                	String[] lines=q.split("\n");
                	
                	StringBuilder sb2=new StringBuilder();
                	for(String line : lines) {
                		// Matches the prompt, a space and the command exactly as sent. With
                		// startFlag "/ #" and cmd "X", a line beginning "/ # X" sets CONFIG_FLAG
                		// to false.
                		if(line.startsWith(startFlag+" "+cmd)) {
                			CONFIG_FLAG=false;
                		}
                		else {
                			if(!CONFIG_FLAG) {
                    			sb2.append(line);
                    			sb2.append("\n");
                    			
                    		}
                		}
                		
                	}
                	
                	// Finishes once the prompt appears in the text kept after the echo, meaning
                	// the shell is ready for its next command.
                	if(sb2.toString().indexOf(startFlag) > -1) {
                		break;
                	}
    				
                } catch (Exception e) {
                	// Read errors are counted, and the loop stops when there are more than 10.
                	count++;
				}
                
                if(count>10) {
                	handler.obtainMessage(1, "读取数据超时超过4次").sendToTarget();
                	
                	break;
                }
                
			}
            while(true);
            
        } catch (SocketTimeoutException ex) {
        	handler.obtainMessage(1, "读取数据超时").sendToTarget();
        	
        } catch (Exception e) {
        	
		}		
		
	
		
	}

	
	/**
	 * Created together with the activity on the UI thread, so handleMessage runs there. It is the
	 * only place the worker threads' output reaches etShow.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// A what=2 chunk is appended as it arrives, so consecutive chunks join back into the
			// original text. Any other what is a whole message and gets a trailing newline.
			if(msg.what==2){
				
        		// A null obj is shown as "null value" instead of throwing.
        		String v=msg.obj!=null?msg.obj.toString():"null value";
        		etShow.append(v);
        		
        		String _LOG_DIR="/sdcard/zznew/log2.txt";
        		FileUtil.writeFile(_LOG_DIR, v, true);
        	}
        	else {
        		
        		String v=msg.obj!=null?msg.obj.toString():"null value";
                etShow.append(v+"\n");
        	}
		}
	};
	
}
