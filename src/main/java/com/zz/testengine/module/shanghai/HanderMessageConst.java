/*
 * Integer codes for the what field of handler messages in the speed test flow, one per state such
 * as wifi, mode switch, board init, DHCP, results and exit.
 */
package com.zz.testengine.module.shanghai;

/**
 * The values are hex and run from 0x1001 to 0x1019 with 0x1011 declared after 0x1012. A new code
 * must avoid them all, since a switch over msg.what cannot have duplicate case labels.
 */
public class HanderMessageConst {
    /**
     * 显示网络状态
     */
    public final static int WIFI_STATE_DISABLEED = 0x1001;
    /**
     * 显示wifi未连接
     */
    public final static int WIFI_CONNECTED_NOT = 0x1002;
    /**
     * wifi连接失败
     */
    public final static int WIFI_CONNECTED_ERROR = 0x1003;
    /**
     * wifi连接成功
     */
    public final static int WIFI_CONNECTED_SUCCESS = 0x1004;
    /**
     * 高速测速板模式切换失败
     */
    public final static int MODE_SWITCH_ERROR = 0x1005;
    /**
     * 高速测速板模式切换成功
     */
    public final static int MODE_SWITCH_SUCCESS = 0x1006;
    /**
     * 高速测速板初始化失败
     */
    public final static int HIGH_INIT_ERROR = 0x1007;
    /**
     * 高速测速板初始化成功
     */
    public final static int HIGH_INIT_SUCCESS = 0x1008;
    /**
     * 终端获取网络地址失败
     */
    public final static int CONFIG_DHCP_ERROR = 0x1009;
    /**
     * 终端获取网络地址成功
     */
    public final static int CONFIG_DHCP_SUCCESS = 0x1010;
    /**
     * 退出测速程序
     */
    public final static int EXIT_HIGHSPEED_TEST = 0x1012;
    /**
     * 停止测试
     */
    public final static int STOP_HIGHSPEED_TEST = 0x1011;
    /**
     * 获取下行信息
     */
    public final static int WAN_INFO_DOWN = 0x1013;
    /**
     * 获取上行信息
     */
    public final static int WAN_INFO_UP = 0x1014;
    /**
     * 测试結果
     */
    public final static int SPEED_TEST_RESULT = 0x1015;
    /**
     * 服务器连接错误
     */
    public final static int SOCKET_ERROR = 0x1016;
    /**
     * 显示
     */
    public final static int SHOW_INFO = 0x1017;
    /**
     * 退出
     */
    public final static int EXIT_TEST = 0x1018;
    /**
     * 获得ip地址
     */
    public final static int IFCONFIG_INFO = 0x1019;
}
