/*
 * Walks the service path from a failed connect to Telnet replies. While the server port points at
 * a closed port, the socket connect reports failure; after startDevice repoints it, the same
 * request succeeds. Plain sends, queued sends and Telnet commands are then each matched to their
 * reply type through TestHost.await on the recorder handler. Each step depends on the one before,
 * since all of them share the one ServiceEngine and its socket.
 */
package com.dalrevex.sdk.service;

import static com.zz.testengine.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetXPonInfoReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetGetIpReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.ConnectTelnetReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectTelnetSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.SocketConnectFailSendMsg;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.OpenGpioSignal;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.zz.testengine.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/**
 * ServiceEngine, MyService and the socket and Telnet transports, joined as the app joins them,
 * against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTransportTest {

    @Test
    public void connectSendQueueAndTelnetReachTheUiHandler() throws Exception {
        // nothing listening yet: the connect fails
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is released when the try block closes, so the first connect reaches nothing
            // and fails.
            Const.SERVERPORT = free.getLocalPort();
        }
        TestHost.bindService();
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        assertNotNull(await(SocketConnectFailSendMsg.class, 10000));

        // startDevice overwrites Const.SERVERPORT with the device's socket port, so the repeated
        // connect reaches it.
        TestHost.startDevice();
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        assertNotNull(await(ConnectSuccessSendMsg.class, 10000));

        // plain send: ResponseManager turns the answer into the reply object
        ServiceEngine.getServiceEngine().sendDataToService(new GetDeviceInfoSignal());
        GetDeviceInfoReply info = await(GetDeviceInfoReply.class, 10000);
        assertTrue(info.isSuccess());
        assertNotNull(info.getDeviceInfo().getProductClass());

        // queued send: NewSocketClient builds the reply of the queued signal
        ServiceEngine.getServiceEngine().newSendDataToService(new GetXPonInfoSignal());
        NewGetXPonInfoReply xpon = await(NewGetXPonInfoReply.class, 10000);
        assertTrue(xpon.getSuccess());

        // the board's shell answers once it has power
        ServiceEngine.getServiceEngine().sendDataToService(new OpenGpioSignal(17));
        // A real-time pause between the power command and the Telnet connect; no reply is awaited
        // for the power command itself.
        Thread.sleep(300);
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectTelnetReadMsg());
        assertNotNull(await(ConnectTelnetSuccessSendMsg.class, 10000));
        ServiceEngine.getServiceEngine().newSendDataToService(new GetIpSignal());
        // The longer timeout covers the address lease the board's shell has to obtain.
        TelnetGetIpReply ip = await(TelnetGetIpReply.class, 20000);
        assertTrue(ip.getSuccess());
    }
}
