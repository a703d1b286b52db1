/*
 * Factory methods build every shell line the high-speed board runs; the private constructor means
 * lines only come from them. Some lines must go in order: startHighSpeedPPPoe1 before
 * startHighSpeedPPPoe2, and pushDownResultEcho1, then pushDownResultEcho2, then pushDownResultCat.
 * Caller values are wrapped by quote, except bufferSize and ipAddress, which are inserted as
 * given. The four QH_BIN steps end in "&", so the shell returns at once and the board's answer to
 * the line itself carries no result.
 */
package com.dalrevex.sdk.service.signal.ext;

import static com.dalrevex.sdk.util.CommonUtil.quote;

/**
 * Shell lines for the high-speed test board, sent as StartHighSpeedFTPTest sends them: the
 * board code, then cmd (which begins with a comma), then "\r\n".
 */
public class HighSpeedTestSignal extends StartHighSpeedFTPTest {

    /**
     * The speed-test server requests of stages 1-4 write their answer to /udisk/qh<stage>.txt;
     * CatQh reads it and DeleteFileSignal removes it.
     */
    private static final String QH_BIN = "/udisk/qh-bin.dat";
    /**
     * Written in two halves, then piped into QH_BIN; echo -n adds no line end, so halves "ab" and
     * "cd" leave "abcd" in the file.
     */
    private static final String DOWN_RESULT_FILE = "/udisk/down.json";

    private HighSpeedTestSignal(String cmd) {
        super(cmd);
    }

    public static HighSpeedTestSignal isHighSpeedCardOpen() {
        // 开始检查网卡是否已经开启：空命令，只看测试板是否应答
        return new HighSpeedTestSignal(",");
    }

    public static HighSpeedTestSignal startHighSpeedPPPoe1(String user, String password) {
        // PPPoE拨号第一步：写入账号和密码
        return new HighSpeedTestSignal(",pppoe.sh " + quote(user) + " " + quote(password) + " eth0");
    }

    public static HighSpeedTestSignal startHighSpeedPPPoe2() {
        // PPPoE拨号第二步：启动pppd
        return new HighSpeedTestSignal(",pppd file /etc/eth0.pppoe &");
    }

    /**
     * Ends both the HTTP test binary started by startHighSpeedHTTPTest and any pppd started by
     * startHighSpeedPPPoe2.
     */
    public static HighSpeedTestSignal stopHighSpeedHttpTest() {
        // 停止测速和拨号
        return new HighSpeedTestSignal(",killall http-bin.dat pppd");
    }

    public static HighSpeedTestSignal delDefualt() {
        // 删除默认路由
        return new HighSpeedTestSignal(",route del default");
    }

    public static HighSpeedTestSignal addDefaule(String ipAddress) {
        // 添加默认路由
        return new HighSpeedTestSignal(",route add default gw " + ipAddress);
    }

    public static HighSpeedTestSignal getAddress() {
        // 请求测试地址：U盘上保存的测速地址
        return new HighSpeedTestSignal(",cat /udisk/address.txt");
    }

    public static HighSpeedTestSignal startHighSpeedHTTPTest(String url, String bufferSize, int threadNum) {
        // One url per thread, separated by spaces; 0 or 1 thread sends it once.
        StringBuilder builder = new StringBuilder(",/udisk/http-bin.dat " + bufferSize + " " + quote(url));
        for (int i = 1; i < threadNum; i++) {
            builder.append(" ").append(quote(url));
        }
        return new HighSpeedTestSignal(builder.toString());
    }

    /**
     * The four caller values are quoted one by one, so each stays a single argument even when it
     * holds spaces.
     */
    public static HighSpeedTestSignal getNodes(String os, String model, String userId, String mac) {
        // 第一步：获取测速节点
        return new HighSpeedTestSignal("," + QH_BIN + " appTsOperAct " + quote(os) + " " + quote(model)
                + " " + quote(userId) + " " + quote(mac) + " > /udisk/qh1.txt &");
    }

    public static HighSpeedTestSignal pushServerQuality(String json) {
        // 第二步：上报节点网络质量
        return new HighSpeedTestSignal("," + QH_BIN + " pushServerQuality " + quote(json) + " > /udisk/qh2.txt &");
    }

    public static HighSpeedTestSignal getDownIndexParam(String json) {
        // 第三步：获取下行测速参数
        return new HighSpeedTestSignal("," + QH_BIN + " getDownIndexParam " + quote(json) + " > /udisk/qh3.txt &");
    }

    /**
     * The ">" truncates the file, so any earlier result is replaced; pushDownResultEcho2 must
     * follow this, not precede it.
     */
    public static HighSpeedTestSignal pushDownResultEcho1(String firstHalf) {
        // 第四步的结果分两半写入文件，这是前一半
        return new HighSpeedTestSignal(",echo -n " + quote(firstHalf) + " > " + DOWN_RESULT_FILE);
    }

    public static HighSpeedTestSignal pushDownResultEcho2(String secondHalf) {
        // 后一半，追加
        return new HighSpeedTestSignal(",echo -n " + quote(secondHalf) + " >> " + DOWN_RESULT_FILE);
    }

    /**
     * Feeds the joined file to QH_BIN on standard input; send only after both halves are written.
     */
    public static HighSpeedTestSignal pushDownResultCat() {
        // 第四步：上报下行测速结果
        return new HighSpeedTestSignal(",cat " + DOWN_RESULT_FILE + " | " + QH_BIN + " pushDownResult > /udisk/qh4.txt &");
    }
}
