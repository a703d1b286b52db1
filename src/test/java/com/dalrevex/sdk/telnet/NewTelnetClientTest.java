/*
 * Feeds shell output to the NewTelnetClient singleton by hand and checks the replies it posts. The
 * test installs its own Handler on the main looper, which records every posted object. For each
 * queued command the first post marks the command going out and the second is the finished reply.
 * send passes the output in chunks and checks after each chunk that nothing more was posted, so a
 * reply that completes too early fails the test.
 */
package com.dalrevex.sdk.telnet;

import static com.zz.testengine.TestHost.idle;
import static com.zz.testengine.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.service.replys.telnet.TelnetGetIpReply;
import com.dalrevex.sdk.service.replys.telnet.TelnetStartSHTestReply;
import com.dalrevex.sdk.service.serviceread.TelnetSignalReadMsg;
import com.dalrevex.sdk.service.signal.telnet.GetIpSignal;
import com.dalrevex.sdk.service.signal.telnet.TelnetShangHaiSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The queued board shell commands: each reply is built from the shell output received so far
 * (as the Telnet client hands it on, whole lines), and the next command goes once it is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTelnetClientTest {
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    private NewTelnetClient client;

    @Test
    public void shellRepliesOfTheSpeedTestJobs() throws Exception {
        client = NewTelnetClient.getInstance();
        client.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.obj);
            }
        });
        // the lease is complete only with the DNS line, two chunks later
        TelnetGetIpReply ip = (TelnetGetIpReply) send(new GetIpSignal(), "udhcpc -i eth0 &",
                "udhcpc (v1.20.2) started\nSending discover...\nLease of 192.168.1.2 obtained, lease time 86400",
                "deleting routers\nroute: SIOCDELRT: Cannot assign requested address\nAdding DNS 192.168.1.1\n/ # ");
        // The reply's msg still holds the lease line from the earlier chunk, so output gathers
        // across chunks until the completing one.
        assertTrue(ip.msg.contains("Lease of 192.168.1.2 obtained"));

        TelnetStartSHTestReply done = (TelnetStartSHTestReply) send(shangHai(), "download 1s: 920000 kbps",
                "{\"type\":\"0\",\"avgSpeed\":\"940000\",\"peakSpeed\":\"980000\",\"upAvgSpeed\":\"94000\","
                        + "\"upPeakSpeed\":\"98000\",\"isCompliance\":\"1\",\"Auth_lineman_configTestDesc\":\"\"}\n/ # ");
        // type and the speeds are taken from the JSON line as strings.
        assertEquals("0", done.type);
        assertEquals("940000", done.shangHaiTestDTO.avgSpeed);
        assertEquals("98000", done.shangHaiTestDTO.upPeakSpeed);

        // no test program on the board
        assertTrue(((TelnetStartSHTestReply) send(shangHai(), "-/bin/sh: ./hxbox: not found\n/ # ")).isNull);
    }

    private static TelnetShangHaiSignal shangHai() {
        return new TelnetShangHaiSignal("n", "p", "u", "0", "W1");
    }

    // Queues the command, waits until it goes out, then hands the shell output over chunk by
    // chunk: only the last one completes the reply.
    private Object send(TelnetSignalReadMsg signal, String... chunks) throws InterruptedException {
        int before = posted.size();
        client.addSignal(signal);
        runUntil(() -> posted.size() == before + 1, 5000);
        for (String chunk : chunks) {
            idle();
            // Before each chunk only the command's post is present, showing that no chunk so far
            // has completed the reply.
            assertEquals(before + 1, posted.size());
            client.parse(chunk);
        }
        // The reply is read at before plus one, not as the latest post, so anything posted later
        // does not shift it.
        runUntil(() -> posted.size() == before + 2, 5000);
        return posted.get(before + 1);
    }
}
