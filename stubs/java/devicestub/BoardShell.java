// Stand-in for the network test device, for tests and local runs; not the device's firmware.
// The high-speed test board's shell, busybox-like, shared by its telnet sessions and by the
// device's serial console (EXT:1). It keeps a tiny file system, eth0, routes and the programs
// that run in the background.
package devicestub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

final class BoardShell {
    static final String PROMPT = "/ # ";
    private static final String ELF = "\u007fELF";
    private static final String[] PATH = {"/bin", "/sbin", "/usr/bin", "/usr/sbin"};
    private static final String MAC = "02:00:00:00:00:01";
    // marks the shell's own error text: it goes to the console, never into a redirected file
    private static final String ERR = "\u0001";

    interface Out {
        void write(String text) throws IOException;
    }

    private static final class Node {
        final boolean dir;
        boolean exec;
        String text;

        Node(boolean dir, boolean exec, String text) {
            this.dir = dir;
            this.exec = exec;
            this.text = text;
        }
    }

    private final DeviceStandIn device;
    // absolute path -> node; every access holds the lock of this object
    private final Map<String, Node> fs = new TreeMap<>();
    private final Set<String> processes = new TreeSet<>();
    private boolean eth0Up;
    private String eth0Ip;
    private String eth0Mask;
    private String aliasIp;
    private String aliasMask;
    private String gateway;
    private String pppIp;
    // raised by EXT:2 and power off; a foreground program stops when it changes
    private volatile int interrupts;
    // the speed-test platform's sessions, as its client qh-bin.dat got them
    private int platformSessions;
    private String nodeSession;
    private String downSession;
    // programs that stay running in the background; the shell reports any other job done
    private static final Set<String> DAEMONS = Set.of("hxbox", "pppd", "udhcpc");

    BoardShell(DeviceStandIn device) {
        this.device = device;
        for (String d : new String[]{"/", "/bin", "/sbin", "/usr", "/usr/bin", "/usr/sbin", "/usr/lib", "/lib",
                "/etc", "/tmp", "/proc", "/proc/sys", "/proc/sys/net", "/proc/sys/net/ipv4", "/udisk",
                "/udisk/lib", "/udisk/files", "/udisk/static"}) {
            fs.put(d, new Node(true, true, null));
        }
        file("/proc/version", false, "Linux version 3.10.14 (builder@standin) (gcc version 4.8.5) #1 SMP PREEMPT"
                + " Mon Jan 1 00:00:00 CST 2024\n");
        file("/proc/sys/net/ipv4/tcp_rmem", false, "4096 87380 6291456\n");
        file("/proc/sys/net/ipv4/tcp_mem", false, "21498 28665 42996\n");
        file("/proc/sys/net/ipv4/tcp_low_latency", false, "0\n");
        file("/proc/sys/net/ipv4/tcp_timestamps", false, "1\n");
        file("/usr/bin/pppoe.sh", true, ELF);
        file("/usr/sbin/pppd", true, ELF);
        // what the hxbox update leaves on the USB disk
        file("/udisk/hxbox", true, ELF);
        file("/udisk/hxbox.conf", false, "level=1\n");
        file("/udisk/settings.json", false, "{}\n");
        file("/udisk/http-bin.dat", true, ELF);
        file("/usr/bin/ftp-pppoe", true, ELF);
        file("/udisk/qh-bin.dat", true, ELF);
        file("/udisk/lib/libatomic.so.1", false, ELF);
        file("/udisk/lib/libgcc_s.so.1", false, ELF);
        file("/udisk/lib/libstdc++.so.6", false, ELF);
    }

    private void file(String path, boolean exec, String text) {
        fs.put(path, new Node(false, exec, text));
    }

    /** Puts a file on the board, creating its directories. */
    synchronized void put(String path, String text, boolean exec) {
        for (String p = parent(path); !fs.containsKey(p); p = parent(p)) {
            fs.put(p, new Node(true, true, null));
        }
        file(path, exec, text);
    }

    /** The text of a file on the board, or null when there is none. */
    synchronized String get(String path) {
        Node n = fs.get(path);
        return n == null || n.dir ? null : n.text;
    }

    // ---- power ----

    synchronized void powerOn() {
        eth0Up = true;
    }

    synchronized void powerOff() {
        interrupts++;
        processes.clear();
        eth0Up = false;
        eth0Ip = eth0Mask = aliasIp = aliasMask = gateway = pppIp = null;
    }

    void interrupt() {
        interrupts++;
    }

    // ---- sessions ----

    Session newSession(Out out) {
        return new Session(out);
    }

    final class Session {
        String cwd = "/";
        final Out out;

        Session(Out out) {
            this.out = out;
        }

        /** Runs one command line; returns its output, each line ending in "\n". */
        String run(String line) {
            return BoardShell.this.run(this, line);
        }

        // output written while a foreground program runs, or later by a background one
        void print(String text) {
            try {
                if (!text.isEmpty()) {
                    out.write(text);
                }
            } catch (IOException ignored) {
            }
        }
    }

    // ---- command line ----

    private static final String OP = "\u0000";

    // words with quotes removed; unquoted > >> & | ; become OP-prefixed tokens
    static List<String> tokens(String line) {
        List<String> list = new ArrayList<>();
        StringBuilder w = null;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                end = end < 0 ? line.length() : end;
                w = w == null ? new StringBuilder() : w;
                w.append(line, i + 1, end);
                i = end;
            } else if (c == '"') {
                w = w == null ? new StringBuilder() : w;
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) {
                        i++;
                    }
                    w.append(line.charAt(i));
                }
            } else if (c == '\\' && i + 1 < line.length()) {
                w = w == null ? new StringBuilder() : w;
                w.append(line.charAt(++i));
            } else if (c == ' ' || c == '\t') {
                if (w != null) {
                    list.add(w.toString());
                    w = null;
                }
            } else if (c == '>' || c == '&' || c == '|' || c == ';') {
                if (w != null) {
                    list.add(w.toString());
                    w = null;
                }
                if (c == '>' && i + 1 < line.length() && line.charAt(i + 1) == '>') {
                    list.add(OP + ">>");
                    i++;
                } else {
                    list.add(OP + c);
                }
            } else {
                w = w == null ? new StringBuilder() : w;
                w.append(c);
            }
        }
        if (w != null) {
            list.add(w.toString());
        }
        return list;
    }

    private String run(Session s, String line) {
        List<String> t = tokens(line);
        if (t.isEmpty()) {
            return "";
        }
        // a pipe: the command before the last one runs first, its output is the last one's input
        String input = "";
        int pipe = t.lastIndexOf(OP + "|");
        if (pipe >= 0) {
            List<String> left = new ArrayList<>();
            for (String w : t.subList(0, pipe)) {
                if (!w.startsWith(OP)) {
                    left.add(w);
                }
            }
            input = left.isEmpty() ? "" : exec(s, left, false, "");
            input = input.startsWith(ERR) ? "" : input;
            t = new ArrayList<>(t.subList(pipe + 1, t.size()));
        }
        boolean background = t.size() > 0 && t.get(t.size() - 1).equals(OP + "&");
        if (background) {
            t.remove(t.size() - 1);
        }
        String target = null;
        boolean append = false;
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).equals(OP + ">") || t.get(i).equals(OP + ">>")) {
                append = t.get(i).equals(OP + ">>");
                target = i + 1 < t.size() ? t.get(i + 1) : null;
                t = new ArrayList<>(t);
                t.subList(i, Math.min(t.size(), i + 2)).clear();
                break;
            }
        }
        List<String> args = new ArrayList<>();
        for (String w : t) {
            if (!w.startsWith(OP)) {
                args.add(w);
            }
        }
        if (args.isEmpty()) {
            return "";
        }
        final String to = target;
        final boolean app = append;
        final String in = input;
        if (background) {
            List<String> a = args;
            String job = line.substring(0, line.lastIndexOf('&')).trim();
            DeviceStandIn.daemon("board-job", () -> {
                s.print(redirect(s, exec(s, a, true, in), to, app));
                if (!DAEMONS.contains(base(a.get(0)))) {
                    s.print("[1]+  Done                    " + job + "\n");
                }
            }).start();
            return "";
        }
        return redirect(s, exec(s, args, false, in), to, app);
    }

    private String redirect(Session s, String output, String target, boolean append) {
        if (output.startsWith(ERR)) {
            return output.substring(ERR.length());
        }
        if (target == null) {
            return output;
        }
        synchronized (this) {
            String path = abs(s, target);
            Node n = fs.get(path);
            if (n != null && n.dir) {
                return "-/bin/sh: can't create " + target + ": Is a directory\n";
            }
            Node parent = fs.get(parent(path));
            if (parent == null || !parent.dir) {
                return "-/bin/sh: can't create " + target + ": nonexistent directory\n";
            }
            if (n == null) {
                fs.put(path, new Node(false, false, output));
            } else {
                n.text = append ? n.text + output : output;
            }
            return "";
        }
    }

    private String exec(Session s, List<String> args, boolean background, String input) {
        String cmd = args.get(0);
        List<String> a = args.subList(1, args.size());
        switch (cmd) {
            case "cd":
                return cd(s, a.isEmpty() ? "/" : a.get(0));
            case "pwd":
                return s.cwd + "\n";
            case "ls":
                return ls(s, a);
            case "cat":
                return cat(s, a);
            case "echo":
                return echo(a);
            case "rm":
                return rm(s, a);
            case "cp":
                return cp(s, a);
            case "mkdir":
                return mkdir(s, a);
            case "chmod":
                return chmod(s, a);
            case "killall":
                return killall(a);
            case "ps":
                return ps();
            case "ifconfig":
                return ifconfig(a);
            case "route":
                return route(a);
            case "udhcpc":
                return udhcpc(a);
            case "wget":
                return wget(s, a);
            case "reboot":
                powerOff();
                powerOn();
                return "The system is going down NOW!\nSent SIGTERM to all processes\nRequesting system reboot\n";
            case "sync":
            case "true":
                return "";
            default:
                return program(s, cmd, a, background, input);
        }
    }

    // ---- files ----

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static String base(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // absolute, normalised path
    static String abs(Session s, String p) {
        String full = p.startsWith("/") ? p : (s.cwd.equals("/") ? "" : s.cwd) + "/" + p;
        List<String> parts = new ArrayList<>();
        for (String part : full.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        return "/" + String.join("/", parts);
    }

    // the paths a word names: itself, or the matches of a '*'/'?' pattern in its last part
    private List<String> expand(Session s, String word) {
        List<String> out = new ArrayList<>();
        String path = abs(s, word);
        String name = base(path);
        if (!name.contains("*") && !name.contains("?")) {
            out.add(path);
            return out;
        }
        Pattern p = Pattern.compile(name.replace(".", "\\.").replace("?", ".").replace("*", ".*"));
        String dir = parent(path);
        for (String k : fs.keySet()) {
            if (!k.equals("/") && parent(k).equals(dir) && p.matcher(base(k)).matches()) {
                out.add(k);
            }
        }
        return out;
    }

    private synchronized String cd(Session s, String dir) {
        String path = abs(s, dir);
        Node n = fs.get(path);
        if (n == null || !n.dir) {
            return ERR + "-/bin/sh: cd: can't cd to " + dir + "\n";
        }
        s.cwd = path;
        return "";
    }

    private synchronized String ls(Session s, List<String> a) {
        String path = abs(s, a.isEmpty() ? "." : a.get(a.size() - 1));
        Node n = fs.get(path);
        if (n == null) {
            return "ls: " + path + ": No such file or directory\n";
        }
        if (!n.dir) {
            return base(path) + "\n";
        }
        StringBuilder b = new StringBuilder();
        for (String k : fs.keySet()) {
            if (!k.equals("/") && !k.equals(path) && parent(k).equals(path)) {
                b.append(base(k)).append('\n');
            }
        }
        return b.toString();
    }

    private synchronized String cat(Session s, List<String> a) {
        StringBuilder b = new StringBuilder();
        for (String f : a) {
            Node n = fs.get(abs(s, f));
            if (n == null) {
                b.append("cat: can't open '").append(f).append("': No such file or directory\n");
            } else if (n.dir) {
                b.append("cat: read error: Is a directory\n");
            } else {
                b.append(n.text);
            }
        }
        return b.toString();
    }

    private static String echo(List<String> a) {
        boolean newline = true;
        boolean escapes = false;
        int i = 0;
        for (; i < a.size() && a.get(i).matches("-[ne]+"); i++) {
            newline &= !a.get(i).contains("n");
            escapes |= a.get(i).contains("e");
        }
        String text = String.join(" ", a.subList(i, a.size()));
        if (escapes) {
            text = text.replace("\\n", "\n").replace("\\t", "\t");
        }
        return newline ? text + "\n" : text;
    }

    private synchronized String rm(Session s, List<String> a) {
        boolean force = false;
        boolean recursive = false;
        StringBuilder b = new StringBuilder();
        for (String w : a) {
            if (w.startsWith("-")) {
                force |= w.contains("f");
                recursive |= w.contains("r") || w.contains("R");
                continue;
            }
            List<String> paths = expand(s, w);
            if (paths.isEmpty() || (paths.size() == 1 && !fs.containsKey(paths.get(0)))) {
                if (!force) {
                    b.append("rm: can't remove '").append(w).append("': No such file or directory\n");
                }
                continue;
            }
            for (String p : paths) {
                Node n = fs.get(p);
                if (n.dir && !recursive) {
                    b.append("rm: can't remove '").append(w).append("': Is a directory\n");
                    continue;
                }
                fs.keySet().removeIf(k -> k.equals(p) || k.startsWith(p + "/"));
            }
        }
        return b.toString();
    }

    private synchronized String cp(Session s, List<String> a) {
        List<String> w = new ArrayList<>();
        for (String x : a) {
            if (!x.startsWith("-")) {
                w.add(x);
            }
        }
        if (w.size() < 2) {
            return "BusyBox v1.20.2 multi-call binary.\n\nUsage: cp [OPTIONS] SOURCE... DEST\n";
        }
        String src = abs(s, w.get(0));
        Node n = fs.get(src);
        if (n == null) {
            return "cp: can't stat '" + w.get(0) + "': No such file or directory\n";
        }
        if (n.dir) {
            return "cp: omitting directory '" + w.get(0) + "'\n";
        }
        String dst = abs(s, w.get(1));
        Node d = fs.get(dst);
        if (d != null && d.dir) {
            dst = (dst.equals("/") ? "" : dst) + "/" + base(src);
        }
        Node dp = fs.get(parent(dst));
        if (dp == null || !dp.dir) {
            return "cp: can't create '" + w.get(1) + "': No such file or directory\n";
        }
        fs.put(dst, new Node(false, n.exec, n.text));
        return "";
    }

    private synchronized String mkdir(Session s, List<String> a) {
        boolean parents = a.contains("-p");
        StringBuilder b = new StringBuilder();
        for (String w : a) {
            if (w.startsWith("-")) {
                continue;
            }
            String path = abs(s, w);
            if (fs.containsKey(path)) {
                if (!parents) {
                    b.append("mkdir: can't create directory '").append(w).append("': File exists\n");
                }
                continue;
            }
            if (!parents && !fs.containsKey(parent(path))) {
                b.append("mkdir: can't create directory '").append(w).append("': No such file or directory\n");
                continue;
            }
            for (String p = path; !fs.containsKey(p); p = parent(p)) {
                fs.put(p, new Node(true, true, null));
            }
        }
        return b.toString();
    }

    private synchronized String chmod(Session s, List<String> a) {
        if (a.size() < 2) {
            return "BusyBox v1.20.2 multi-call binary.\n\nUsage: chmod [-R] MODE[,MODE]... FILE...\n";
        }
        String mode = a.get(0);
        StringBuilder b = new StringBuilder();
        for (String w : a.subList(1, a.size())) {
            for (String p : expand(s, w)) {
                Node n = fs.get(p);
                if (n == null) {
                    b.append("chmod: ").append(w).append(": No such file or directory\n");
                } else if (mode.matches("[0-7]+")) {
                    n.exec = (Integer.parseInt(mode, 8) & 0100) != 0;
                } else if (mode.contains("x")) {
                    n.exec = mode.contains("+");
                }
            }
        }
        return b.toString();
    }

    // ---- processes ----

    private synchronized String killall(List<String> a) {
        StringBuilder b = new StringBuilder();
        for (String name : a) {
            if (name.startsWith("-")) {
                continue;
            }
            if (!processes.remove(name)) {
                b.append("killall: ").append(name).append(": no process killed\n");
            } else if (name.equals("pppd")) {
                pppIp = null;
                b.append("Terminating on signal 15\nConnection terminated.\n");
            }
        }
        return b.toString();
    }

    private synchronized String ps() {
        StringBuilder b = new StringBuilder("  PID USER       VSZ STAT COMMAND\n    1 root      1300 S    init\n");
        int pid = 100;
        for (String p : processes) {
            b.append(String.format(Locale.ROOT, "%5d root      2000 S    %s\n", pid++, p));
        }
        return b.toString();
    }

    // ---- network ----

    static String ifconfigBlock(String name, String mac, String ip, String mask, boolean up) {
        StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "%-10sLink encap:%s", name,
                mac == null ? "Local Loopback" : "Ethernet  HWaddr " + macText(mac)));
        b.append("\n");
        if (ip != null) {
            b.append("          inet addr:").append(ip).append("  Mask:").append(mask).append("\n");
        }
        b.append("          ").append(up ? "UP BROADCAST RUNNING MULTICAST  " : "BROADCAST MULTICAST  ")
                .append("MTU:1500  Metric:1\n\n");
        return b.toString();
    }

    static String macText(String mac) {
        String hex = mac.replace(":", "").replace("-", "");
        if (hex.length() != 12) {
            return mac;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            b.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return b.toString().toUpperCase(Locale.ROOT);
    }

    private static boolean isIp(String s) {
        return s.matches("(\\d{1,3}\\.){3}\\d{1,3}");
    }

    private synchronized String ifconfig(List<String> a) {
        if (a.isEmpty() || a.get(0).equals("-a")) {
            StringBuilder b = new StringBuilder();
            boolean all = !a.isEmpty();
            if (eth0Up || all) {
                b.append(ifconfigBlock("eth0", MAC, eth0Ip, eth0Mask, eth0Up));
            }
            if (aliasIp != null && eth0Up) {
                b.append(ifconfigBlock("eth0:0", MAC, aliasIp, aliasMask, true));
            }
            b.append(ifconfigBlock("lo", null, "127.0.0.1", "255.0.0.0", true));
            if (pppIp != null) {
                b.append(ifconfigBlock("ppp0", null, pppIp, "255.255.255.255", true));
            }
            return b.toString();
        }
        String dev = a.get(0);
        boolean alias = dev.equals("eth0:0");
        if (!dev.equals("eth0") && !alias && !dev.equals("lo")) {
            return "ifconfig: SIOCGIFFLAGS: No such device\n";
        }
        if (a.size() == 1) {
            if (dev.equals("lo")) {
                return ifconfigBlock("lo", null, "127.0.0.1", "255.0.0.0", true);
            }
            return alias ? (aliasIp == null ? "ifconfig: SIOCGIFFLAGS: Cannot assign requested address\n"
                    : ifconfigBlock("eth0:0", MAC, aliasIp, aliasMask, eth0Up))
                    : ifconfigBlock("eth0", MAC, eth0Ip, eth0Mask, eth0Up);
        }
        for (int i = 1; i < a.size(); i++) {
            String w = a.get(i);
            if (w.equals("up")) {
                eth0Up = true;
            } else if (w.equals("down")) {
                if (alias) {
                    aliasIp = null;
                } else {
                    eth0Up = false;
                }
            } else if (w.equals("netmask") && i + 1 < a.size()) {
                String m = a.get(++i);
                if (!isIp(m)) {
                    return "ifconfig: bad address '" + m + "'\n";
                }
                if (alias) {
                    aliasMask = m;
                } else {
                    eth0Mask = m;
                }
            } else if (isIp(w)) {
                // a new address brings the interface up, with the class C mask unless one is given
                if (alias) {
                    aliasIp = w;
                    aliasMask = "255.255.255.0";
                } else {
                    eth0Ip = w;
                    eth0Mask = "255.255.255.0";
                    eth0Up = true;
                }
            } else {
                return "ifconfig: bad address '" + w + "'\n";
            }
        }
        return "";
    }

    private synchronized String route(List<String> a) {
        if (a.isEmpty() || a.get(0).equals("-n")) {
            StringBuilder b = new StringBuilder("Kernel IP routing table\n"
                    + "Destination     Gateway         Genmask         Flags Metric Ref    Use Iface\n");
            if (gateway != null) {
                b.append(String.format(Locale.ROOT, "%-15s %-15s %-15s %-5s 0      0        0 %s\n",
                        "0.0.0.0", gateway, "0.0.0.0", gateway.equals("0.0.0.0") ? "U" : "UG", "eth0"));
            }
            if (eth0Ip != null && eth0Up) {
                b.append(String.format(Locale.ROOT, "%-15s %-15s %-15s %-5s 0      0        0 %s\n",
                        DeviceStandIn.network(eth0Ip, eth0Mask), "0.0.0.0", eth0Mask, "U", "eth0"));
            }
            return b.toString();
        }
        boolean add = a.get(0).equals("add");
        if (!add && !a.get(0).equals("del")) {
            return "route: invalid option -- '" + a.get(0) + "'\n";
        }
        if (!add) {
            if (gateway == null) {
                return "route: SIOCDELRT: No such process\n";
            }
            gateway = null;
            return "";
        }
        int gw = a.indexOf("gw");
        if (gw >= 0 && gw + 1 < a.size()) {
            String g = a.get(gw + 1);
            // reachable on eth0's network, or over the PPPoE link (its local or remote end)
            boolean ppp = pppIp != null && (g.equals(pppIp) || g.equals("100.64.0.1"));
            if (!ppp && (eth0Ip == null || !eth0Up
                    || !DeviceStandIn.network(g, eth0Mask).equals(DeviceStandIn.network(eth0Ip, eth0Mask)))) {
                return "route: SIOCADDRT: Network is unreachable\n";
            }
            if (gateway != null) {
                return "route: SIOCADDRT: File exists\n";
            }
            gateway = g;
            return "";
        }
        if (a.contains("dev")) {
            if (!eth0Up) {
                return "route: SIOCADDRT: Network is unreachable\n";
            }
            if (gateway != null) {
                return "route: SIOCADDRT: File exists\n";
            }
            gateway = "0.0.0.0";
            return "";
        }
        return "route: SIOCADDRT: Invalid argument\n";
    }

    // DHCP on eth0 from the device's LAN pool
    private String udhcpc(List<String> a) {
        int i = a.indexOf("-i");
        String dev = i >= 0 && i + 1 < a.size() ? a.get(i + 1) : "eth0";
        if (!dev.equals("eth0")) {
            return "udhcpc: SIOCGIFINDEX: No such device\n";
        }
        String[] lease = device.lanLease();
        boolean dhcpOn = !"0".equals(lease[3]);
        StringBuilder b = new StringBuilder("udhcpc (v1.20.2) started\n");
        if (!dhcpOn) {
            b.append("Sending discover...\nSending discover...\nSending discover...\n"
                    + "No lease, forking to background\n");
            return b.toString();
        }
        synchronized (this) {
            eth0Up = true;
            eth0Ip = lease[0];
            eth0Mask = lease[1];
            gateway = lease[2];
            processes.add("udhcpc");
        }
        // the default script deletes the old routes, then adds the router and the DNS server
        b.append("Sending discover...\n")
                .append("Sending select for ").append(lease[0]).append("...\n")
                .append("Lease of ").append(lease[0]).append(" obtained, lease time 86400\n")
                .append("deleting routers\n")
                .append("route: SIOCDELRT: Cannot assign requested address\n")
                .append("adding router ").append(lease[2]).append("\n")
                .append("Adding DNS ").append(lease[2]).append("\n");
        return b.toString();
    }

    private String wget(Session s, List<String> a) {
        String url = null;
        String out = null;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).equals("-O") && i + 1 < a.size()) {
                out = a.get(++i);
            } else if (!a.get(i).startsWith("-")) {
                url = a.get(i);
            }
        }
        if (url == null) {
            return "BusyBox v1.20.2 multi-call binary.\n\nUsage: wget [-c|--continue] [-O FILE] URL...\n";
        }
        String name = out != null ? out : base(url.replaceAll("[?#].*$", ""));
        if (name.isEmpty()) {
            name = "index.html";
        }
        String path = abs(s, name);
        synchronized (this) {
            if (!eth0Up) {
                return "wget: bad address '" + host(url) + "'\n";
            }
            if (out == null && fs.containsKey(path)) {
                return "wget: can't open '" + name + "': File exists\n";
            }
        }
        StringBuilder b = new StringBuilder("Connecting to " + host(url) + " (" + host(url) + ":80)\n");
        byte[] body;
        try {
            HttpURLConnection c = (HttpURLConnection) device.upstream(new URL(url)).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            if (code != 200) {
                return b + "wget: server returned error: HTTP/1.1 " + code + " " + c.getResponseMessage() + "\n";
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    bytes.write(buf, 0, n);
                }
                body = bytes.toByteArray();
            }
        } catch (IOException | ClassCastException e) {
            return b + "wget: can't connect to remote host (" + host(url) + "): " + e.getMessage() + "\n";
        }
        synchronized (this) {
            Node p = fs.get(parent(path));
            if (p == null || !p.dir) {
                return b + "wget: can't open '" + name + "': No such file or directory\n";
            }
            fs.put(path, new Node(false, false, new String(body, StandardCharsets.ISO_8859_1)));
        }
        return b + String.format(Locale.ROOT, "%-20s 100%% |*******************************| %7d   0:00:00 ETA\n",
                name, body.length);
    }

    private static String host(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return url;
        }
    }

    // ---- programs ----

    private String program(Session s, String cmd, List<String> a, boolean background, String input) {
        String path = null;
        Node n;
        synchronized (this) {
            if (cmd.contains("/")) {
                path = abs(s, cmd);
            } else {
                for (String dir : PATH) {
                    if (fs.containsKey(dir + "/" + cmd)) {
                        path = dir + "/" + cmd;
                        break;
                    }
                }
            }
            n = path == null ? null : fs.get(path);
        }
        if (n == null) {
            return ERR + "-/bin/sh: " + cmd + ": not found\n";
        }
        if (n.dir || !n.exec) {
            return ERR + "-/bin/sh: " + cmd + ": Permission denied\n";
        }
        if (n.text.startsWith("#!")) {
            // a script: its lines run one after another in this shell
            StringBuilder b = new StringBuilder();
            for (String line : n.text.split("\n")) {
                String l = line.trim();
                if (!l.isEmpty() && !l.startsWith("#")) {
                    b.append(run(s, l));
                }
            }
            return b.toString();
        }
        switch (base(path)) {
            case "hxbox":
                return hxbox(s, a, background);
            case "http-bin.dat":
                return httpTest(s, a);
            case "ftp-pppoe":
                return ftpTest(s, a);
            case "qh-bin.dat":
                return qhBin(a, input);
            case "pppoe.sh":
                return pppoeSh(a);
            case "pppd":
                return pppd(s, a);
            default:
                return "";
        }
    }

    private static String option(List<String> a, String name, String dflt) {
        for (int i = 0; i < a.size(); i++) {
            String w = a.get(i);
            if (w.equals(name) && i + 1 < a.size()) {
                return a.get(i + 1);
            }
            if (w.startsWith(name + "=")) {
                return w.substring(name.length() + 1);
            }
        }
        return dflt;
    }

    private boolean stopped(int since) {
        return interrupts != since;
    }

    // hxbox: with -l (or in the background) it is the multi-engine server; otherwise one speed
    // test for the broadband account -n/-p, down and up unless --mode up|down; ends with one
    // JSON line (speeds in kbps)
    private String hxbox(Session s, List<String> a, boolean background) {
        String conf = option(a, "-c", null);
        if (conf != null) {
            synchronized (this) {
                if (!fs.containsKey(abs(s, conf))) {
                    return "hxbox: can't open config file " + conf + "\n";
                }
            }
        }
        if (background || option(a, "-l", null) != null) {
            String port = option(a, "--web-port", "10101");
            synchronized (this) {
                if (!processes.add("hxbox")) {
                    return "bind: Address already in use\n";
                }
                return "server listening:" + (eth0Ip == null ? "0.0.0.0" : eth0Ip) + ":" + port + "\n";
            }
        }
        String mode = option(a, "--mode", "");
        int buffer = DeviceStandIn.parseInt(option(a, "--curl-buffer-size", "512"), 512);
        if (buffer < 64) {
            return json("8", null, null, null, null, "curl buffer too small");
        }
        if (device.pppoeRejected(option(a, "-n", ""), option(a, "-p", ""))) {
            return json("9", null, null, null, null, "platform login failed");
        }
        long[] rate = device.lineKbps();
        int since = interrupts;
        String avg = null, peak = null, upAvg = null, upPeak = null;
        if (!mode.equals("up")) {
            if (!measure(s, "download", rate[0], since)) {
                return "^C\n";
            }
            avg = String.valueOf(rate[0] * 94 / 100);
            peak = String.valueOf(rate[0] * 98 / 100);
        }
        if (!mode.equals("down")) {
            if (!measure(s, "upload", rate[1], since)) {
                return "^C\n";
            }
            upAvg = String.valueOf(rate[1] * 94 / 100);
            upPeak = String.valueOf(rate[1] * 98 / 100);
        }
        return json("0", avg, peak, upAvg, upPeak, "");
    }

    // progress lines of a transfer at the line rate, one a second
    private boolean measure(Session s, String what, long kbps, int since) {
        for (int i = 1; i <= 3; i++) {
            Stream.sleep(1000);
            if (stopped(since)) {
                return false;
            }
            s.print(what + " " + i + "s: " + kbps * (90 + 2 * i) / 100 + " kbps\n");
        }
        return true;
    }

    private static String json(String type, String avg, String peak, String upAvg, String upPeak, String desc) {
        StringBuilder b = new StringBuilder("{\"type\":\"").append(type).append('"');
        if (avg != null) {
            b.append(",\"avgSpeed\":\"").append(avg).append("\",\"peakSpeed\":\"").append(peak).append('"');
        }
        if (upAvg != null) {
            b.append(",\"upAvgSpeed\":\"").append(upAvg).append("\",\"upPeakSpeed\":\"").append(upPeak).append('"');
        }
        b.append(",\"isCompliance\":\"").append("0".equals(type) ? "1" : "0").append('"');
        b.append(",\"Auth_lineman_configTestDesc\":\"").append(desc).append("\"}\n");
        return b.toString();
    }

    // http-bin.dat <buffer KB> <url>...: downloads the urls (one thread each) and prints the rate
    private String httpTest(Session s, List<String> a) {
        if (a.size() < 2) {
            return "usage: http-bin.dat <buffer KB> <url>...\n";
        }
        String[] urls = new String[a.size() - 1];
        for (int i = 1; i < a.size(); i++) {
            urls[i - 1] = device.upstream(a.get(i));
        }
        return transfer(s, "http-bin.dat", urls, a.get(0));
    }

    // ftp-pppoe <server> <port> <user> <password> <file> <buffer KB>: one FTP download, its rate
    private String ftpTest(Session s, List<String> a) {
        if (a.size() < 6) {
            return "usage: ftp-pppoe <server> <port> <user> <password> <file> <buffer KB>\n";
        }
        String url = DeviceStandIn.ftpUrl(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4));
        return transfer(s, "ftp-pppoe", new String[]{url}, a.get(5));
    }

    // a download over the board's line, limited to the line's rate: the rate each second in
    // whole Mbps, then the average
    private String transfer(Session s, String name, String[] urls, String bufferKb) {
        synchronized (this) {
            if (!eth0Up || (eth0Ip == null && pppIp == null)) {
                return name + ": network is unreachable\n";
            }
        }
        int since = interrupts;
        synchronized (this) {
            processes.add(name);
        }
        SpeedTest t = new SpeedTest(SpeedTest.urls(urls), bufferKb).limit(device.lineKbps()[0]);
        t.start();
        try {
            while (!t.isDone()) {
                Stream.sleep(1000);
                boolean killed;
                synchronized (this) {
                    killed = !processes.contains(name);
                }
                if (stopped(since) || killed) {
                    t.stop();
                    return "^C\n";
                }
                s.print("current speed: " + Math.round(t.currentKbps() / 1000.0) + " Mbps\n");
            }
        } finally {
            synchronized (this) {
                processes.remove(name);
            }
        }
        if (t.totalBytes() == 0 && t.getError() != null) {
            return name + ": " + t.getError() + "\n";
        }
        return String.format(Locale.ROOT, "average speed: %.1f Mbps\ntotal: %d bytes\ntest end\n",
                t.averageKbps() / 1000.0, t.totalBytes());
    }

    // qh-bin.dat <api> [<json>]: the speed-test platform's client; prints the platform's answer.
    // The platform hands out a node session, then a download session for it, names the download
    // address of its node for the test and rates the results sent back (on the input, in bytes/s).
    private String qhBin(List<String> a, String input) {
        String ip;
        synchronized (this) {
            if (!eth0Up || (eth0Ip == null && pppIp == null)) {
                return "can not connect server\n";
            }
            ip = pppIp != null ? pppIp : eth0Ip;
        }
        String node = device.platformNode();
        String arg = a.size() > 1 ? a.get(1) : input;
        synchronized (this) {
            switch (a.isEmpty() ? "" : a.get(0)) {
                case "appTsOperAct":
                    nodeSession = "node-" + (++platformSessions);
                    downSession = null;
                    return "{\"status\":\"0\",\"data\":{\"clientIp\":\"" + ip + "\",\"nodeSession\":\"" + nodeSession
                            + "\",\"serverInfos\":[" + (node == null ? "" : "{\"serverIp\":\"" + host(node)
                            + "\",\"serverName\":\"node1\",\"serverUrl\":\"" + node + "\"}") + "]}}\n";
                case "pushServerQuality":
                    if (nodeSession == null || !arg.contains("\"nodeSession\":\"" + nodeSession + "\"")) {
                        return "{\"status\":\"1\",\"msg\":\"invalid nodeSession\"}\n";
                    }
                    downSession = "down-" + platformSessions;
                    return "{\"status\":\"0\",\"data\":{\"downSession\":\"" + downSession + "\"}}\n";
                case "getDownIndexParam":
                    if (downSession == null || !arg.contains("\"downSession\":\"" + downSession + "\"") || node == null) {
                        return "{\"code\":\"1\",\"status\":\"1\",\"msg\":\"invalid downSession\"}\n";
                    }
                    return "{\"code\":\"0\",\"msg\":\"\",\"status\":\"0\",\"data\":{\"collectType\":1,\"downAddress\":\""
                            + node + "\",\"downSession\":\"" + downSession
                            + "\",\"downTime\":15,\"ignoreTime\":5,\"singleTime\":1,\"thredNum\":2}}\n";
                case "pushDownResult":
                    if (downSession == null || !arg.contains("\"downSession\":\"" + downSession + "\"")) {
                        return "{\"status\":\"1\",\"msg\":\"invalid downSession\"}\n";
                    }
                    // the last result holds the totals of the test; kbit/s
                    long min = last(arg, "minRate") * 8 / 1000;
                    long max = last(arg, "maxRate") * 8 / 1000;
                    long avg = last(arg, "avgDownRate") * 8 / 1000;
                    long line = device.lineKbps()[0];
                    return "{\"status\":\"0\",\"data\":{\"bdAccount\":\"\",\"bdCodeRange\":\"\",\"dbCode\":\"" + line / 1000
                            + "M\",\"ip\":\"" + ip + "\",\"maxRate\":\"" + max + "\",\"minRate\":\"" + min
                            + "\",\"avgDownRate\":\"" + avg + "\",\"reachState\":\"" + (avg * 10 >= line * 9 ? "1" : "0") + "\"}}\n";
                default:
                    return "usage: qh-bin.dat appTsOperAct|pushServerQuality|getDownIndexParam|pushDownResult ...\n";
            }
        }
    }

    // the number of the last "key":n in a JSON text, 0 when none
    private static long last(String json, String key) {
        java.util.regex.Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
        long v = 0;
        while (m.find()) {
            v = Long.parseLong(m.group(1));
        }
        return v;
    }

    // pppoe.sh <user> <password> <dev>: writes /etc/<dev>.pppoe and dials with it
    private String pppoeSh(List<String> a) {
        if (a.size() < 3) {
            return "usage: pppoe.sh <user> <password> <interface>\n";
        }
        String path = "/etc/" + a.get(2) + ".pppoe";
        synchronized (this) {
            fs.put(path, new Node(false, false, "plugin rp-pppoe.so " + a.get(2) + "\nuser \"" + a.get(0)
                    + "\"\npassword \"" + a.get(1) + "\"\nnoipdefault\ndefaultroute\nusepeerdns\n"));
        }
        return dial(a.get(2), a.get(0), a.get(1));
    }

    // pppd file <options>: dials with the account in the file
    private String pppd(Session s, List<String> a) {
        String file = option(a, "file", null);
        String text;
        synchronized (this) {
            Node n = file == null ? null : fs.get(abs(s, file));
            if (n == null) {
                return "pppd: Can't open options file " + file + ": No such file or directory\n";
            }
            if (processes.contains("pppd")) {
                return "";
            }
            text = n.text;
        }
        String dev = "eth0";
        String user = "";
        String password = "";
        for (String line : text.split("\n")) {
            List<String> w = tokens(line);
            if (w.size() >= 2 && w.get(0).equals("user")) {
                user = w.get(1);
            } else if (w.size() >= 2 && w.get(0).equals("password")) {
                password = w.get(1);
            } else if (w.size() >= 3 && w.get(0).equals("plugin")) {
                dev = w.get(2);
            }
        }
        return dial(dev, user, password);
    }

    // PPPoE on the board's port; the upstream access server knows every account except the one
    // set as wrong on the device
    private String dial(String dev, String user, String password) {
        synchronized (this) {
            if (!dev.equals("eth0") || !eth0Up) {
                return "Plugin rp-pppoe.so loaded.\nTimeout waiting for PADO packets\n"
                        + "Unable to complete PPPoE Discovery\n";
            }
        }
        StringBuilder b = new StringBuilder("Plugin rp-pppoe.so loaded.\nPPP session is 1\n"
                + "Connected to 00:00:5e:00:53:01 via interface " + dev + "\nUsing interface ppp0\n"
                + "Connect: ppp0 <--> " + dev + "\n");
        if (device.pppoeRejected(user, password)) {
            return b + "PAP authentication failed\nModem hangup\nConnection terminated.\n";
        }
        synchronized (this) {
            processes.add("pppd");
            pppIp = "100.64.0.2";
        }
        return b + "PAP authentication succeeded\nlocal  IP address 100.64.0.2\nremote IP address 100.64.0.1\n"
                + "primary   DNS address 100.64.0.1\nsecondary DNS address 100.64.0.1\n";
    }
}
