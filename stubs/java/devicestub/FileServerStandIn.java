// Stand-in for the download server (app update check, PON image list and images, hxbox files),
// for tests and local runs. It serves the files of one directory over HTTP on 127.0.0.1; a
// request for /download/PMT200/x is answered with <root>/download/PMT200/x.
package devicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers only GET and HEAD (any other method gets 405) with the bytes of a regular file under the
 * root, setting Content-Type from the file extension; a path that is not a regular file, or that
 * normalizes to a place outside the root, gets 404, and each exchange is closed once it has been
 * handled.
 */
public class FileServerStandIn {
    private final Path root;
    private HttpServer server;
    private ExecutorService executor;

    public FileServerStandIn(File root) throws IOException {
        this.root = root.getCanonicalFile().toPath();
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> DeviceStandIn.daemon("file-server", r));
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
        }
    }

    public synchronized int getPort() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            // getPath() is already percent-decoded
            String path = ex.getRequestURI().getPath();
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long length = Files.size(file);
            ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
            if (length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) {
            return "text/xml";
        }
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".sh") || name.endsWith(".txt")) {
            return "text/plain";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        FileServerStandIn server = new FileServerStandIn(dir);
        server.start(port);
        System.out.println("file server stand-in: http://127.0.0.1:" + server.getPort() + "/ serving " + dir);
        Thread.currentThread().join();
    }
}
