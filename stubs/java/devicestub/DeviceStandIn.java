// Stand-in for the network test device, for tests and local runs; not the device's firmware.
// It listens on 127.0.0.1: the control socket (CMD:/EXT: commands) and, while GPIO 17 (board
// power) is high, the test board's telnet shell.
package devicestub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class DeviceStandIn {
    // a command without a line end is complete once nothing more arrives for this long
    private static final int QUIET_MS = 50;
    // the app waits for an answer after every 132 chunks of 1024 bytes
    private static final int ACK_BYTES = 132 * 1024;
    private static final int HIGH_SPEED_GPIO = 17;

    private ServerSocket control;
    private int socketPort;
    private volatile boolean running;
    // the board's shell output is sent in pieces of this many bytes; 0 sends each write whole
    private volatile int telnetPiece;
    private final List<Socket> controlClients = new CopyOnWriteArrayList<>();
    // the board's telnet shell; it listens only while the board has power
    private final PoweredPort telnet = new PoweredPort("telnet", this::serveTelnet);

    final BoardShell board = new BoardShell(this);
    final IptvProbe iptv = new IptvProbe();
    final ModemShell modem = new ModemShell();

    // device state; every access holds the lock of this object
    private int mode = 1;
    private final Map<Integer, Boolean> gpio = new HashMap<>();
    private boolean highSpeed;
    private boolean dsl;
    private final List<Map<String, String>> wans = new ArrayList<>();
    private int wanCount;
    private final Map<String, String> deviceInfo = new LinkedHashMap<>();
    private final Map<String, String> loid = new LinkedHashMap<>();
    private final Map<String, String> itms = new LinkedHashMap<>();
    private final Map<String, String> remote = new LinkedHashMap<>();
    private final Map<String, String> lan = new LinkedHashMap<>();
    private final Map<String, String> pon = new LinkedHashMap<>();
    // Wi-Fi networks in reach {essid, password or null when open}, and the one joined
    private final List<String[]> wifiNetworks = new ArrayList<>();
    private String wifiJoined;
    private int ponType = 1;
    private String ponId = "ABC0001";
    private int ponClass = 2;
    private int ponTxPower = 334;
    private String wrongPppoeUser;
    private String wrongPppoePassword;
    // the older dialer's own PPPoE session (CMD:1 dial, CMD:2 hang up, CMD:3 status)
    private boolean pppoeUp;
    private boolean usbPresent = true;
    private String captureFile;
    private String captureStamp;
    // capture files saved on the USB stick: name -> device date and time when the capture started
    private final Map<String, String> usbFiles = new LinkedHashMap<>();
    private String date;
    private String time;
    private Stream ping;
    private Stream trace;
    private SpeedTest speedTest;
    // optical meter: input power in dBm, wavelength index, red light 0 off / 1 on / 2 modulated
    private double meterInputDbm = -20.0;
    private double meterOffsetDb;
    private int meterWavelength = 2;
    private int redLight;
    private long lineDownKbps = 1000000;
    private long lineUpKbps = 100000;
    private String httpUpstream;
    private String platformNode;

    public DeviceStandIn() {
        deviceInfo.put("MANUFACTUREROUI", "00E0FC");
        deviceInfo.put("PRODUCTCLASS", "PMT-200");
        deviceInfo.put("HARDWAREVERSION", "V1.0");
        deviceInfo.put("SOFTWAREVERSION", "V1.0.0");
        deviceInfo.put("ADDITIONALSOFTWAREVERSION", "standin");
        loid.put("LOID", "");
        loid.put("PASSWORD", "");
        loid.put("ONUSN", "STDN00000001");
        loid.put("SNPWD", "");
        loid.put("MAC", "00E0FC000001");
        itms.put("ACSURL", "");
        itms.put("ACSUSER", "");
        itms.put("ACSPWD", "");
        itms.put("CONNREQUSER", "");
        itms.put("CONNREQPWD", "");
        remote.put("SERVICECONFIGTYPE", "0");
        remote.put("INFOREPORT", "0");
        remote.put("ITMSCONNECTTYPE", "0");
        lan.put("IPADDRESS", "192.168.1.1");
        lan.put("MASK", "255.255.255.0");
        lan.put("DHCPENABLE", "1");
        lan.put("DHCPSTARTIP", "192.168.1.2");
        lan.put("DHCPENDIP", "192.168.1.254");
        lan.put("DHCPMASK", "255.255.255.0");
        pon.put("CONNECTTYPE", "5");
        pon.put("LOIDSTATUS", "1");
        pon.put("UPFECENABLE", "0");
        pon.put("DOWNFECENABLE", "0");
        pon.put("ENCRYPTENABLE", "1");
        pon.put("ALARMINFO", "0");
        pon.put("FECMODE", "0");
        pon.put("FECABILITY", "1");
        pon.put("TEMPERATURE", "45.2");
        pon.put("ELEV", "3.28");
        pon.put("ELEA", "12000");
        pon.put("SENDDBM", "2.31");
        pon.put("RECEIVEDBM", "-18.52");
        Map<String, String> tr069 = new LinkedHashMap<>();
        tr069.put("ROUTEMODE", "Route");
        tr069.put("IPMODE", "DHCP");
        tr069.put("ROUTESERVICETYPE", "TR069");
        tr069.put("ENABLENAT", "0");
        tr069.put("ENABLEVLAN", "1");
        tr069.put("VLANID", "46");
        tr069.put("8021P", "0");
        tr069.put("IPVER", "IPv4");
        tr069.put("PORTMAP", "0");
        addWan(tr069);
    }

    // ---- configuration for tests ----

    /** PPPoE dials with this account and password fail with error 691. */
    public synchronized void setWrongPppoeAccount(String user, String password) {
        wrongPppoeUser = user;
        wrongPppoePassword = password;
    }

    /** A Wi-Fi network the device's Wi-Fi module can see; password null for an open one. */
    public synchronized void addWifiNetwork(String essid, String password) {
        wifiNetworks.add(new String[]{essid, password});
    }

    /** Puts a file on the test board (an absolute path, e.g. "/udisk/address.txt"). */
    public void putBoardFile(String path, String text, boolean executable) {
        board.put(path, text, executable);
    }

    /** The text of a file on the test board, or null when there is none. */
    public String getBoardFile(String path) {
        return board.get(path);
    }

    /** 1 GPON (the default), 2 EPON; any other value: the PON has not started (CMD:45 refused). */
    public synchronized void setPonType(int type) {
        ponType = type;
    }

    /** The LAN's DHCP server (CMD:13 DHCPENABLE); off, the board's udhcpc gets no lease. */
    public synchronized void setLanDhcp(boolean on) {
        lan.put("DHCPENABLE", on ? "1" : "0");
    }

    public synchronized void setUsbPresent(boolean present) {
        usbPresent = present;
    }

    /** The capture files on the USB stick, each with the device time its capture started at. */
    public synchronized Map<String, String> getUsbFiles() {
        return new LinkedHashMap<>(usbFiles);
    }

    public synchronized void setReceivedPower(String dbm) {
        pon.put("RECEIVEDBM", dbm);
    }

    /** The board's shell output reaches the app in pieces of this many bytes; 0: whole writes. */
    public void setTelnetPieceBytes(int bytes) {
        telnetPiece = bytes;
    }

    /** The ADSL modem's telnet login (admin/admin unless set). */
    public void setModemAccount(String user, String password) {
        modem.setAccount(user, password);
    }

    /** The broadband line the board's hxbox tests measure, in kbit/s. */
    public synchronized void setLineKbps(long down, long up) {
        lineDownKbps = down;
        lineUpKbps = up;
    }

    /**
     * HTTP requests the device and the board make (speed tests, wget) go to this host:port
     * instead of the URL's host; null sends them where the URL says.
     */
    public synchronized void setHttpUpstream(String hostPort) {
        httpUpstream = hostPort;
    }

    /**
     * The speed-test platform's node, which the board's platform client (qh-bin.dat) is sent to:
     * the URL of its download test; null when the platform has no node.
     */
    public synchronized void setPlatformNode(String url) {
        platformNode = url;
    }

    synchronized String platformNode() {
        return platformNode;
    }

    // ---- life cycle ----

    public synchronized void start(int socketPort, int telnetPort) throws IOException {
        control = new ServerSocket(socketPort, 50, InetAddress.getLoopbackAddress());
        this.socketPort = control.getLocalPort();
        telnet.reserve(telnetPort);
        modem.port.reserve(0);
        running = true;
        daemon("control-accept", () -> acceptControl(control)).start();
        if (gpioHigh(HIGH_SPEED_GPIO)) {
            powerTelnet(true);
        }
    }

    public void stop() {
        running = false;
        closeQuietly(control);
        powerTelnet(false);
        for (Socket s : controlClients) {
            closeQuietly(s);
        }
        controlClients.clear();
        iptv.stop();
        modem.power(false);
        synchronized (this) {
            if (speedTest != null) {
                speedTest.stop();
            }
        }
        board.powerOff();
    }

    public int getSocketPort() {
        return socketPort;
    }

    public int getTelnetPort() {
        return telnet.getPort();
    }

    /** The ADSL modem's telnet port; it listens while the DSL module is on (EXT:4, off EXT:5). */
    public int getModemPort() {
        return modem.port.getPort();
    }

    /** The UDP port the IPTV probe listens on while an IPTV test runs (0 when none). */
    public int getIptvPort() {
        return iptv.getPort();
    }

    public static void main(String[] args) throws Exception {
        int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : 4399;
        int telnetPort = args.length > 1 ? Integer.parseInt(args[1]) : 2323;
        DeviceStandIn device = new DeviceStandIn();
        device.start(socketPort, telnetPort);
        System.out.println("device stand-in: control 127.0.0.1:" + device.getSocketPort()
                + ", board telnet 127.0.0.1:" + device.getTelnetPort() + " (after CMD:6,PORT:17)"
                + ", ADSL modem telnet 127.0.0.1:" + device.getModemPort() + " (after EXT:4)");
        Thread.currentThread().join();
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    // A loopback server that listens only while its module has power: the board's telnet, the
    // ADSL modem's. Its port is fixed once; each power-on binds it again, each power-off closes
    // the server and every connection.
    static final class PoweredPort {
        interface Client {
            void serve(Socket s) throws IOException;
        }

        private final String name;
        private final Client client;
        private final List<Socket> clients = new CopyOnWriteArrayList<>();
        private ServerSocket server;
        private int port;

        PoweredPort(String name, Client client) {
            this.name = name;
            this.client = client;
        }

        /** Fixes the port (0: any free one); it listens on it only while powered. */
        synchronized void reserve(int wanted) throws IOException {
            ServerSocket probe = new ServerSocket(wanted, 50, InetAddress.getLoopbackAddress());
            port = probe.getLocalPort();
            probe.close();
        }

        synchronized int getPort() {
            return port;
        }

        /** Starts listening; false when it already listens or the port cannot be bound. */
        synchronized boolean on() {
            if (server != null) {
                return false;
            }
            try {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                server = ss;
                daemon(name + "-accept", () -> accept(ss)).start();
                return true;
            } catch (IOException e) {
                System.err.println("device stand-in: " + name + " port " + port + ": " + e.getMessage());
                return false;
            }
        }

        synchronized void off() {
            closeQuietly(server);
            server = null;
            for (Socket s : clients) {
                closeQuietly(s);
            }
            clients.clear();
        }

        private void accept(ServerSocket ss) {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    synchronized (this) {
                        if (server != ss) {
                            // the power went off meanwhile
                            closeQuietly(s);
                            return;
                        }
                        clients.add(s);
                    }
                    daemon(name + "-client", () -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket s) {
            try {
                client.serve(s);
            } catch (IOException ignored) {
            } finally {
                clients.remove(s);
                closeQuietly(s);
            }
        }
    }

    // ---- telnet side: listening only while the board is powered ----

    // under this object's lock, so that stop() closes what a power-on opens
    private synchronized void powerTelnet(boolean on) {
        if (!on) {
            telnet.off();
        } else if (running) {
            telnet.on();
        }
    }

    private void serveTelnet(Socket s) throws IOException {
        // lines run one after another on a worker, so that Ctrl-C reaches a running program
        ExecutorService shell = Executors.newSingleThreadExecutor(r -> daemon("telnet-shell", r));
        try {
            s.setTcpNoDelay(true);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            BoardShell.Session session = board.newSession(text -> {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                int piece = telnetPiece > 0 ? telnetPiece : bytes.length;
                synchronized (out) {
                    for (int i = 0; i < bytes.length; i += piece) {
                        if (i > 0) {
                            Stream.sleep(20);
                        }
                        out.write(bytes, i, Math.min(piece, bytes.length - i));
                        out.flush();
                    }
                }
            });
            session.print(BoardShell.PROMPT + "\n");
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b == 3) {
                    board.interrupt();
                } else if (b == '\n') {
                    String cmd = new String(line.toByteArray(), StandardCharsets.UTF_8);
                    line.reset();
                    String command = cmd.endsWith("\r") ? cmd.substring(0, cmd.length() - 1) : cmd;
                    shell.execute(() -> {
                        // echo first: a long program prints while it runs
                        session.print(command + "\n");
                        session.print(session.run(command) + BoardShell.PROMPT + "\n");
                    });
                } else {
                    line.write(b);
                }
            }
        } finally {
            shell.shutdownNow();
        }
    }

    // ---- control socket ----

    private void acceptControl(ServerSocket ss) {
        while (running) {
            try {
                Socket s = ss.accept();
                s.setTcpNoDelay(true);
                controlClients.add(s);
                daemon("control-client", () -> new ControlClient(s).serve()).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One app connection: splits the byte stream into commands, answers each in one write. */
    private class ControlClient {
        private final Socket socket;
        private OutputStream out;
        private byte[] buf = new byte[4096];
        private int len;
        private Upload upload;
        // board commands (EXT:1) run here, one after another, so that polls are still answered
        final ExecutorService serial = Executors.newSingleThreadExecutor(r -> daemon("board-serial", r));

        ControlClient(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                byte[] chunk = new byte[8192];
                while (running) {
                    socket.setSoTimeout(len > 0 || upload != null ? QUIET_MS : 0);
                    int n;
                    try {
                        n = in.read(chunk);
                    } catch (SocketTimeoutException e) {
                        n = 0;
                    }
                    if (n < 0) {
                        break;
                    }
                    append(chunk, n);
                    process(n == 0);
                }
            } catch (IOException ignored) {
            } finally {
                controlClients.remove(socket);
                serial.shutdownNow();
                synchronized (DeviceStandIn.this) {
                    serialSessions.remove(this);
                }
                closeQuietly(socket);
            }
        }

        private void append(byte[] b, int n) {
            if (len + n > buf.length) {
                byte[] bigger = new byte[Math.max(buf.length * 2, len + n)];
                System.arraycopy(buf, 0, bigger, 0, len);
                buf = bigger;
            }
            System.arraycopy(b, 0, buf, len, n);
            len += n;
        }

        private void consume(int n) {
            System.arraycopy(buf, n, buf, 0, len - n);
            len -= n;
        }

        private void process(boolean quiet) throws IOException {
            while (true) {
                if (upload != null && !upload.done) {
                    // raw image bytes until "CMD:26"; what follows the marker stays in buf
                    byte[] rest = upload.feed(buf, len, quiet);
                    len = 0;
                    if (rest != null) {
                        append(rest, rest.length);
                    }
                    int acks = upload.size() / ACK_BYTES;
                    while (upload.acked < acks) {
                        upload.acked++;
                        send(uploadAck(upload));
                    }
                    if (!upload.done) {
                        return;
                    }
                }
                int start = 0;
                while (start < len && (buf[start] == '\r' || buf[start] == '\n' || buf[start] == ' ')) {
                    start++;
                }
                consume(start);
                if (len == 0) {
                    return;
                }
                int end = commandEnd();
                if (end < 0) {
                    if (!quiet) {
                        return;
                    }
                    end = len;
                }
                String command = new String(buf, 0, end, StandardCharsets.UTF_8).trim();
                consume(end);
                String reply = answer(command);
                if (reply != null) {
                    send(reply);
                }
            }
        }

        // end of the first command: a line end, or the next "CMD:"/"EXT:"
        private int commandEnd() {
            for (int i = 0; i < len; i++) {
                if (buf[i] == '\n' || buf[i] == '\r') {
                    return i;
                }
                if (i > 0 && i + 4 <= len && buf[i + 3] == ':'
                        && ((buf[i] == 'C' && buf[i + 1] == 'M' && buf[i + 2] == 'D')
                        || (buf[i] == 'E' && buf[i + 1] == 'X' && buf[i + 2] == 'T'))) {
                    return i;
                }
            }
            return -1;
        }

        void send(String reply) throws IOException {
            if (!reply.endsWith("\n")) {
                reply += "\n";
            }
            synchronized (this) {
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }

        private String answer(String command) throws IOException {
            if (command.startsWith("EXT:")) {
                int comma = command.indexOf(',');
                int code = parseInt(command.substring(4, comma < 0 ? command.length() : comma), -1);
                String text = comma < 0 ? "" : command.substring(comma + 1);
                return ext(code, text, this);
            }
            if (!command.startsWith("CMD:")) {
                return null;
            }
            Map<String, String> p = params(command);
            int code = parseInt(p.remove("CMD"), -1);
            if (code == 25) {
                upload = new Upload();
                return "CMD:25,INFO:0";
            }
            if (code == 26) {
                Upload u = upload;
                upload = null;
                return "CMD:26,INFO:" + finishUpload(u);
            }
            if (code == 27) {
                return upload == null ? fail(27, "no upload") : uploadAck(upload);
            }
            if (code == 6 || code == 7) {
                // outside the state lock: board power also starts or stops the board
                int port = parseInt(p.get("PORT"), -1);
                if (port < 0) {
                    return fail(code, "no PORT");
                }
                setGpio(port, code == 6);
                return ok(code);
            }
            return cmd(code, p);
        }
    }

    // "CMD:18,WANNAME:a,IPMODE:DHCP" -> {CMD=18, WANNAME=a, IPMODE=DHCP}
    static Map<String, String> params(String command) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String item : command.split(",")) {
            int colon = item.indexOf(':');
            if (colon > 0) {
                map.put(item.substring(0, colon).trim(), item.substring(colon + 1).trim());
            }
        }
        return map;
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String ok(int code) {
        return "CMD:" + code + ",INFO:0";
    }

    static String fail(int code, String message) {
        return "CMD:" + code + ",INFO:1,MESSAGE:" + message;
    }

    static String pairs(Map<String, String> map) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            b.append(',').append(e.getKey()).append(':').append(e.getValue() == null ? "" : e.getValue());
        }
        return b.toString();
    }

    // ---- CMD commands ----

    private synchronized String cmd(int code, Map<String, String> p) {
        switch (code) {
            case 1:
                if (p.get("USERNAME") == null || p.get("USERNAME").isEmpty()) {
                    return fail(code, "no USERNAME");
                }
                pppoeUp = !pppoeRejected(p.get("USERNAME"), p.get("PASSWORD"));
                return pppoeUp ? ok(code) : "CMD:1,INFO:1,ERRORCODE:691,MESSAGE:authentication failed";
            case 2:
                pppoeUp = false;
                return ok(code);
            case 3:
                // INFO tells whether the session is up, as the legacy dialer reads it
                return "CMD:3,INFO:" + (pppoeUp ? "0,STATUS:up" : "1,STATUS:down");
            case 4: {
                int m = parseInt(p.get("MODE"), -1);
                if (m < 1 || m > 5) {
                    return fail(code, "bad mode " + p.get("MODE"));
                }
                mode = m;
                return ok(code);
            }
            case 5:
                return ok(code) + ",MODE:" + mode;
            case 8:
                return ok(code) + pairs(deviceInfo);
            case 9: {
                Map<String, String> m = new LinkedHashMap<>(pon);
                // the PON MAC is the one set with CMD:16, as plain hex
                m.put("MACADDRESS", String.valueOf(loid.get("MAC")).replaceAll("[^0-9A-Fa-f]", ""));
                // counters grow with the time the device is up
                long up = System.currentTimeMillis() / 1000 % 100000000L;
                m.put("BYTERECEIVED", String.valueOf(up * 1500));
                m.put("PACKETSRECEIVED", String.valueOf(up));
                m.put("BYTERECEIVEDROPPED", "0");
                m.put("PACKETSRECEIVEDROPPED", "0");
                m.put("BYTESEND", String.valueOf(up * 300));
                m.put("PACKETSEND", String.valueOf(up / 2));
                m.put("BYTESENDDROPPED", "0");
                m.put("PACKETSENDDROPPED", "0");
                m.put("FCSERRORS", "0");
                m.put("CRCERRORS", "0");
                return ok(code) + pairs(m);
            }
            case 10:
                return ok(code) + pairs(remote);
            case 11:
                return ok(code) + pairs(itms);
            case 12:
                return set(code, itms, p);
            case 13:
                return ok(code) + pairs(lan);
            case 14:
                return set(code, lan, p);
            case 15:
                return ok(code) + pairs(loid);
            case 16: {
                String why = loidRejection(p);
                return why != null ? fail(code, why) : set(code, loid, p);
            }
            case 17: {
                StringBuilder b = new StringBuilder(ok(code));
                for (int i = 0; i < wans.size(); i++) {
                    b.append(i == 0 ? "," : "|").append(pairs(wans.get(i)).substring(1));
                }
                return b.toString();
            }
            case 18: {
                if (p.containsKey("WANNAME") && findWan(p.get("WANNAME")) != null) {
                    return fail(code, "WAN " + p.get("WANNAME") + " exists");
                }
                addWan(p);
                return ok(code);
            }
            case 19: {
                Map<String, String> wan = findWan(p.get("WANNAME"));
                if (wan == null) {
                    return fail(code, "no WAN " + p.get("WANNAME"));
                }
                wan.putAll(p);
                return ok(code);
            }
            case 20: {
                Map<String, String> wan = findWan(p.get("WANNAME"));
                if (wan == null) {
                    return fail(code, "no WAN " + p.get("WANNAME"));
                }
                wans.remove(wan);
                return ok(code);
            }
            case 21:
                return set(code, loid, p);
            case 22:
                return ok(code) + ",MAC:" + loid.get("MAC");
            case 23:
                return set(code, loid, p);
            case 24:
                return ok(code) + ",ONUSN:" + loid.get("ONUSN");
            case 29: {
                StringBuilder b = new StringBuilder(ok(code));
                for (int i = 0; i < wans.size(); i++) {
                    Map<String, String> wan = wans.get(i);
                    String[] addr = wanAddress(i, wan);
                    Map<String, String> s = new LinkedHashMap<>();
                    s.put("WANNAME", wan.get("WANNAME"));
                    s.put("STATUS", addr != null ? "up" : "down");
                    // a WAN without an address reports 0.0.0.0, as the app's checks expect
                    s.put("IPADDRESS", addr != null ? addr[0] : "0.0.0.0");
                    s.put("DNS", addr != null ? addr[2] : "");
                    s.put("ROUTEMODE", wan.get("ROUTEMODE"));
                    s.put("IPMODE", wan.get("IPMODE"));
                    s.put("VLANID", wan.get("VLANID"));
                    b.append(i == 0 ? "," : "|").append(pairs(s).substring(1));
                }
                return b.toString();
            }
            case 31: {
                Map<String, String> wan = findWan(p.get("WANNAME"));
                if (wan == null) {
                    return fail(code, "no WAN " + p.get("WANNAME"));
                }
                if (!"pppoe".equalsIgnoreCase(wan.get("IPMODE"))) {
                    return fail(code, "not a PPPoE WAN");
                }
                if (pppoeRejected(wan.get("USERNAME"), wan.get("PASSWORD"))) {
                    return "CMD:31,INFO:1,ERRORCODE:691,MESSAGE:authentication failed";
                }
                return ok(code) + ",STATUS:up";
            }
            case 32: {
                // FTP download: ADDRESS, PORT, USERNAME, PASSWORD, FILEPATH, BUFFERSIZE
                String url = ftpUrl(p.get("ADDRESS"), p.getOrDefault("PORT", "21"), p.get("USERNAME"),
                        p.get("PASSWORD"), String.valueOf(p.get("FILEPATH")));
                return startSpeedTest(code, SpeedTest.urls(new String[]{url}), p.get("BUFFERSIZE"));
            }
            case 35:
            {
                String[] urls = String.valueOf(p.get("ADDRESS")).split("\\|");
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = upstream(urls[i].trim());
                }
                return startSpeedTest(code, SpeedTest.urls(urls), p.get("BUFFERSIZE"));
            }
            case 53:
                return startSpeedTest(code, SpeedTest.socket(p.get("SERVER"), parseInt(p.get("PORT"), 0)),
                        p.get("BUFFERSIZE"));
            case 34:
            case 37:
            case 54:
                if (speedTest == null) {
                    return fail(code, "no speed test");
                }
                if (speedTest.isDone() && speedTest.totalBytes() == 0 && speedTest.getError() != null) {
                    return fail(code, speedTest.getError().replace(',', ' '));
                }
                return ok(code) + ",CURRENTSPEED:" + speedTest.currentKbps()
                        + (speedTest.isDone() ? ",AVERAGESPEED:" + speedTest.averageKbps() : "");
            case 33:
            case 36:
                if (speedTest != null) {
                    speedTest.stop();
                    speedTest = null;
                }
                return ok(code);
            case 38: {
                String ip = p.get("IPADDRESS");
                if (ip == null || ip.isEmpty()) {
                    return fail(code, "no IPADDRESS");
                }
                ping = Stream.ping(ip, Math.max(1, parseInt(p.get("COUNT"), 4)));
                return ok(code);
            }
            case 39:
                return "CMD:39,INFO:0\n" + (ping == null ? "END\n" : ping.take());
            case 40: {
                String ip = p.get("IPADDRESS");
                if (ip == null || ip.isEmpty()) {
                    return fail(code, "no IPADDRESS");
                }
                trace = Stream.traceroute(ip);
                return ok(code);
            }
            case 41:
                return "CMD:41,INFO:0\n" + (trace == null ? "END\n" : trace.take());
            case 42:
                return ok(code) + "\n" + routeTable() + "END\n";
            case 46:
                return ok(code);
            case 43:
                return ok(code) + "\n" + ifconfigText() + "END\n";
            case 45:
                if (ponType != 1 && ponType != 2) {
                    return fail(code, "PON not started");
                }
                return ok(code) + ",PONTYPE:" + ponType;
            case 47:
                try {
                    iptv.start();
                    return ok(code) + ",PORT:" + iptv.getPort();
                } catch (IOException e) {
                    return fail(code, e.getMessage());
                }
            case 48:
                iptv.stop();
                return ok(code);
            case 49:
                if (!iptv.isRunning()) {
                    return fail(code, "IPTV test not started");
                }
                return ok(code) + "," + iptv.sample();
            case 50:
                // EPON: the LLIDs; GPON: the T-CONTs with their alloc IDs
                if (ponType == 2) {
                    return ok(code) + ",LLID:0";
                }
                return ok(code) + ",TCONT:0,ALLOCID:256,VALID:1|TCONT:1,ALLOCID:257,VALID:1";
            case 51:
                return wlan(p.get("TYPE"));
            case 52: {
                if ("0".equals(p.get("ENABLE"))) {
                    wifiJoined = null;
                    return ok(code);
                }
                int i = wifiIndex(p.get("ESSID"));
                if (i < 0) {
                    return fail(code, "no network " + p.get("ESSID"));
                }
                // a wrong password is accepted here; the module then never gets associated
                String pw = wifiNetworks.get(i)[1];
                wifiJoined = pw == null || pw.equals(p.get("PASSWORD")) ? wifiNetworks.get(i)[0] : null;
                return ok(code);
            }
            case 56:
                if (p.get("DATE") == null || p.get("TIME") == null) {
                    return fail(code, "DATE and TIME needed");
                }
                date = p.get("DATE");
                time = p.get("TIME");
                return ok(code);
            case 57:
                if (!usbPresent) {
                    return fail(code, "no USB disk");
                }
                if (p.get("FILENAME") == null || p.get("FILENAME").isEmpty()) {
                    return fail(code, "no FILENAME");
                }
                captureFile = p.get("FILENAME");
                captureStamp = date + " " + time;
                return ok(code);
            case 58:
                if (captureFile == null) {
                    return fail(code, "no capture running");
                }
                usbFiles.put(captureFile + ".pcap", captureStamp);
                captureFile = null;
                return ok(code);
            case 59:
                return usbPresent ? ok(code) : fail(code, "no USB disk");
            case 60:
                if (ponId == null) {
                    return "CMD:60,INFO:1";
                }
                return "CMD:60,INFO:0 " + ponIdHex();
            case 61:
                ponId = null;
                return ok(code);
            default:
                return ok(code);
        }
    }

    private int wifiIndex(String essid) {
        for (int i = 0; i < wifiNetworks.size(); i++) {
            if (wifiNetworks.get(i)[0].equals(essid)) {
                return i;
            }
        }
        return -1;
    }

    private String wlan(String type) {
        String head = ok(51) + ",TYPE:" + type;
        if ("SCAN".equals(type)) {
            StringBuilder b = new StringBuilder(head);
            for (int i = 0; i < wifiNetworks.size(); i++) {
                int channel = 1 + 5 * (i % 3);
                b.append(i == 0 ? "," : "|")
                        .append(String.format("MAC:02:00:00:00:10:%02X", i + 1))
                        .append(",ESSID:").append(wifiNetworks.get(i)[0])
                        .append(",CHANNEL:").append(channel)
                        .append(",FREQUENCY:").append(String.format(java.util.Locale.ROOT, "%.3f GHz", (2407 + 5 * channel) / 1000.0))
                        .append(",PROTOCOL:IEEE 802.11bgn,BITRATES:144 Mb/s")
                        .append(",SECURITY:").append(wifiNetworks.get(i)[1] == null ? "NONE" : "WPA2")
                        .append(",DBM:").append(-40 - 5 * i);
            }
            return b.toString();
        }
        if ("STATUS".equals(type)) {
            return head + ",ESSID:" + (wifiJoined == null ? "" : wifiJoined);
        }
        if ("CONFIG".equals(type)) {
            if (wifiJoined == null) {
                return "CMD:51,INFO:1,TYPE:CONFIG,MESSAGE:not connected";
            }
            String net = "192.168." + (10 + wifiIndex(wifiJoined)) + ".";
            return head + ",IPADDRESS:" + net + "100,MASK:255.255.255.0,GATEWAY:" + net + "1,DNS:" + net + "1";
        }
        return "CMD:51,INFO:1,TYPE:" + type + ",MESSAGE:bad TYPE";
    }

    private String set(int code, Map<String, String> target, Map<String, String> p) {
        if (p.isEmpty()) {
            return fail(code, "nothing to set");
        }
        target.putAll(p);
        return ok(code);
    }

    // the limits an ONU puts on its registration data: GPON SN = 4-letter vendor ID + 8 hex digits,
    // SN password (GPON password) up to 10 characters, LOID up to 24, LOID password up to 12
    private static String loidRejection(Map<String, String> p) {
        String sn = p.get("ONUSN");
        if (sn != null && !sn.matches("[A-Za-z]{4}[0-9A-Fa-f]{8}")) {
            return "bad ONU SN " + sn;
        }
        if (p.containsKey("SNPWD") && p.get("SNPWD").length() > 10) {
            return "SN password longer than 10";
        }
        if (p.containsKey("LOID") && p.get("LOID").length() > 24) {
            return "LOID longer than 24";
        }
        if (p.containsKey("PASSWORD") && p.get("PASSWORD").length() > 12) {
            return "LOID password longer than 12";
        }
        return null;
    }

    private String startSpeedTest(int code, SpeedTest.Source source, String bufferSize) {
        if (speedTest != null) {
            speedTest.stop();
        }
        speedTest = new SpeedTest(source, bufferSize);
        speedTest.start();
        return ok(code);
    }

    // user and password percent-encoded, so that a '#', '@' or ':' in them stays theirs
    static String ftpUrl(String host, String port, String user, String password, String file) {
        return "ftp://" + URLEncoder.encode(String.valueOf(user), StandardCharsets.UTF_8).replace("+", "%20")
                + ":" + URLEncoder.encode(String.valueOf(password), StandardCharsets.UTF_8).replace("+", "%20")
                + "@" + host + ":" + port + "/" + file.replaceFirst("^/+", "");
    }

    // token 1 is the number of bytes that follow; then type, 7 ID bytes, tx power (0.1 dB + 30)
    private String ponIdHex() {
        byte[] id = ponId.getBytes(StandardCharsets.US_ASCII);
        StringBuilder b = new StringBuilder("0A ");
        b.append(String.format("%02X", (ponClass & 7) << 4));
        for (int i = 0; i < 7; i++) {
            b.append(String.format(" %02X", i < id.length ? id[i] : 0x20));
        }
        b.append(String.format(" %02X %02X", (ponTxPower >> 8) & 0xFF, ponTxPower & 0xFF));
        return b.toString();
    }

    private Map<String, String> findWan(String name) {
        for (Map<String, String> wan : wans) {
            if (wan.get("WANNAME").equals(name)) {
                return wan;
            }
        }
        return null;
    }

    // a WAN without a name gets one the way ONUs name them: <n>_<service>_<R|B>_VID_<vlan>
    private void addWan(Map<String, String> p) {
        Map<String, String> wan = new LinkedHashMap<>();
        String name = p.get("WANNAME");
        while (name == null || name.isEmpty() || findWan(name) != null) {
            String vlan = "1".equals(p.get("ENABLEVLAN")) ? p.getOrDefault("VLANID", "") : "";
            name = ++wanCount + "_" + p.getOrDefault("ROUTESERVICETYPE", "INTERNET") + "_"
                    + ("Bridge".equalsIgnoreCase(p.get("ROUTEMODE")) ? "B" : "R") + "_VID_" + vlan;
        }
        wan.put("WANNAME", name);
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("WANNAME")) {
                wan.put(e.getKey(), e.getValue());
            }
        }
        wans.add(wan);
    }

    boolean pppoeRejected(String user, String password) {
        synchronized (this) {
            return wrongPppoeUser != null && wrongPppoeUser.equals(user)
                    && (wrongPppoePassword == null || wrongPppoePassword.equals(password));
        }
    }

    // {ip, mask, dns, gateway} of the i-th WAN, or null while it has no address. Upstream is
    // modelled as 10.<i+1>.0.0/24 (DHCP) and 100.64.<i+1>.0/24 (PPPoE) networks.
    private String[] wanAddress(int i, Map<String, String> wan) {
        String ipMode = String.valueOf(wan.get("IPMODE"));
        if ("Bridge".equalsIgnoreCase(wan.get("ROUTEMODE"))) {
            return null;
        }
        if (ipMode.equalsIgnoreCase("Static")) {
            return new String[]{wan.get("IPADDRESS"), wan.get("MASK"), String.valueOf(wan.get("DNS")),
                    wan.get("NETGATE")};
        }
        if (ipMode.equalsIgnoreCase("PPPoE")) {
            if (pppoeRejected(wan.get("USERNAME"), wan.get("PASSWORD"))) {
                return null;
            }
            String net = "100.64." + (i + 1) + ".";
            return new String[]{net + "2", "255.255.255.255", net + "1", net + "1"};
        }
        String net = "10." + (i + 1) + ".0.";
        return new String[]{net + "2", "255.255.255.0", net + "1", net + "1"};
    }

    // the app shows every line between the head line and END as a table row
    private String routeTable() {
        StringBuilder b = new StringBuilder();
        b.append(String.format("%-15s %-15s %-15s %-5s %-6s %-3s %-6s %s\n",
                "Destination", "Gateway", "Genmask", "Flags", "Metric", "Ref", "Use", "Iface"));
        String defaultRoute = null;
        for (int i = 0; i < wans.size(); i++) {
            String[] a = wanAddress(i, wans.get(i));
            if (a == null || a[0] == null) {
                continue;
            }
            String dev = "nas0_" + i;
            b.append(routeRow(network(a[0], a[1]), "0.0.0.0", String.valueOf(a[1]), "U", dev));
            String service = String.valueOf(wans.get(i).get("ROUTESERVICETYPE"));
            if (defaultRoute == null && service.contains("INTERNET") && a[3] != null) {
                defaultRoute = routeRow("0.0.0.0", a[3], "0.0.0.0", "UG", dev);
            }
        }
        b.append(routeRow(network(lan.get("IPADDRESS"), lan.get("MASK")), "0.0.0.0", lan.get("MASK"), "U", "br0"));
        if (defaultRoute != null) {
            b.append(defaultRoute);
        }
        return b.toString();
    }

    private static String routeRow(String dest, String gw, String mask, String flags, String dev) {
        return String.format("%-15s %-15s %-15s %-5s %-6s %-3s %-6s %s\n", dest, gw, mask, flags, "0", "0", "0", dev);
    }

    static String network(String ip, String mask) {
        try {
            String[] a = ip.split("\\.");
            String[] m = mask.split("\\.");
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                b.append(i == 0 ? "" : ".").append(Integer.parseInt(a[i]) & Integer.parseInt(m[i]));
            }
            return b.toString();
        } catch (RuntimeException e) {
            return ip;
        }
    }

    private String ifconfigText() {
        StringBuilder b = new StringBuilder();
        b.append(BoardShell.ifconfigBlock("br0", loid.get("MAC"), lan.get("IPADDRESS"), lan.get("MASK"), true));
        for (int i = 0; i < wans.size(); i++) {
            String[] a = wanAddress(i, wans.get(i));
            b.append(BoardShell.ifconfigBlock("nas0_" + i, loid.get("MAC"), a == null ? null : a[0],
                    a == null ? null : a[1], a != null));
        }
        b.append(BoardShell.ifconfigBlock("lo", null, "127.0.0.1", "255.0.0.0", true));
        return b.toString();
    }

    // ---- GPIO, board power ----

    synchronized boolean gpioHigh(int port) {
        return Boolean.TRUE.equals(gpio.get(port));
    }

    private void setGpio(int port, boolean high) {
        boolean was;
        synchronized (this) {
            was = gpioHigh(port);
            gpio.put(port, high);
        }
        if (port == HIGH_SPEED_GPIO && was != high) {
            if (high) {
                board.powerOn();
                powerTelnet(true);
            } else {
                powerTelnet(false);
                board.powerOff();
            }
        }
    }

    /** Board DHCP: {first pool address, pool mask, LAN address (router and DNS), DHCPENABLE}. */
    synchronized String[] lanLease() {
        return new String[]{lan.get("DHCPSTARTIP"), lan.get("DHCPMASK"), lan.get("IPADDRESS"), lan.get("DHCPENABLE")};
    }

    synchronized long[] lineKbps() {
        return new long[]{lineDownKbps, lineUpKbps};
    }

    synchronized URL upstream(URL url) throws IOException {
        if (httpUpstream != null && url.getProtocol().startsWith("http")) {
            url = new URL(url.getProtocol() + "://" + httpUpstream + url.getFile());
        }
        if (!onBench(url.getHost())) {
            throw new IOException("Network is unreachable");
        }
        return url;
    }

    /**
     * The stand-in's network is this machine: only loopback addresses (literal, or localhost) are
     * reached; any other host is unreachable, as on a bench with no uplink.
     */
    static boolean onBench(String host) {
        // Only the literal "localhost" and strings shaped like an IPv4 or IPv6 address pass this
        // check. Any other host name is refused before any lookup, even one that would resolve to
        // a loopback address, whereas a device with a working uplink would look the name up
        // through DNS.
        if (!"localhost".equals(host) && !host.matches("[0-9.]+|\\[?[0-9a-fA-F:]+\\]?")) {
            return false;
        }
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    String upstream(String url) {
        try {
            return upstream(new URL(url)).toString();
        } catch (IOException e) {
            return url;
        }
    }

    // ---- EXT commands ----

    private String ext(int code, String text, ControlClient client) {
        String head = "EXT:" + code;
        switch (code) {
            case 1: {
                // a shell line for the test board, over its serial console
                if (!gpioHigh(HIGH_SPEED_GPIO)) {
                    return head + ",INFO:1,MESSAGE:board has no power";
                }
                // runs on the connection's serial worker; the answer is sent when it ends
                BoardShell.Session s = serialSession(client);
                client.serial.execute(() -> {
                    String out = s.run(text);
                    try {
                        // the console shows the prompt with the typed line, the output, a prompt
                        client.send(head + "," + BoardShell.PROMPT + text + "\n" + out + BoardShell.PROMPT);
                    } catch (IOException ignored) {
                    }
                });
                return null;
            }
            case 2:
                board.interrupt();
                return head + ",INFO:0";
            case 4:
            case 5:
                synchronized (this) {
                    dsl = code == 4;
                }
                modem.power(code == 4);
                return head + ",INFO:0";
            case 7:
            case 8:
                synchronized (this) {
                    highSpeed = code == 7;
                }
                return head + ",INFO:0";
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return head + ",INFO:0,RESULT:" + meter(code, text);
            default:
                return head + ",INFO:0";
        }
    }

    private final Map<ControlClient, BoardShell.Session> serialSessions = new HashMap<>();

    // background output of serial commands comes later as its own "EXT:1," write
    private synchronized BoardShell.Session serialSession(ControlClient client) {
        BoardShell.Session s = serialSessions.get(client);
        if (s == null) {
            s = board.newSession(out -> client.send("EXT:1," + out));
            serialSessions.put(client, s);
        }
        return s;
    }

    // RESULT:<4 hex bytes of the power in mW, float, little-endian>,<wavelength index>,<red light>
    private synchronized String meter(int code, String arg) {
        switch (code) {
            case 9:
                redLight = 1;
                break;
            case 10:
                redLight = 0;
                break;
            case 11:
                redLight = 2;
                break;
            case 13:
                meterWavelength = Math.max(0, Math.min(5, parseInt(arg, meterWavelength)));
                break;
            case 14:
                // calibrate so that the current reading becomes the given power: 4 hex bytes of a
                // float in mW, little-endian, as RESULT carries it
                try {
                    String[] b = arg.split(",");
                    int bits = 0;
                    for (int i = 3; i >= 0; i--) {
                        bits = (bits << 8) | Integer.parseInt(b[i].trim(), 16);
                    }
                    meterOffsetDb = 10 * Math.log10(Float.intBitsToFloat(bits)) - meterInputDbm;
                } catch (RuntimeException ignored) {
                }
                break;
            default:
                break;
        }
        float mw = (float) Math.pow(10, (meterInputDbm + meterOffsetDb) / 10);
        int bits = Float.floatToIntBits(mw);
        return String.format("%02X,%02X,%02X,%02X,%d,%d", bits & 0xFF, (bits >> 8) & 0xFF,
                (bits >> 16) & 0xFF, (bits >>> 24) & 0xFF, meterWavelength, redLight);
    }

    // ---- firmware upload ----

    // The image carries its own length and checksum: a legacy U-Boot image header (64 bytes,
    // big-endian: magic 0x27051956, header CRC32, time, data size, load, entry, data CRC32, ...,
    // 32-byte name) followed by the data. 0 = ok, 7 = fewer bytes than the header announces,
    // 8 = bad magic or CRC.
    private int finishUpload(Upload u) {
        if (u == null) {
            return 7;
        }
        byte[] img = u.bytes();
        if (img.length < 64) {
            return 7;
        }
        if (be32(img, 0) != 0x27051956L) {
            return 8;
        }
        long size = be32(img, 12);
        if (img.length < 64 + size) {
            return 7;
        }
        byte[] header = img.clone();
        long hcrc = be32(img, 4);
        header[4] = header[5] = header[6] = header[7] = 0;
        CRC32 crc = new CRC32();
        crc.update(header, 0, 64);
        if (crc.getValue() != hcrc) {
            return 8;
        }
        crc.reset();
        crc.update(img, 64, (int) size);
        if (crc.getValue() != be32(img, 24)) {
            return 8;
        }
        String name = new String(img, 32, 32, StandardCharsets.US_ASCII).trim();
        int nul = name.indexOf('\0');
        name = nul >= 0 ? name.substring(0, nul) : name;
        synchronized (this) {
            if (!name.isEmpty()) {
                deviceInfo.put("SOFTWAREVERSION", name);
            }
        }
        return 0;
    }

    static long be32(byte[] b, int off) {
        return ((b[off] & 0xFFL) << 24) | ((b[off + 1] & 0xFFL) << 16) | ((b[off + 2] & 0xFFL) << 8) | (b[off + 3] & 0xFFL);
    }

    /** Builds an image the stand-in accepts: the 64-byte header above, then data. */
    public static byte[] image(String name, byte[] data) {
        byte[] img = new byte[64 + data.length];
        putBe32(img, 0, 0x27051956L);
        putBe32(img, 8, System.currentTimeMillis() / 1000);
        putBe32(img, 12, data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        putBe32(img, 24, crc.getValue());
        img[28] = 5;
        img[29] = 2;
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, img, 32, Math.min(31, n.length));
        crc.reset();
        crc.update(img, 0, 64);
        putBe32(img, 4, crc.getValue());
        System.arraycopy(data, 0, img, 64, data.length);
        return img;
    }

    private static void putBe32(byte[] b, int off, long v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    // progress answer, sent unasked after every ACK_BYTES received and on CMD:27
    private static String uploadAck(Upload u) {
        return "CMD:27,INFO:0,RECEIVED:" + u.size();
    }

    /** Raw image bytes between CMD:25 and CMD:26. */
    private static class Upload {
        private static final byte[] END = "CMD:26".getBytes(StandardCharsets.US_ASCII);
        private byte[] data = new byte[64 * 1024];
        private int size;
        int acked;
        // the end marker has been found
        boolean done;

        int size() {
            return size;
        }

        byte[] bytes() {
            return java.util.Arrays.copyOf(data, size);
        }

        // Takes the len bytes of buf as image data. Once "CMD:26" is found, the image stops
        // before it and the marker with what follows is returned; otherwise null. The marker is looked for past the length the header
        // announces (anywhere while no length is known), and at the very end of the data when the
        // sender has gone quiet (a cancelled upload).
        byte[] feed(byte[] buf, int len, boolean quiet) {
            int old = size;
            if (size + len > data.length) {
                data = java.util.Arrays.copyOf(data, Math.max(data.length * 2, size + len));
            }
            System.arraycopy(buf, 0, data, size, len);
            size += len;
            long expected = size >= 16 && be32(data, 0) == 0x27051956L ? 64 + be32(data, 12) : -1;
            int from = (int) Math.max(Math.max(0, old - END.length + 1), Math.min(expected, Integer.MAX_VALUE));
            for (int i = from; i + END.length <= size; i++) {
                if (matches(i)) {
                    return cut(i);
                }
            }
            if (quiet) {
                int tail = size;
                while (tail > 0 && (data[tail - 1] == '\n' || data[tail - 1] == '\r')) {
                    tail--;
                }
                if (tail >= END.length && matches(tail - END.length)) {
                    return cut(tail - END.length);
                }
            }
            return null;
        }

        private byte[] cut(int at) {
            byte[] rest = java.util.Arrays.copyOfRange(data, at, size);
            size = at;
            done = true;
            return rest;
        }

        private boolean matches(int at) {
            for (int j = 0; j < END.length; j++) {
                if (data[at + j] != END[j]) {
                    return false;
                }
            }
            return true;
        }
    }
}
