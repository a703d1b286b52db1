/*
 * Drives the NewSocketClient singleton through its command queue. Every object the client posts to
 * the handler is collected in posted, and the test reads the queue's progress from that list's
 * size. First one command goes unanswered. Then a refused add is fed through parse(), and the test
 * checks that the next command waits out the add's timeOut. Finally one WAN status reply is fed in
 * two chunks, and the test checks that only the second chunk produces the reply.
 */
package com.dalrevex.sdk.netty;

import static com.zz.testengine.TestHost.idle;
import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The queued sender: the reply of the command in flight is built from the text received so far
 * and frees the queue once complete; a failed reply frees it only after its timeOut, no reply
 * after TIME_OUT.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSocketClientTest {
    /**
     * Filled by the handler with each msg.obj: the signals as they go out and the replies built by
     * parse().
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();

    @Test
    public void aFailedReplyAndAReplySplitOverTwoChunks() throws Exception {
        NewSocketClient client = NewSocketClient.getInstance();
        client.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.obj);
            }
        });
        // no answer to the first command: the next goes out after TIME_OUT (10 s)
        client.addSignal(new GetWanStatusSignal());
        runUntil(() -> posted.size() == 1, 5000);
        // a refused add is no reply: the next command waits for the add's timeOut (8 s)
        client.addSignal(new AddWanConfigInfoSignal(new WanConfigInfo()));
        client.addSignal(new GetWanStatusSignal());
        // The 15 s limit has to cover the first command's 10 s TIME_OUT before the add can go out.
        runUntil(() -> posted.size() == 2, 15000);
        // Dropping the first status command leaves the add at index 0, so the indices below count
        // from it.
        posted.remove(0);
        assertTrue(posted.get(0) instanceof AddWanConfigInfoSignal);
        // Taken just before the refusal, so the 8000 ms check measures the add's own timeOut and
        // not the earlier wait.
        long refused = SystemClock.uptimeMillis();
        client.parse("CMD:18,INFO:1,MESSAGE:WAN 1_TR069_R_VID_46 exists\n");
        // The refusal posts nothing, so the size reaches 2 only when the queued status command is
        // sent.
        runUntil(() -> posted.size() == 2, 10000);
        assertTrue(posted.get(1) instanceof GetWanStatusSignal);
        assertTrue(SystemClock.uptimeMillis() - refused >= 8000);

        // the WAN status split over two chunks: the reply comes with the second
        client.parse("CMD:29,INFO:0,WANNAME:1_TR069_R_VID_46,STATUS:up,IPADDRESS:10.1.0.2,DNS:10.1.0.1,");
        // The first chunk has no trailing newline, and after pending messages run the size is
        // still 2: no reply yet.
        idle();
        assertEquals(2, posted.size());
        client.parse("ROUTEMODE:Route,IPMODE:DHCP,VLANID:46|WANNAME:2_INTERNET_R_VID_,STATUS:down,IPADDRESS:,"
                + "DNS:,ROUTEMODE:Route,IPMODE:PPPoE,VLANID:0\n");
        runUntil(() -> posted.size() == 3, 5000);
        // Entries separated by '|' become one ConnectWanInfo each, in order, so index 1 is the
        // PPPoE WAN.
        List<ConnectWanInfo> wans = ((NewGetWanStatusReply) posted.get(2)).wanInfo.getConnectWanInfos();
        assertEquals(2, wans.size());
        assertEquals("10.1.0.2", wans.get(0).getIpaddress());
        assertEquals("PPPoE", wans.get(1).getIpModel());
    }
}
