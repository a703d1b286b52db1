package com.dalrevex.sdk.service.signal;

import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.onutest.ItmsInfo;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.signal.cmd.*;
import com.dalrevex.sdk.service.signal.ext.GetVersionSignal;
import com.dalrevex.sdk.service.signal.ext.HSpeedTest;
import com.dalrevex.sdk.service.signal.ext.TestOffHspeed;
import com.dalrevex.sdk.service.signal.telnet.*;

import org.junit.Test;

/**
 * The command texts the main-menu jobs send: socket "CMD:<code>[,KEY:value…]", "EXT:<code>…\r\n"
 * and board shell lines.
 */
public class SignalTextTest {

    @Test
    public void socketCommandsOfTheJobs() {
        WanConfigInfo wan = new WanConfigInfo();
        wan.setWanIfName("2_INTERNET_R_VID_");
        wan.setRouteModel("Route");
        wan.setIpMode("PPPoE");
        wan.setServiceType("INTERNET");
        wan.setNat(true);
        wan.setVlanId("0");
        wan.setVlan8021p("-1");
        wan.setUserName("u");
        wan.setPassword("p");
        wan.setBindPort1(true);
        wan.setBindPort4(true);
        ItmsInfo itms = new ItmsInfo();
        itms.setAcsURL("http://acs:9090/acs");
        itms.setAcsUser("a");
        LoIdInfo loid = new LoIdInfo();
        loid.setLoId("L1");
        String[][] texts = {
                {new SetSwitchModeSignal(4).getSignal(), "CMD:4,MODE:4"},
                {new GetSwitchModeTypeSignal().getSignal(), "CMD:5"},
                {new OpenGpioSignal(17).getSignal(), "CMD:6,PORT:17"},
                {new CloseGpioSignal(8).getSignal(), "CMD:7,PORT:8"},
                {new GetDeviceInfoSignal().getSignal(), "CMD:8"},
                {new GetXPonInfoSignal().getSignal(), "CMD:9"},
                {new GetRemoteConfigInfoSignal().getSignal(), "CMD:10"},
                {new GetItmsInfoSignal().getSignal(), "CMD:11"},
                {new SetItmsInfoSignal(itms).getSignal(), "CMD:12,ACSURL:http://acs:9090/acs,ACSUSER:a"},
                {new GetDhcpInfoSignal().getSignal(), "CMD:13"},
                {new GetLoIdInfoSignal().getSignal(), "CMD:15"},
                {new SetLoIdInfoSignal(loid).getSignal(), "CMD:16,LOID:L1"},
                {new GetWanConfigInfoSignal().getSignal(), "CMD:17"},
                {new AddWanConfigInfoSignal(wan).getSignal(), "CMD:18,WANNAME:2_INTERNET_R_VID_,ROUTEMODE:Route,"
                        + "IPMODE:PPPoE,ROUTESERVICETYPE:INTERNET,ENABLENAT:1,ENABLEVLAN:0,VLANID:0,8021P:-1,"
                        + "USERNAME:u,PASSWORD:p,PORTMAP:9"},
                {new DeleteWanConfigInfoSignal(wan).getSignal(), "CMD:20,WANNAME:2_INTERNET_R_VID_"},
                {new DownloadImageStartSignal().getSignal(), "CMD:25"},
                {new DownloadImageEndSignal().getSignal(), "CMD:26"},
                {new GetWanStatusSignal().getSignal(), "CMD:29"},
                {new GetPPPoeStatusSignal("2_INTERNET_R_VID_").getSignal(), "CMD:31,WANNAME:2_INTERNET_R_VID_"},
                {new StopHttpSpeed().getSignal(), "CMD:36"},
                {new StartPingSignal("8.8.8.8", 10).getSignal(), "CMD:38,IPADDRESS:8.8.8.8,COUNT:10"},
                {new GetPingSignal().getSignal(), "CMD:39"},
                {new StartTraceRouteSignal("8.8.8.8").getSignal(), "CMD:40,IPADDRESS:8.8.8.8"},
                {new GetTraceRouteSignal().getSignal(), "CMD:41"},
                {new GetRouteSignal().getSignal(), "CMD:42"},
                {new GetIfConfigSignal().getSignal(), "CMD:43"},
                {new GetPonTypeSignal().getSignal(), "CMD:45"},
                {new StartIfConfigSignal().getSignal(), "CMD:46"},
                {new StartIPTVSignal().getSignal(), "CMD:47"},
                {new StopNormalSpeedIPTVSpeedTestSignal().getSignal(), "CMD:48"},
                {new GetIPTVSignal().getSignal(), "CMD:49"},
                {new GetPonIdSignal().getSignal(), "CMD:50"},
                {new CalibrationTimeSignal("2024-01-02", "03:04:05").getSignal(), "CMD:56,DATE:2024-01-02,TIME:03:04:05"},
                {new StartCapturePackageSignal("cap2").getSignal(), "CMD:57,FILENAME:cap2"},
                {new StopCapturePackageSignal().getSignal(), "CMD:58"},
                {new USBIsReadySignal().getSignal(), "CMD:59"},
                {new HSpeedTest().getSignal(), "EXT:7\r\n"},
                {new TestOffHspeed().getSignal(), "EXT:8\r\n"},
                {new GetVersionSignal().getSignal(), "EXT:1,cat /proc/version\r\n"},
        };
        for (String[] text : texts) {
            assertEquals(text[1], text[0]);
        }
    }

    @Test
    public void boardShellLinesOfTheSpeedTestJobs() {
        String[][] texts = {
                {new GetIpSignal().getSignal(), "udhcpc -i eth0 &"},
                {new TcpRmemSignal().getSignal(), "echo 32768 131072 16777216 > /proc/sys/net/ipv4/tcp_rmem"},
                {new KillallSignal("hxbox").getSignal(), "killall hxbox"},
                {new NetOffSignal().getSignal(), "ifconfig eth0 down"},
                {new NetOnSignal().getSignal(), "ifconfig eth0 up"},
                {new CDUdiskSignal().getSignal(), "cd /udisk"},
                {new RmSignal("*.log").getSignal(), "rm *.log"},
                {new CopySignal("/udisk/lib/libgcc_s.so.1 /lib/").getSignal(), "cp /udisk/lib/libgcc_s.so.1 /lib/"},
                // values are single-quoted for the shell, a quote inside closed and escaped
                {new TelnetShangHaiSignal("n", "p'w", "u", "0", "W1").getSignal(),
                        "./hxbox -n 'n' -p 'p'\\''w' -u 'u' -t '0' -s 'W1' --curl-buffer-size 512"},
                {new TelnetShangHaiMutliSignal("n", "p", "u", "0", "W1").getSignal(),
                        "./hxbox -l 2 -c ./settings.json -n 'n' -p 'p' -u 'u' -t '0' -s 'W1' --timeout=10"
                                + " --web-port=14567 --curl-buffer-size 512 &"},
                {new IfconfigSignal("eth0:0 198.168.1.2").getSignal(), "ifconfig eth0:0 198.168.1.2"},
                {new TerminationSignal().getSignal(), "killall hxbox"},
                {new TelnetHighVersionSignal().getSignal(), "cat /proc/version"},
                {new DownSignal("wget http://h/wget_hbox.sh").getSignal(), "wget http://h/wget_hbox.sh"},
                {new AuthoritySignal("wget_hbox.sh").getSignal(), "chmod +x wget_hbox.sh"},
                {new ExComandSignal("wget_hbox.sh").getSignal(), "./wget_hbox.sh"},
                {new WriteMacSignal("e0fc0000a1").getSignal(), "echo e0fc0000a1 > mac.inc"},
        };
        for (String[] text : texts) {
            assertEquals(text[1], text[0]);
        }
    }
}
