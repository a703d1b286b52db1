// Stand-in for the network test device, for tests and local runs; not the device's firmware.
// The output of ping / traceroute run by the device, collected for the app's polls.
package devicestub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * A command runs on its own daemon thread and appends under this object's lock; take() empties the
 * buffer, so each line goes out once.
 */
final class Stream {
    private final StringBuilder pending = new StringBuilder();
    private boolean done;

    synchronized void add(String line) {
        pending.append(line).append('\n');
    }

    // the last lines and the end mark go out together
    synchronized void end(String lines) {
        pending.append(lines);
        done = true;
    }

    /** The lines not yet polled; "END" once the command has finished. */
    synchronized String take() {
        String s = pending.toString();
        pending.setLength(0);
        return done ? s + "END\n" : s;
    }

    static double probe(InetAddress addr, int timeoutMs) {
        long t0 = System.nanoTime();
        try {
            // Only loopback addresses are answered, so any other host counts as lost, unlike ping,
            // which sends ICMP echo to any host.
            if (addr.isLoopbackAddress() && addr.isReachable(timeoutMs)) {
                return (System.nanoTime() - t0) / 1e6;
            }
        } catch (IOException ignored) {
        }
        return -1;
    }

    static InetAddress resolve(String host, Stream st, String tool) {
        try {
            // no name server on the bench: only addresses and localhost resolve
            if (!"localhost".equals(host) && !host.matches("[0-9.]+|[0-9a-fA-F:]+")) {
                throw new UnknownHostException(host);
            }
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            st.end(tool + ": bad address '" + host + "'\n");
            return null;
        }
    }

    static Stream ping(String host, int count) {
        Stream st = new Stream();
        DeviceStandIn.daemon("ping", () -> {
            InetAddress addr = resolve(host, st, "ping");
            if (addr == null) {
                return;
            }
            String ip = addr.getHostAddress();
            st.add("PING " + host + " (" + ip + "): 56 data bytes");
            int received = 0;
            double min = Double.MAX_VALUE, max = 0, sum = 0;
            for (int seq = 0; seq < count; seq++) {
                long t0 = System.currentTimeMillis();
                double ms = probe(addr, 1000);
                if (ms >= 0) {
                    received++;
                    min = Math.min(min, ms);
                    max = Math.max(max, ms);
                    sum += ms;
                    // ttl is always 64 here, whereas ping prints each reply's TTL.
                    st.add(String.format(Locale.ROOT, "64 bytes from %s: seq=%d ttl=64 time=%.3f ms", ip, seq, ms));
                }
                long rest = 1000 - (System.currentTimeMillis() - t0);
                if (seq < count - 1 && rest > 0) {
                    sleep(rest);
                }
            }
            if (received == 0) {
                min = 0;
            }
            // the round-trip line always comes (busybox drops it when nothing came back): the
            // app stops polling on "max"
            st.end("\n--- " + host + " ping statistics ---\n"
                    + count + " packets transmitted, " + received + " packets received, "
                    + (count - received) * 100 / count + "% packet loss\n"
                    + String.format(Locale.ROOT, "round-trip min/avg/max = %.3f/%.3f/%.3f ms\n",
                    min, received == 0 ? 0 : sum / received, max));
        }).start();
        return st;
    }

    static Stream traceroute(String host) {
        Stream st = new Stream();
        DeviceStandIn.daemon("traceroute", () -> {
            InetAddress addr = resolve(host, st, "traceroute");
            if (addr == null) {
                return;
            }
            String ip = addr.getHostAddress();
            st.add("traceroute to " + host + " (" + ip + "), 30 hops max, 38 byte packets");
            double first = probe(addr, 1000);
            if (first >= 0) {
                StringBuilder b = new StringBuilder(String.format(Locale.ROOT, " 1  %s (%s)  %.3f ms", host, ip, first));
                for (int i = 0; i < 2; i++) {
                    b.append(String.format(Locale.ROOT, "  %.3f ms", Math.max(0, probe(addr, 1000))));
                }
                st.end(b + "\n");
                return;
            }
            // no answer: every hop times out
            for (int hop = 1; hop < 30; hop++) {
                st.add(String.format(Locale.ROOT, "%2d  *  *  *", hop));
                sleep(100);
            }
            st.end("30  *  *  *\n");
        }).start();
        return st;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
