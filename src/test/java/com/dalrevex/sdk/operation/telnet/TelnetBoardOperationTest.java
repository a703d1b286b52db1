package com.dalrevex.sdk.operation.telnet;

import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.operation.OnResultListener;
import com.zz.testengine.TestHost;
import com.zz.testengine.TestHost.Calls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import devicestub.DeviceStandIn;
import devicestub.FileServerStandIn;

/**
 * The board sequences of the worksheet menu against the device stand-in: power-up and quit
 * (TelnetHighSpeedTestOperation), the speed-test program's version (HighVersionOperation) and
 * its update (ShanghaiUpdateOperation), with their failures.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnetBoardOperationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void powersTheBoardReadsTheVersionAndUpdatesTheProgram() throws Exception {
        DeviceStandIn device = TestHost.connectDevice();
        // power-up (with the switch to mode 4) until the board's shell answers, then quit
        Calls board = new Calls();
        TelnetHighSpeedTestOperation power = new TelnetHighSpeedTestOperation(null);
        power.addOnStartHighSpeedListener(board.of(TelnetHighSpeedTestOperation.OnStartHighSpeedListener.class));
        power.doShowInitInfo();
        runUntil(() -> board.has("onStartSuccess"), 30000);
        // the board takes an address from the LAN's DHCP
        Calls dhcp = new Calls();
        SetDhcpOperation setDhcp = new SetDhcpOperation();
        setDhcp.listener = dhcp.of(OnResultListener.class);
        setDhcp.start();
        runUntil(() -> dhcp.has("onResult"), 15000);
        power.doQuit();
        runUntil(() -> !telnetListening(device), 10000);
        power.close();

        Calls version = new Calls();
        HighVersionOperation high = new HighVersionOperation();
        high.setShangHaiUpdateListener(version.of(HighVersionOperation.HighVersionListener.class));
        high.start();
        runUntil(() -> version.has("success"), 30000);
        high.close();
        assertTrue(((String) version.arg("success", 0)).startsWith("#1 SMP PREEMPT"));

        // the board fetches the update script through the stand-in's upstream
        File dir = new File(folder.getRoot(), "download/PMT200/hxbox_1122");
        dir.mkdirs();
        String url = "http://203.0.113.10/download/PMT200/hxbox_1122/";
        Files.write(new File(dir, "wget_hbox.sh").toPath(),
                ("#!/bin/sh\nwget " + url + "hxbox\nwget " + url + "settings.json\n").getBytes());
        Files.write(new File(dir, "hxbox").toPath(), "\u007fELF new".getBytes());
        Files.write(new File(dir, "settings.json").toPath(), "{}".getBytes());
        FileServerStandIn server = new FileServerStandIn(folder.getRoot());
        server.start(0);
        device.setHttpUpstream("127.0.0.1:" + server.getPort());
        Calls updated = new Calls();
        ShanghaiUpdateOperation update = new ShanghaiUpdateOperation();
        update.setShangHaiUpdateListener(updated.of(ShanghaiUpdateOperation.ShangHaiUpdateListener.class));
        update.start();
        runUntil(() -> updated.has("success"), 60000);
        // the new program is on the board, and the MAC file holds the PON MAC + 160
        assertEquals("\u007fELF new", device.getBoardFile("/udisk/hxbox"));
        assertEquals("00e0fc0000a1\n", device.getBoardFile("/udisk/mac.inc"));
        server.stop();

        // no DHCP on the LAN: the board gets no address
        device.setLanDhcp(false);
        update.start();
        runUntil(() -> updated.has("getIPFail"), 30000);
        update.close();

        // the board's shell never answers: the power-up gives up
        board.names.clear();
        try (ServerSocket free = new ServerSocket(0)) {
            Const.TELNETPORT = free.getLocalPort();
        }
        power = new TelnetHighSpeedTestOperation(null);
        power.addOnStartHighSpeedListener(board.of(TelnetHighSpeedTestOperation.OnStartHighSpeedListener.class));
        power.doShowInitInfo();
        runUntil(() -> board.has("onStartFail"), 30000);
        assertEquals("[onStart, onStarting, onStartFail]", board.names.toString());
        power.doQuit();
        power.close();
    }

    private static boolean telnetListening(DeviceStandIn device) {
        try (Socket s = new Socket("127.0.0.1", device.getTelnetPort())) {
            return true;
        } catch (ConnectException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
