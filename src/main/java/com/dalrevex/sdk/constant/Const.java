package com.dalrevex.sdk.constant;

public class Const {
	/**
	 * Static final primitives and strings are inlined into the classes that use them, so changing
	 * a flag needs those classes recompiled.
	 */
	public final static boolean LOCAL_TEMP_TEST = false;
	public final static boolean ADD_EXTRA_SPEED_TEST_IP = false; //测速加309测速源
	public final static String EXTRA_SPEED_TEST_IP = "203.0.113.42"; //309测速ip
	public final static boolean ADD_FOUR_SAME_EXTRA_SPEED_TEST_IP = false; //四个测速源、添加一样的309测速ip
	public final static String LOCAL_SUBMITURL = "http://10.5.5.1:8080/uem/main.in?module=userTestResultByPort&method=save&clientType=android";

	public final static String CONTROLFILE = "/data/data/com.zz.testengine/lib/libcontrol.so";


	/**
	 * The device's host, for the socket and Telnet connections: the system property
	 * testengine.device.host when set (runs and tests point it at a stand-in), else the device's
	 * fixed address.
	 */
	public final static String SERVERADDRESS = System.getProperty("testengine.device.host", "203.0.113.1");
	/**
	 * The download server's base URL (app update, PON images, hxbox files): the system property
	 * testengine.http.base when set, else the server's fixed address. Not final, so runs and tests
	 * may point it at a stand-in.
	 */
	public static String HTTPBASE = System.getProperty("testengine.http.base", "http://203.0.113.10");
	/**
	 * The ADSL modem's Telnet address, for the ADSL line test: the system properties
	 * testengine.modem.host and testengine.modem.port when set, else the modem's fixed address.
	 * Not final, so runs and tests may point them at a stand-in.
	 */
	public static String MODEMADDRESS = System.getProperty("testengine.modem.host", "192.168.1.1");
	public static int MODEMPORT = Integer.getInteger("testengine.modem.port", 23);
	//测试板telnet端口
	public static int TELNETPORT = Integer.getInteger("testengine.telnet.port", 23);

	/**
	 * SERVERPORT and index are not final, so any code may reassign them at runtime.
	 */
	public static int SERVERPORT = Integer.getInteger("testengine.device.port", 4399);
	public static int index = 0;

	public  final static  int HIGH_SPEED_ONE_TEST_MAX_TIME_MILLISECOND = 20000;//高速测速一项最大毫秒数为20秒

	/**
	 * Mode codes are the ints 1 to 4; each mode has its own value.
	 */
	public final static int HIGH_SPEED_MODE = 4;
	public final static int WAN_MODE = 2;
	public final static int ADSL_MODE = 3;
	public final static int ONU_MODE = 1;

	//pon类型
	public final static int PONTYPE_GPON = 1;
	public final static int PONTYPE_EPON = 2;

	public final static String KEY_MESSAGE = "MESSAGE";
	public final static String KEY_INFO = "INFO";

	public final static String HEAD_TYPE_CMD = "CMD";
	public final static String HEAD_TYPE_EXIT = "EXT";
	public final static String STARTFROM = "startFrom";
	public final static String STARTFROM_WAN = "wan";
	public final static String STARTFROM_ONU = "onu";
	public final static String STARTFROM_ADSL = "adsl";

	/**
	 * SUCCESS is the string "0"; compare with equals, not as a number.
	 */
	public final static String SUCCESS = "0";
	public final static String FAIL = "FAIL";
	public final static String EXIT = "EXIT";

	public final static int EXIT_HIGH_SPEED = 10002;

	public final static int MANUL_STOP_HIGH_SPEED = 10003;

	//错误弹框
	public final static int SHOW_SOCKETERROR_INFO = 10000;
	//显示具体信息
	public final static int SHOW_SPEC_DATA = 10001;

	public final static int SHOW_HIGH_SPEED_ZHUANGWEI_SOCKET_URL = 10103;

	public final static int SHOW_UPLOAD_SOCKET_SPEED = 10104;


}
