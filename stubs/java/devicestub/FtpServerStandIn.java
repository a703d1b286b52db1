// Stand-in for an FTP speed-test server, for tests and local runs. It serves the files of one
// directory on 127.0.0.1 to one account, in passive mode only (enough for a download client).
package devicestub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves the files under one root directory over FTP on the loopback address: an accept thread
 * starts a daemon thread for each control connection, which logs in one account and sends files
 * with RETR over a passive-mode data socket.
 */
public class FtpServerStandIn {
    private final Path root;
    private final String user;
    private final String password;
    private ServerSocket server;

    public FtpServerStandIn(File root, String user, String password) throws IOException {
        this.root = root.getCanonicalFile().toPath();
        this.user = user;
        this.password = password;
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public synchronized void start(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = ss;
        DeviceStandIn.daemon("ftp-accept", () -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    DeviceStandIn.daemon("ftp-client", () -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    public synchronized void stop() {
        DeviceStandIn.closeQuietly(server);
    }

    public synchronized int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket s) {
        ServerSocket passive = null;
        try (Socket control = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            reply(out, "220 FTP server ready");
            String name = null;
            boolean loggedIn = false;
            String line;
            while ((line = in.readLine()) != null) {
                int sp = line.indexOf(' ');
                String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
                String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
                if (cmd.equals("USER")) {
                    name = arg;
                    loggedIn = false;
                    reply(out, "331 Password required for " + arg);
                } else if (cmd.equals("PASS")) {
                    loggedIn = user.equals(name) && password.equals(arg);
                    reply(out, loggedIn ? "230 User logged in" : "530 Login incorrect.");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Goodbye.");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 Please login with USER and PASS.");
                } else if (cmd.equals("TYPE") || cmd.equals("NOOP") || cmd.equals("MODE") || cmd.equals("STRU")) {
                    reply(out, "200 OK");
                } else if (cmd.equals("SYST")) {
                    reply(out, "215 UNIX Type: L8");
                } else if (cmd.equals("PWD")) {
                    reply(out, "257 \"/\" is the current directory");
                } else if (cmd.equals("CWD")) {
                    // CWD only reports whether the directory exists and never changes it, so PWD
                    // always answers "/" and every path resolves from the root, unlike an FTP
                    // server per RFC 959, where CWD sets the working directory.
                    reply(out, Files.isDirectory(file(arg)) ? "250 OK" : "550 " + arg + ": No such directory");
                } else if (cmd.equals("SIZE")) {
                    Path f = file(arg);
                    reply(out, Files.isRegularFile(f) ? "213 " + Files.size(f) : "550 " + arg + ": No such file");
                } else if (cmd.equals("PASV")) {
                    DeviceStandIn.closeQuietly(passive);
                    passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int p = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")");
                } else if (cmd.equals("RETR")) {
                    Path f = file(arg);
                    if (!Files.isRegularFile(f)) {
                        reply(out, "550 " + arg + ": No such file");
                    } else if (passive == null) {
                        reply(out, "425 Use PASV first.");
                    } else {
                        reply(out, "150 Opening BINARY mode data connection for " + arg + " (" + Files.size(f) + " bytes)");
                        try (ServerSocket ps = passive; Socket data = ps.accept()) {
                            Files.copy(f, data.getOutputStream());
                        }
                        passive = null;
                        reply(out, "226 Transfer complete.");
                    }
                } else {
                    reply(out, "502 Command not implemented.");
                }
            }
        } catch (IOException ignored) {
        } finally {
            DeviceStandIn.closeQuietly(passive);
        }
    }

    // a path of the served directory; outside it nothing is found
    private Path file(String name) {
        Path f = root.resolve(name.replaceFirst("^/+", "")).normalize();
        return f.startsWith(root) ? f : root.resolve(".no-such-file");
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
