/*
 * Builds text commands for an extension test board, each instance holding one command fragment in
 * cmd that getSignal wraps as "EXT:" plus the board command value from ExtCmdMessage, the fragment
 * and a CRLF terminator. Every fragment starts with a comma followed by a shell-style line. The
 * six-argument constructor assembles an ftp-pppoe line, while the static factories produce fixed
 * interface, address, route, DHCP and HTTP-test lines. The static-address-with-gateway factory
 * returns two instances, address first and default route second.
 */
package com.dalrevex.sdk.service.signal.ext;

import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class StartHighSpeedFTPTest extends BaseSignal {

    private String ipaddress;

    private String port;

    private String user;

    private String passwd;

    private String file;

    private String cmd;
    private String bufferSize;

    /**
     * Joins the six values after ",ftp-pppoe ", each followed by one space, so the result ends
     * with a trailing space; for example ("h","21","u","p","f","64") gives ",ftp-pppoe h 21 u p f
     * 64 ", and a null argument appears as the text "null".
     */
    public StartHighSpeedFTPTest(String ipaddress, String port
            , String user, String passwd, String file, String bufferSize) {
        this.ipaddress = ipaddress;
        this.port = port;
        this.user = user;
        this.passwd = passwd;
        this.file = file;
        this.bufferSize = bufferSize;
        /**cmd以逗号开头，参数之间用空格分隔*/
        cmd = new StringBuffer().append(",ftp-pppoe ")
                .append(this.ipaddress + " ")
                .append(this.port + " ")
                .append(this.user + " ")
                .append(this.passwd + " ")
                .append(this.file + " ")
                .append(this.bufferSize + " ")
                .toString();
    }

    /**
     * Takes the fragment verbatim and leaves the other fields null, so only the fragment decides
     * what getSignal emits.
     */
    public StartHighSpeedFTPTest(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Concatenates head and tail with no separator, so any spacing between them must already be
     * inside tail.
     */
    public StartHighSpeedFTPTest(String head, String tail) {

        cmd = head;
        cmd += tail;
    }

    @Override
    public String getSignal() {
        // For the fragment ",ifconfig" the result is "EXT:", then the board command value, then
        // ",ifconfig", then CRLF.
        return "EXT:" + ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue() + cmd + "\r\n";
    }

    /**
     * The fragment is a lone comma, so nothing follows the board command value except that comma
     * and CRLF.
     */
    public static StartHighSpeedFTPTest isHighSpeedCardOpen() {
        /**开始检查网卡是否已经开启*/
        return new StartHighSpeedFTPTest(",");
    }

    public static StartHighSpeedFTPTest startHighSpeedNetworkCard() {
        /**开启网络接口*/
        return new StartHighSpeedFTPTest(",ifconfig eth0 up");
    }

    public static StartHighSpeedFTPTest startHighSpeedIfconfig() {
        /**查询ifconfig*/
        return new StartHighSpeedFTPTest(",ifconfig");
    }

    public static StartHighSpeedFTPTest setHighSpeedStaticIpaddress(String ipaddress, String netmask) {
        /**设置为静态IP，末尾没有换行"\n"*/
        return new StartHighSpeedFTPTest(",ifconfig eth0 " + ipaddress, " netmask " + netmask);
    }

    public static StartHighSpeedFTPTest startHighSpeedHTTPTest(String address, String path) {
        // path comes before the quoted address, separated by a single space.
        return new StartHighSpeedFTPTest(",/udisk/http-bin.dat " + path + " " + CommonUtil.quote(address));
    }

    /**
     * Unlike the two-argument overload, address and netmask go into one string, and the default
     * route via gateway is a separate second command.
     */
    public static List<StartHighSpeedFTPTest> setHighSpeedStaticIpaddress(String ipaddress, String netmask, String gateway) {
        List<StartHighSpeedFTPTest> lists = new ArrayList<>();
        //设置IP地址,子网掩码
        StartHighSpeedFTPTest test1 = new StartHighSpeedFTPTest(",ifconfig eth0 " + ipaddress + " netmask " + netmask);
        lists.add(test1);
        //添加默认网关
        StartHighSpeedFTPTest test2 = new StartHighSpeedFTPTest(",route add default gw " + gateway);
        lists.add(test2);
        return lists;
    }

    public static StartHighSpeedFTPTest setHighSpeedDhcpSignal() {
        //udhcpc -i eth0 自动获取ip
        return new StartHighSpeedFTPTest(",udhcpc -i eth0");
    }


}
