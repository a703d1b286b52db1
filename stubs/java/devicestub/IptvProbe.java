// Stand-in for the network test device, for tests and local runs; not the device's firmware.
// The IPTV probe: while a test runs it receives a UDP stream (RTP or raw MPEG-TS) on 127.0.0.1
// and measures it; each poll reports the interval since the previous poll. The channel the device
// joins comes from a headend played here: MPEG-TS over RTP sent to the probe while the test runs.
package devicestub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IptvProbe {
    // the headend: 7 TS packets per RTP datagram, CHANNEL_BURST datagrams every CHANNEL_TICK_MS
    // (about 2.1 Mbit/s), a PAT packet in every tenth datagram, the rest video on PID 0x100
    private static final int CHANNEL_TICK_MS = 10;
    private static final int CHANNEL_BURST = 2;
    private DatagramSocket socket;
    // interval counters
    private long bytes;
    private long packets;
    private long tsPackets;
    private long rtpLost;
    private long tsLost;
    private long intervalStart;
    // arrivals of the interval {ms since intervalStart, bytes so far}, for the MDI delay factor
    private final List<long[]> arrivals = new ArrayList<>();
    // stream state
    private int lastSeq = -1;
    private double jitter;
    private long lastTransit = Long.MIN_VALUE;
    private final Map<Integer, Integer> continuity = new HashMap<>();
    private String sourceIp = "0.0.0.0";
    private int sourcePort;
    private int payloadType = -1;
    private boolean rtp;

    synchronized void start() throws IOException {
        if (socket != null) {
            return;
        }
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        socket = s;
        reset();
        DeviceStandIn.daemon("iptv", () -> receive(s)).start();
        DeviceStandIn.daemon("iptv-headend", () -> headend(s)).start();
    }

    synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    synchronized boolean isRunning() {
        return socket != null;
    }

    synchronized int getPort() {
        return socket == null ? 0 : socket.getLocalPort();
    }

    private void reset() {
        bytes = packets = tsPackets = rtpLost = tsLost = 0;
        intervalStart = System.currentTimeMillis();
        arrivals.clear();
        lastSeq = -1;
        jitter = 0;
        lastTransit = Long.MIN_VALUE;
        continuity.clear();
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65536];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        while (!s.isClosed()) {
            try {
                s.receive(p);
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                packet(p);
            }
        }
    }

    private void headend(DatagramSocket probe) {
        byte[] d = new byte[12 + 7 * 188];
        int seq = 0;
        long sent = 0;
        int videoCc = 0;
        int patCc = 0;
        long t0 = System.nanoTime();
        try (DatagramSocket out = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            InetSocketAddress to = (InetSocketAddress) probe.getLocalSocketAddress();
            while (!probe.isClosed()) {
                // as many datagrams as the channel's rate has made due, however late the tick
                long due = (System.nanoTime() - t0) / (CHANNEL_TICK_MS * 1000000L) * CHANNEL_BURST;
                for (; sent < due; sent++) {
                    // RTP header: version 2, payload type 33 (MP2T), sequence, 90 kHz timestamp
                    long ts = (System.nanoTime() - t0) / 1000 * 90 / 1000;
                    d[0] = (byte) 0x80;
                    d[1] = 33;
                    d[2] = (byte) (seq >> 8);
                    d[3] = (byte) seq;
                    for (int i = 0; i < 4; i++) {
                        d[4 + i] = (byte) (ts >> (24 - 8 * i));
                    }
                    for (int i = 0; i < 7; i++) {
                        int o = 12 + i * 188;
                        boolean pat = i == 0 && seq % 10 == 0;
                        d[o] = 0x47;
                        d[o + 1] = (byte) (pat ? 0x40 : 0x01);
                        d[o + 2] = 0;
                        d[o + 3] = (byte) (0x10 | (pat ? patCc++ : videoCc++) & 0x0F);
                    }
                    out.send(new DatagramPacket(d, d.length, to));
                    seq = (seq + 1) & 0xFFFF;
                }
                Thread.sleep(CHANNEL_TICK_MS);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void packet(DatagramPacket p) {
        byte[] d = p.getData();
        int len = p.getLength();
        packets++;
        bytes += len;
        arrivals.add(new long[]{System.currentTimeMillis() - intervalStart, bytes});
        sourceIp = p.getAddress().getHostAddress();
        sourcePort = p.getPort();
        int off = 0;
        // RTP version 2; a bare TS packet starts with 0x47
        rtp = len >= 12 && (d[0] & 0xC0) == 0x80;
        if (rtp) {
            payloadType = d[1] & 0x7F;
            int seq = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
            if (lastSeq >= 0) {
                int gap = (seq - lastSeq - 1) & 0xFFFF;
                if (gap < 0x8000) {
                    rtpLost += gap;
                }
            }
            lastSeq = seq;
            // RFC 3550 interarrival jitter, timestamps in 90 kHz units
            long ts = ((d[4] & 0xFFL) << 24) | ((d[5] & 0xFFL) << 16) | ((d[6] & 0xFFL) << 8) | (d[7] & 0xFFL);
            long transit = System.nanoTime() / 1000 * 90 / 1000 - ts;
            if (lastTransit != Long.MIN_VALUE) {
                jitter += (Math.abs(transit - lastTransit) - jitter) / 16;
            }
            lastTransit = transit;
            off = 12 + 4 * (d[0] & 0x0F);
        }
        for (int i = off; i + 188 <= len; i += 188) {
            if (d[i] != 0x47) {
                break;
            }
            tsPackets++;
            int pid = ((d[i + 1] & 0x1F) << 8) | (d[i + 2] & 0xFF);
            boolean payload = (d[i + 3] & 0x10) != 0;
            if (pid == 0x1FFF || !payload) {
                continue;
            }
            int cc = d[i + 3] & 0x0F;
            Integer last = continuity.put(pid, cc);
            if (last != null && cc != last) {
                tsLost += (cc - last - 1) & 0x0F;
            }
        }
    }

    // MDI delay factor (RFC 4445) in ms: the spread of a virtual buffer that takes the arrivals
    // and drains at the interval's average rate
    private long delayFactor(long ms) {
        if (bytes == 0) {
            return 0;
        }
        double rate = (double) bytes / ms;
        double min = 0;
        double max = 0;
        for (long[] a : arrivals) {
            min = Math.min(min, a[1] - rate * a[0]);
            max = Math.max(max, a[1] - rate * a[0]);
        }
        return Math.round((max - min) / rate);
    }

    /** The 19 fields the app reads, for the interval since the previous sample. */
    synchronized String sample() {
        long now = System.currentTimeMillis();
        long ms = Math.max(1, now - intervalStart);
        String s = "dataValid:" + (packets > 0 ? 1 : 0)
                + ",rtpPacketLost:" + rtpLost
                + ",rtpPacketJitter:" + Math.round(jitter / 90)
                + ",tsPacketLost:" + tsLost
                + ",mdidf:" + delayFactor(ms)
                + ",tsPacketPcrInterval:0"
                + ",tsPacketPcrJitter:0"
                + ",bps_perSecond:" + bytes * 8 * 1000 / ms
                // the link-layer and IP header fields are not visible to a UDP socket
                + ",destMac:00:00:00:00:00:00"
                + ",sourceMac:00:00:00:00:00:00"
                + ",IPTos:0"
                + ",IPTTl:0"
                + ",sourceIP:" + sourceIp
                + ",destIP:" + (socket == null ? "0.0.0.0" : socket.getLocalAddress().getHostAddress())
                + ",sourcePort:" + sourcePort
                + ",destPort:" + getPort()
                + ",rtp_pt:" + (rtp ? String.valueOf(payloadType) : "-")
                + ",packetFormat:" + (rtp ? "RTP" : "UDP")
                + ",tsPacketCount:" + tsPackets;
        arrivals.clear();
        bytes = packets = tsPackets = rtpLost = tsLost = 0;
        intervalStart = now;
        return s;
    }
}
