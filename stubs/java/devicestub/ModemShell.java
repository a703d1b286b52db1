// Stand-in for the network test device, for tests and local runs; not the device's firmware.
// The ADSL modem on the device's DSL port: a telnet shell with a login, listening while the DSL
// module has power. "adsl info --show" and "adsl info --Bits" print the line from its state: the
// line trains for a moment after power-up, then stays in showtime while its error counters grow.
package devicestub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class ModemShell {
    private static final long TRAIN_MS = 1500;
    private static final int TONES = 512;
    private static final int FIRST_DOWN_TONE = 33;

    // listens while the DSL module has power
    final DeviceStandIn.PoweredPort port = new DeviceStandIn.PoweredPort("modem", this::serve);
    private long poweredAt;
    private String user = "admin";
    private String password = "admin";

    synchronized void setAccount(String user, String password) {
        this.user = user;
        this.password = password;
    }

    synchronized void power(boolean on) {
        if (!on) {
            port.off();
        } else if (port.on()) {
            poweredAt = System.currentTimeMillis();
        }
    }

    private void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        write(out, "ADSL modem\r\nLogin: ");
        String u = readLine(in);
        write(out, u + "\r\nPassword: ");
        String p = readLine(in);
        boolean ok;
        synchronized (this) {
            ok = user.equals(u) && password.equals(p);
        }
        if (!ok) {
            write(out, "\r\nLogin incorrect\r\n");
            return;
        }
        write(out, "\r\n> ");
        String line;
        while ((line = readLine(in)) != null) {
            write(out, line + "\r\n" + run(line.trim()) + "> ");
        }
    }

    private String run(String command) {
        if (command.isEmpty()) {
            return "";
        }
        long up = System.currentTimeMillis() - poweredAt - TRAIN_MS;
        if (command.equals("adsl info --show")) {
            return show(up);
        }
        if (command.equals("adsl info --Bits")) {
            return bits(up);
        }
        return "telnetd:error:" + command + ": command not found\r\n";
    }

    private static String status(long up) {
        return "adsl: ADSL driver and PHY status\r\nStatus: " + (up < 0 ? "Training" : "Showtime")
                + "\r\nRetrain Reason: 0\r\n";
    }

    private static String show(long up) {
        StringBuilder b = new StringBuilder(status(up));
        if (up < 0) {
            return b.toString();
        }
        // counters since showtime, growing with the line's time in showtime
        long sec = up / 1000;
        b.append("Channel:        FAST, Upstream rate = 1024 Kbps, Downstream rate = 20480 Kbps\r\n");
        b.append("Mode:                   ADSL2+\r\n");
        b.append(String.format("%-16s%-16s%s\r\n", "", "Down", "Up"));
        row(b, "SNR (dB):", "12.5", "9.0");
        row(b, "Attn(dB):", "20.0", "10.4");
        row(b, "Pwr(dBm):", "19.9", "12.4");
        row(b, "Rate (Kbps):", "20480", "1024");
        row(b, "Max(Kbps):", "25356", "1220");
        row(b, "SFErr:", String.valueOf(sec / 10), String.valueOf(sec / 30));
        row(b, "RSCorr:", String.valueOf(sec * 4), String.valueOf(sec));
        row(b, "RSUnCorr:", String.valueOf(sec / 20), "0");
        row(b, "ES:", String.valueOf(sec / 10), String.valueOf(sec / 30));
        row(b, "SES:", "0", "0");
        row(b, "Bit Errors:", String.valueOf(sec * 2), "0");
        row(b, "HEC:", String.valueOf(sec / 15), "0");
        row(b, "OCD:", "0", "0");
        row(b, "LCD:", "0", "0");
        return b.toString();
    }

    // fixed columns: name to 16, downstream to 32, upstream after
    private static void row(StringBuilder b, String name, String down, String up) {
        b.append(String.format("%-16s%-16s%s\r\n", name, down, up));
    }

    // bits per tone: upstream tones 6..31, downstream from tone 33, fewer bits at higher tones
    private static String bits(long up) {
        StringBuilder b = new StringBuilder(status(up));
        if (up < 0) {
            return b.toString();
        }
        b.append("Tone number      Bit Allocation\r\n");
        for (int t = 0; t < TONES; t++) {
            int n = t < 6 || t == 32 ? 0 : t < 32 ? 9 : Math.max(0, 15 - (t - FIRST_DOWN_TONE) / 36);
            b.append(String.format("   %-13d%d\r\n", t, n));
        }
        return b.toString();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // a line ends with "\n"; a "\r" before it is dropped
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
