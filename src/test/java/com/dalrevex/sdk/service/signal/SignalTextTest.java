package com.dalrevex.sdk.service.signal;

import static org.junit.Assert.assertEquals;

import com.dalrevex.sdk.pojo.onutest.ItmsInfo;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.service.serviceread.TelnetSignalReadMsg;
import com.dalrevex.sdk.service.signal.cmd.*;
import com.dalrevex.sdk.service.signal.ext.GetVersionSignal;
import com.dalrevex.sdk.service.signal.ext.HSpeedTest;
import com.dalrevex.sdk.service.signal.ext.TestOffHspeed;
import com.dalrevex.sdk.service.signal.telnet.*;

import org.junit.Test;

/**
 * The texts the main-menu jobs send: "CMD:<code>[,KEY:value…]", "EXT:<code>…\r\n", shell lines.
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
        StringBuilder texts = new StringBuilder();
        for (ISignal signal : new ISignal[]{new SetSwitchModeSignal(4), new GetSwitchModeTypeSignal(),
                new OpenGpioSignal(17), new CloseGpioSignal(8), new GetDeviceInfoSignal(), new GetXPonInfoSignal(),
                new GetRemoteConfigInfoSignal(), new GetItmsInfoSignal(), new SetItmsInfoSignal(itms),
                new GetDhcpInfoSignal(), new GetLoIdInfoSignal(), new SetLoIdInfoSignal(loid),
                new GetWanConfigInfoSignal(), new AddWanConfigInfoSignal(wan), new DeleteWanConfigInfoSignal(wan),
                new DownloadImageStartSignal(), new DownloadImageEndSignal(), new GetWanStatusSignal(),
                new GetPPPoeStatusSignal("2_INTERNET_R_VID_"), new StopHttpSpeed(), new StartPingSignal("8.8.8.8", 10),
                new GetPingSignal(), new StartTraceRouteSignal("8.8.8.8"), new GetTraceRouteSignal(),
                new GetRouteSignal(), new GetIfConfigSignal(), new GetPonTypeSignal(), new StartIfConfigSignal(),
                new StartIPTVSignal(), new StopNormalSpeedIPTVSpeedTestSignal(), new GetIPTVSignal(),
                new GetPonIdSignal(), new CalibrationTimeSignal("2024-01-02", "03:04:05"),
                new StartCapturePackageSignal("cap2"), new StopCapturePackageSignal(), new USBIsReadySignal(),
                new HSpeedTest(), new TestOffHspeed(), new GetVersionSignal()}) {
            texts.append(signal.getSignal()).append('|');
        }
        assertEquals("CMD:4,MODE:4|CMD:5|CMD:6,PORT:17|CMD:7,PORT:8|CMD:8|CMD:9|CMD:10|CMD:11|"
                + "CMD:12,ACSURL:http://acs:9090/acs,ACSUSER:a|CMD:13|CMD:15|CMD:16,LOID:L1|CMD:17|"
                + "CMD:18,WANNAME:2_INTERNET_R_VID_,ROUTEMODE:Route,IPMODE:PPPoE,ROUTESERVICETYPE:INTERNET,"
                + "ENABLENAT:1,ENABLEVLAN:0,VLANID:0,8021P:-1,USERNAME:u,PASSWORD:p,PORTMAP:9|"
                + "CMD:20,WANNAME:2_INTERNET_R_VID_|CMD:25|CMD:26|CMD:29|CMD:31,WANNAME:2_INTERNET_R_VID_|CMD:36|"
                + "CMD:38,IPADDRESS:8.8.8.8,COUNT:10|CMD:39|CMD:40,IPADDRESS:8.8.8.8|CMD:41|CMD:42|CMD:43|CMD:45|"
                + "CMD:46|CMD:47|CMD:48|CMD:49|CMD:50|CMD:56,DATE:2024-01-02,TIME:03:04:05|CMD:57,FILENAME:cap2|"
                + "CMD:58|CMD:59|EXT:7\r\n|EXT:8\r\n|EXT:1,cat /proc/version\r\n|", texts.toString());
    }

    @Test
    public void boardShellLinesOfTheSpeedTestJobs() {
        StringBuilder lines = new StringBuilder();
        for (TelnetSignalReadMsg signal : new TelnetSignalReadMsg[]{new GetIpSignal(), new TcpRmemSignal(),
                new KillallSignal("hxbox"), new NetOffSignal(), new NetOnSignal(), new CDUdiskSignal(),
                new RmSignal("*.log"), new CopySignal("/udisk/lib/libgcc_s.so.1 /lib/"),
                new TelnetShangHaiSignal("n", "p'w", "u", "0", "W1"), new TelnetShangHaiMutliSignal("n", "p", "u", "0", "W1"),
                new IfconfigSignal("eth0:0 198.168.1.2"), new TerminationSignal(), new TelnetHighVersionSignal(),
                new DownSignal("wget http://h/wget_hbox.sh"), new AuthoritySignal("wget_hbox.sh"),
                new ExComandSignal("wget_hbox.sh"), new WriteMacSignal("e0fc0000a1")}) {
            lines.append(signal.getSignal()).append('\n');
        }
        // hxbox values are single-quoted for the shell, a quote inside closed and escaped
        assertEquals("udhcpc -i eth0 &\necho 32768 131072 16777216 > /proc/sys/net/ipv4/tcp_rmem\nkillall hxbox\n"
                + "ifconfig eth0 down\nifconfig eth0 up\ncd /udisk\nrm *.log\ncp /udisk/lib/libgcc_s.so.1 /lib/\n"
                + "./hxbox -n 'n' -p 'p'\\''w' -u 'u' -t '0' -s 'W1' --curl-buffer-size 512\n"
                + "./hxbox -l 2 -c ./settings.json -n 'n' -p 'p' -u 'u' -t '0' -s 'W1' --timeout=10 --web-port=14567"
                + " --curl-buffer-size 512 &\nifconfig eth0:0 198.168.1.2\nkillall hxbox\ncat /proc/version\n"
                + "wget http://h/wget_hbox.sh\nchmod +x wget_hbox.sh\n./wget_hbox.sh\necho e0fc0000a1 > mac.inc\n",
                lines.toString());
    }
}
