// Stand-in for the network test device, for tests and local runs; not the device's firmware.
// A download speed test: reads from the given sources (one thread each) and measures the rate.
package devicestub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * start() gives each opener its own daemon thread, and all threads add into one shared total; the
 * last thread to finish records endMs under this object's lock. With limit set, each thread sleeps
 * until total bits fall back under kbps times elapsed milliseconds, so the rate follows that line
 * rather than the bench network. Rates divide bits by milliseconds, which is kbit/s directly:
 * 30000 bytes in 120 ms gives 240000 / 120 = 2000.
 */
final class SpeedTest {
    // a test ends when every source is read to its end, or after this long
    static final long MAX_MS = 15000;

    interface Source {
        List<Opener> openers();
    }

    interface Opener {
        InputStream open() throws IOException;
    }

    static Source urls(String[] urls) {
        return () -> {
            List<Opener> list = new ArrayList<>();
            for (String u : urls) {
                if (u.trim().isEmpty()) {
                    continue;
                }
                list.add(() -> {
                    URL url = new URL(u.trim());
                    if (!DeviceStandIn.onBench(url.getHost())) {
                        throw new IOException("Network is unreachable");
                    }
                    URLConnection c = url.openConnection();
                    c.setConnectTimeout(3000);
                    c.setReadTimeout(3000);
                    return c.getInputStream();
                });
            }
            return list;
        };
    }

    static Source socket(String host, int port) {
        return () -> {
            List<Opener> list = new ArrayList<>();
            list.add(() -> {
                if (!DeviceStandIn.onBench(host)) {
                    throw new IOException("Network is unreachable");
                }
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host, port), 3000);
                s.setSoTimeout(3000);
                return s.getInputStream();
            });
            return list;
        };
    }

    private final Source source;
    private final int bufferSize;
    private final AtomicLong total = new AtomicLong();
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean stopped;
    // the line's rate in kbit/s, shared by the threads; 0 = no limit
    private long maxKbps;
    private volatile String error;
    private long startMs;
    private long endMs;
    private long lastTotal;
    private long lastMs;
    private int running;

    // the read buffer is given in KB, as BUFFERSIZE: 16 when missing or not a number, at least 1
    SpeedTest(Source source, String bufferKb) {
        this.source = source;
        this.bufferSize = Math.max(1, DeviceStandIn.parseInt(bufferKb, 16)) * 1024;
    }

    /** Limits the test to a line of kbps (kbit/s). */
    SpeedTest limit(long kbps) {
        maxKbps = kbps;
        return this;
    }

    synchronized void start() {
        startMs = System.currentTimeMillis();
        lastMs = startMs;
        List<Opener> openers = source.openers();
        running = openers.size();
        if (running == 0) {
            error = "no address";
            endMs = startMs;
        }
        for (Opener o : openers) {
            Thread t = DeviceStandIn.daemon("speedtest", () -> read(o));
            threads.add(t);
            t.start();
        }
    }

    private void read(Opener o) {
        byte[] buf = new byte[bufferSize];
        try (InputStream in = o.open()) {
            int n;
            while (!stopped && System.currentTimeMillis() - startMs < MAX_MS && (n = in.read(buf)) >= 0) {
                total.addAndGet(n);
                while (maxKbps > 0 && !stopped && total.get() * 8 > maxKbps * (System.currentTimeMillis() - startMs)) {
                    Thread.sleep(5);
                }
            }
        } catch (IOException e) {
            error = e.toString();
        } catch (InterruptedException e) {
            // stopped
        } finally {
            synchronized (this) {
                if (--running == 0) {
                    endMs = System.currentTimeMillis();
                }
            }
        }
    }

    synchronized boolean isDone() {
        return running == 0;
    }

    String getError() {
        return error;
    }

    long totalBytes() {
        return total.get();
    }

    /** kbit/s since the previous call. */
    synchronized long currentKbps() {
        long now = System.currentTimeMillis();
        long bytes = total.get();
        long kbps = now > lastMs ? (bytes - lastTotal) * 8 / (now - lastMs) : 0;
        lastMs = now;
        lastTotal = bytes;
        return kbps;
    }

    /** kbit/s over the whole test (so far, while it runs). */
    synchronized long averageKbps() {
        long end = running == 0 ? endMs : System.currentTimeMillis();
        return end > startMs ? total.get() * 8 / (end - startMs) : 0;
    }

    void stop() {
        stopped = true;
        for (Thread t : threads) {
            t.interrupt();
        }
    }
}
