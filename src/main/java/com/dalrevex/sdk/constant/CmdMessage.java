package com.dalrevex.sdk.constant;

/**
 * Each constant has an explicit code. Use getValue(), not ordinal(): the codes skip 55, and
 * MSG_MAX jumps to 100.
 */
public enum CmdMessage {
	MSG_START_PPPOE (1), //拨号命令
	MSG_STOP_PPPOE(2), //结束拨类命令
	MSG_QUERYSTATUS_PPPOE(3),//查询拨号状态命令
	MSG_SWITCH_MODE_SET(4),//设置工作模式（桥接还是路由
	MSG_SWITCH_MODE_GET(5),//获得工作模式（桥接还是路由
	MSG_OPEN_GPIO(6),//拉高gpio
	MSG_CLOSE_GPIO(7),//拉低gpio

	//获取设备信息,包括设备SN、MAC  IP
	MSG_DEVICE_INFO_GET(8), //获取p:devinfo

	//获取PON口的信息，包括上下行光功率、PON口状态、下载地址
	MSG_PON_INFO_GET(9), //获取p:poninfo， 返回p:devinfo

	//ONU远程服务信息，包括LOID，TR069绑定状态等远程服务信息
	MSG_REMOTE_INFO_GET(10), //获取p:loidinfo，返回p:loidinfo
	//ONU远程TR069信息，包括TR069绑定状态、登录URL,用户名、密码等
	MSG_TR069_INFO_GET(11), //获取p:tr069info
	MSG_TR069_SET(12), //设置p:tr069info2
	//获取ONU本地网络信息，包括LAN端口IP、子网掩码、DHCP、DNS
	MSG_LAN_INFO_GET(13), //获取p:lanconfig
	MSG_LAN_SET(14), //设置p:lanconfig2
	MSG_LOID_GET(15), //获取p:lanconfig//loid信息
	MSG_LOID_SET(16), //设置p:lanconfig2 //loid信息
	//获取WAN信息
	MSG_WAN_INFO_GET(17), //获取p:waninfo
	MSG_WAN_ADD(18), //添加配置p:wanconfig
	MSG_WAN_SET(19), //设置p:wanconfig2
	MSG_WAN_DELETE(20), //删除配置p:wandellist

	MSG_MAC_SET(21), //set mac
	MSG_MAC_GET(22), //get mac
	MSG_SN_SET(23), //set SerialnumberID
	MSG_SN_GET(24), //get SerialnumberID

	MSG_DOWNLOAD_IMAGE_START(25), //start download image
	MSG_DOWNLOAD_IMAGE_END(26), //end download image
	MSG_DOWNLOADING(27), // 获取镜像下载进度
	MSG_SYSTEM_REBOOT(28), //系统重启

	//获取ONU上行状态，比如PON的获取与光猫建立TCP连接状态 wan口的连接状态,主要用于压测中，不想建立连接一段时间内将测试线拔完后，再建立连接无法知晓问题处在那段.
	MSG_WAN_STATUS_GET(29), //获取p: health，{"Result":0,"IsLinkuped":1} //0:与网管连接建立, 1:未与网管连接建立,需要继续获取; 2:获取A壳数据成功时间过长,超出压测规定时间
	MSG_GPON_REGISTER_STATUS_GET(30), //获取GPON在OLT的注册状态，主要用于GPON口已连接，但是没有注册上
	MSG_PPPOE_STATUS_GET(31), //获取PPPOE获取IP成功与否


	MSG_START_FTP_SPEEDTEST(32), //开始测速,FTP测速
	MSG_STOP_FTP_SPEEDTEST(33), //停止测速,FTP测速
	MSG_GET_FTP_SPEEDTEST(34), //获取测速结果json, FTP测速

	MSG_START_HTTP_SPEEDTEST(35), //开始测速,HTTP测速
	MSG_STOP_HTTP_SPEEDTEST(36), //停止测速,HTTP测速
	MSG_GET_HTTP_SPEEDTEST(37), //获取测速结果json, HTTP测速

	MSG_PING(38),
	MSG_PING_GET(39),

	MSG_TRACEROUTE(40),
	MSG_TRACEROUTE_GET(41),

	MSG_ROUTE_GET(42),
	MSG_IFCONFIG_GET(43),

	MSG_MODE_BRIDGE_MIRROR(44),
	MSG_PON_TYPE_GET(45),
	MSG_IFCONFIG(46),
	MSG_START_IPTV(47),//针对组播iptv，真实码流会经过ONU WAN口
	MSG_STOP_IPTV(48),//针对组播iptv，结束获取iptv结果
	MSG_GET_IPTV(49),//针对组播iptv，获取iptvlog文件

	MSG_GET_PON_ID(50),//从onu文件中获取厂商名和设备类型

	MSG_GET_WLAN(51),         //获取wlan信息
	MSG_SET_WLAN(52),		 //设置wlan信息

	MSG_START_SOCKET_SPEEDTEST(53),         //开始socket测速
	MSG_GET_SOCKET_SPEEDTEST(54),         //获取socket测速结果


	/**
	 * 55 is skipped, so from here the code is ordinal()+2. For example, MSG_SET_TIME has ordinal
	 * 54 and code 56.
	 */
	MSG_SET_TIME(56),		 //同步时间
	MSG_TCPDUMP(57),         //osi使用
	MSG_STOP_TCPDUMP(58),		 //osi使用
	MSG_USB_STATUS(59), //usb检测线自检
	MSG_GET_PONID(60), //读取PON ID
	MSG_DELETE_PONID(61), //删除PON ID
	/**
	 * Upper bound marker, not a command; 100 does not follow on from the last code.
	 */
	MSG_MAX	(100);

/**
 * Set only by the constructor.
 */
private int value;
	
	CmdMessage(int val) {
		value = val;
	}
	
	/**
	 * The int code for this command; nothing here maps an int back to a constant.
	 */
	public int getValue()
	{
		return value;
	}
}
