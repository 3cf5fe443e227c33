/*
 * Plain stand-in for the X-ACT controller box (device), for tests and manual runs.
 *
 * Not a rebuild of the device: a small program that answers the app's frames (shared/protocol.md)
 * from its own state. Frames in: "!0" + cmd + "$+". Exactly one frame out per command:
 * "%0" + echo + payload + "$" (ACK) or "&0" + echo + "$" (NAK), echo = first char of cmd.
 * Transports: TCP and UDP on one loopback address (default 127.0.0.2, port 8899), HTTP keep-alive
 * page (GET /, basic auth admin/admin) on the same address, and serve(in, out) for Bluetooth.
 *
 * Decisions where protocol.md leaves things open:
 * - Units 0..7 are present, 8..15 offline ('@'); the Z payload is 20 letters ('@' padded).
 * - 4u / #d,4 fire an armed unit: 'X' for at least 1 s and at least one Z reply, at most 3 s,
 *   then 'B'. Bare "2", "3", "4" (script lines) act on every unit. A faulted unit ('A') neither
 *   arms nor fires until #u,9 clears it. @# (reboot) idles every unit.
 * - ,43 with 10 chars after "43" is an XCAL fire (fires at once); with 9 it is a Repeater
 *   fire/save. Repeater and XP870 fire/save store memory m (1..9) and also fire if the device is
 *   armed: the box cannot tell Save from Fire.
 * - #d,?4m answers what was last stored in memory m of device d. An empty memory gives defaults
 *   in the shape last stored on device d; before any store that is XP870 for IDs starting "XP",
 *   else Repeater.
 * - 700<i> / #a,700<i> (the debug list's "Reset simulator to factory defaults") resets the whole
 *   table, as 700 does; <i> is only the app's last read index.
 * - A waveform (#n,Lc) is computed from device n's NV parameters (O2 Time, Valve Amps, Spark ms)
 *   and channel c; MaxScale is fixed at 3; the mode char is 41/42 in the first L0 after a valve test.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerBox {
    public static final int POSITIONS = 16;
    private static final int STATUS_LENGTH = 20;
    private static final int SAMPLES = 128;
    private static final int MAX_SCALE = 3;
    private static final String ID_TEXT = "X-ACT BOX STAND-IN 1.0";
    private static final String XP870_DEFAULT = "   0" + "0100" + "0200" + "0300" + "0400" + "0500";
    private static final String REPEATER_DEFAULT = "00100105";
    private static final String AUTH = "Basic "
            + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));

    private final String address;
    private final int port;
    private final int httpPort;

    // State, guarded by this.
    private final boolean[] present = new boolean[POSITIONS];
    private final char[] state = new char[POSITIONS];
    private final long[] fireEnd = new long[POSITIONS];
    private final int[] fireShown = new int[POSITIONS];
    private final List<List<String>> faults = new ArrayList<>();
    private final int[] faultCursor = new int[POSITIONS];
    private final String[] ids = new String[POSITIONS];
    private final Param[] boxNv = boxTable();
    private final Param[][] remoteNv = new Param[POSITIONS][];
    private final String[][] memories = new String[POSITIONS][10];
    private final boolean[] xp870Shape = new boolean[POSITIONS];
    private final int[] valveTest = new int[POSITIONS];
    private final List<String> received = new ArrayList<>();

    // Transports.
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket tcp;
    private DatagramSocket udp;
    private ServerSocket http;

    /** A box on the address with TCP and UDP port 8899 and HTTP port 80. */
    public ControllerBox(String address) {
        this(address, 8899, 80);
    }

    /** Port 0 takes a free port (TCP and UDP then differ); httpPort below 0 disables HTTP. */
    public ControllerBox(String address, int port, int httpPort) {
        this.address = address;
        this.port = port;
        this.httpPort = httpPort;
        String[] startIds = {"XC-100", "XP-201", "RP-302", "XC-103", "", "XP-205", "", "RP-307"};
        for (int u = 0; u < POSITIONS; u++) {
            present[u] = u < startIds.length;
            state[u] = 'B';
            ids[u] = u < startIds.length ? startIds[u] : "";
            faults.add(new ArrayList<>());
            remoteNv[u] = remoteTable();
            xp870Shape[u] = ids[u].startsWith("XP");
        }
        faults.get(3).addAll(List.of("12 LOW BATTERY", "31 NO SPARK"));
        memories[1][1] = "   001000300  -110001500";
        memories[0][1] = "01201005";
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds TCP and UDP (failures throw) and HTTP (a failure is only reported on stderr). */
    public synchronized void start() throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(ip, port));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(ip, port));
        daemon("box-tcp", this::acceptTcp);
        daemon("box-udp", this::receiveUdp);
        if (httpPort >= 0) {
            try {
                http = new ServerSocket();
                http.setReuseAddress(true);
                http.bind(new InetSocketAddress(ip, httpPort));
                daemon("box-http", this::acceptHttp);
            } catch (IOException e) {
                System.err.println("ControllerBox: no HTTP on " + address + ":" + httpPort + ": " + e);
                http = null;
            }
        }
    }

    /** Closes the listening sockets and any open TCP connection. */
    public synchronized void stop() {
        closeQuietly(tcp);
        closeQuietly(http);
        if (udp != null) udp.close();
        for (Socket s : clients) closeQuietly(s);
        clients.clear();
    }

    public synchronized int tcpPort() { return tcp == null ? -1 : tcp.getLocalPort(); }
    public synchronized int udpPort() { return udp == null ? -1 : udp.getLocalPort(); }
    public synchronized int httpPort() { return http == null ? -1 : http.getLocalPort(); }

    /**
     * Answers the commands read from in on out (Bluetooth). Blocks on the caller's thread until in
     * ends; never closes either stream.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        Splitter splitter = new Splitter();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) >= 0) {
            for (String cmd : splitter.feed(buf, n)) {
                byte[] reply = handle(cmd).getBytes(StandardCharsets.UTF_8);
                synchronized (out) {
                    out.write(reply);
                    out.flush();
                }
            }
        }
    }

    // ---------------------------------------------------------------- read-only accessors

    /** The unit's letter as a Z reply would show it (B, T, X, A, @). Does not count as a poll. */
    public synchronized char unitState(int unit) { return letter(unit, false); }

    /** The value text of NV parameter index; device -1 is the box, 0..15 a remote device. */
    public synchronized String nvValue(int device, int index) {
        Param[] table = device < 0 ? boxNv : remoteNv[device];
        return index >= 0 && index < table.length ? table[index].valueText() : null;
    }

    /** Memory m (1..9) of device d as stored, or null when empty. */
    public synchronized String memory(int device, int m) { return memories[device][m]; }

    public synchronized List<String> faultCodes(int unit) { return List.copyOf(faults.get(unit)); }

    /** Every command received so far (the text between "!0" and "$+"), oldest first. */
    public synchronized List<String> received() { return List.copyOf(received); }

    // ---------------------------------------------------------------- commands

    /** Answers one command with exactly one frame. */
    synchronized String handle(String cmd) {
        received.add(cmd);
        if (cmd.isEmpty()) return ack('?', "");
        char c = cmd.charAt(0);
        String rest = cmd.substring(1);
        switch (c) {
            case '0': return ack(c, ID_TEXT);
            case 'Y': return ack(c, idList());
            case 'Z': return ack(c, status());
            case '@': // "@#" reboot
                for (int u = 0; u < POSITIONS; u++) state[u] = 'B';
                return ack(c, "");
            case '2': case '3': case '4':
                if (rest.isEmpty()) {
                    for (int u = 0; u < POSITIONS; u++) unitCommand(u, c);
                } else if (rest.length() == 1) {
                    unitCommand(rest.charAt(0) - '0', c);
                }
                return ack(c, "");
            case '7': return nv(boxNv, '7', rest);
            case '#': return remote(rest);
            default: return ack(c, ""); // S (scan), 60 and anything unknown
        }
    }

    /** Arm ('3'), idle ('2') or fire ('4') a unit; no effect on absent or faulted units. */
    private void unitCommand(int u, char op) {
        if (u < 0 || u >= POSITIONS || !present[u] || !faults.get(u).isEmpty()) return;
        if (op == '3' && state[u] == 'B') state[u] = 'T';
        else if (op == '2') state[u] = 'B';
        else if (op == '4' && state[u] == 'T') fire(u);
    }

    private void fire(int u) {
        state[u] = 'X';
        fireEnd[u] = System.currentTimeMillis() + 1000;
        fireShown[u] = 0;
    }

    private char letter(int u, boolean poll) {
        if (u < 0 || u >= POSITIONS || !present[u]) return '@';
        if (!faults.get(u).isEmpty()) return 'A';
        if (state[u] == 'X') {
            long now = System.currentTimeMillis();
            if ((now >= fireEnd[u] && fireShown[u] > 0) || now >= fireEnd[u] + 2000) state[u] = 'B';
            else if (poll) fireShown[u]++;
        }
        return state[u];
    }

    private String status() {
        StringBuilder sb = new StringBuilder();
        for (int u = 0; u < POSITIONS; u++) sb.append(letter(u, true));
        while (sb.length() < STATUS_LENGTH) sb.append('@');
        return sb.toString();
    }

    private String idList() {
        int last = POSITIONS - 1;
        while (last > 0 && ids[last].isEmpty()) last--;
        return String.join(",", Arrays.copyOf(ids, last + 1));
    }

    /** "#a," + sub-command; every reply echoes '#'. */
    private String remote(String rest) {
        int comma = rest.indexOf(',');
        int d = comma > 0 ? parseInt(rest.substring(0, comma), -1) : -1;
        String sub = comma >= 0 ? rest.substring(comma + 1) : "";
        if (d < 0 || d >= POSITIONS) {
            return sub.startsWith("7") || sub.startsWith("L") ? nak('#') : ack('#', "");
        }
        if (sub.equals("2") || sub.equals("3") || sub.equals("4")) {
            unitCommand(d, sub.charAt(0));
        } else if (sub.equals("9")) {
            faults.get(d).clear();
            faultCursor[d] = 0;
        } else if (sub.equals("790") || sub.equals("791")) {
            if (sub.equals("790")) faultCursor[d] = 0;
            List<String> list = faults.get(d);
            if (faultCursor[d] >= list.size()) return ack('#', "-");
            faultCursor[d]++;
            return ack('#', list.get(faultCursor[d] - 1) + faultCursor[d] % 10);
        } else if (sub.equals("41") || sub.equals("42")) {
            valveTest[d] = sub.equals("41") ? 41 : 42;
        } else if (sub.startsWith("7")) {
            return present[d] ? nv(remoteNv[d], '#', sub.substring(1)) : nak('#');
        } else if (sub.startsWith("L")) {
            return present[d] ? ack('#', waveform(d, parseInt(sub.substring(1), 0))) : nak('#');
        } else if (sub.startsWith("43") && sub.length() == 12) { // XCAL: 43 r s OO PP DD SS
            if (present[d] && faults.get(d).isEmpty()) fire(d);
        } else if ((sub.startsWith("43") || sub.startsWith("44")) && sub.length() > 3) {
            int m = sub.charAt(2) - '0';
            if (m >= 1 && m <= 9) {
                memories[d][m] = sub.substring(3);
                xp870Shape[d] = sub.startsWith("44");
            }
            unitCommand(d, '4');
        } else if (sub.startsWith("?4") && sub.length() == 3) {
            int m = sub.charAt(2) - '0';
            String stored = m >= 1 && m <= 9 ? memories[d][m] : null;
            return ack('#', stored != null ? stored : xp870Shape[d] ? XP870_DEFAULT : REPEATER_DEFAULT);
        }
        return ack('#', "");
    }

    /** NV commands after the '7': "1i" read, "7n,v" write, "00" and "00i" reset all to defaults. */
    private String nv(Param[] table, char echo, String sub) {
        if (sub.startsWith("1")) {
            int i = parseInt(sub.substring(1), -1);
            return i >= 0 && i < table.length ? ack(echo, table[i].row(i)) : nak(echo);
        }
        if (sub.startsWith("7")) {
            String[] f = sub.substring(1).split(",", 2);
            int i = parseInt(f[0], -1);
            if (f.length < 2 || i < 0 || i >= table.length || !table[i].set(f[1].trim())) return nak(echo);
            return ack(echo, "");
        }
        if (sub.startsWith("00")) { // "00" and the debug list's "00<i>" both reset the whole table
            for (Param p : table) p.value = p.def;
            return ack(echo, "");
        }
        return ack(echo, "");
    }

    /**
     * 128 samples of 0..63. Channel 0: valve current (inrush peak, hold, decay; open time from
     * O2 Time, longer for a propane test; level from Valve Amps). Channel 1: spark pulses (width
     * from Spark ms). Channel 2: accumulated current ramp. Prefixed by scale and mode chars.
     */
    private String waveform(int d, int channel) {
        Param[] nv = remoteNv[d];
        int mode = channel == 0 ? valveTest[d] : 0;
        if (channel == 0) valveTest[d] = 0;
        double hold = Math.min(31, nv[7].value * 20);
        double peak = Math.min(63, hold * 2);
        int open = 10 + (int) Math.min(80, nv[0].value + (mode == 42 ? 20 : 0));
        double spark = Math.max(0.5, nv[8].value * 8);
        StringBuilder sb = new StringBuilder();
        sb.append((char) (64 + MAX_SCALE)).append((char) (64 + (mode == 41 || mode == 42 ? mode : 0)));
        double acc = 0;
        for (int k = 0; k < SAMPLES; k++) {
            double valve;
            if (k < 10) valve = 0;
            else if (k < 16) valve = peak * (1 - Math.exp(-(k - 10) / 2.0));
            else if (k < open) valve = hold + (peak - hold) * Math.exp(-(k - 16) / 6.0);
            else valve = hold * Math.exp(-(k - open) / 4.0);
            double v;
            if (channel == 1) v = k >= 10 && k < open ? 55 * Math.exp(-((k - 10) % 16) / spark) : 0;
            else if (channel == 2) v = Math.min(63, (acc += valve) / 40);
            else v = valve;
            v += (d % 4) * 0.5 * Math.sin(k / 3.0); // a little per-device ripple
            sb.append((char) (64 + Math.max(0, Math.min(63, (int) Math.round(v)))));
        }
        return sb.toString();
    }

    private static String ack(char echo, String payload) {
        return "%0" + (echo == '$' ? '?' : echo) + payload.replace('$', '?') + "$";
    }

    private static String nak(char echo) {
        return "&0" + (echo == '$' || echo == '%' ? '?' : echo) + "$";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- NV parameters

    /** One NV parameter: a row "i,name,type,wo,value[,min,max]" or the type-4 option form. */
    private static final class Param {
        final String name;
        final int type;
        final boolean writable;
        final double def;
        final double min;
        final double max;
        final boolean ranged;
        final String[] options;
        double value;

        Param(String name, int type, boolean writable, double def, double min, double max,
                boolean ranged, String... options) {
            this.name = name;
            this.type = type;
            this.writable = writable;
            this.def = def;
            this.value = def;
            this.min = min;
            this.max = max;
            this.ranged = ranged;
            this.options = options;
        }

        static Param ranged(String name, int type, boolean wo, double def, double min, double max) {
            return new Param(name, type, wo, def, min, max, true);
        }

        static Param plain(String name, int type, boolean wo, double def) {
            double max = type == 2 || type == 3 ? 1 : Double.MAX_VALUE;
            return new Param(name, type, wo, def, type == 1 ? -Double.MAX_VALUE : 0, max, false);
        }

        static Param choice(String name, boolean wo, int def, String... options) {
            return new Param(name, 4, wo, def, 0, options.length - 1, false, options);
        }

        int decimals() { return type >= 11 && type <= 13 ? type - 10 : 0; }

        String valueText() { return number(value); }

        String row(int index) {
            String head = index + "," + name + "," + type + "," + (writable ? 1 : 0) + "," + valueText();
            if (type == 4) return head + "," + options.length + "," + String.join(",", options);
            return ranged ? head + "," + number(min) + "," + number(max) : head;
        }

        /** Sets from the app's text (e.g. "1.100000023841858"); false if refused. */
        boolean set(String text) {
            if (!writable) return false;
            double v;
            try {
                v = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return false;
            }
            double scale = Math.pow(10, decimals());
            v = Math.round(v * scale) / scale;
            if (Double.isNaN(v) || v < min || v > max) return false;
            value = v;
            return true;
        }

        static String number(double d) {
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
    }

    private static Param[] boxTable() {
        return new Param[] {
            Param.ranged("Channel", 0, true, 6, 1, 13),
            Param.plain("Serial No", 1, false, 20417),
            Param.plain("Buzzer", 2, true, 1),
            Param.plain("Auto Connect", 3, true, 0),
            Param.choice("RF Power", true, 1, "Low", "Mid", "High"),
            Param.ranged("Poll ms", 9, true, 500, 100, 5000),
            Param.ranged("Supply V", 11, false, 12.6, 0, 25.5),
            Param.ranged("Temp Gain", 12, true, 1.25, 0, 5),
            Param.ranged("Cal Factor", 13, true, 0.5, 0, 10),
        };
    }

    private static Param[] remoteTable() {
        return new Param[] {
            Param.ranged("O2 Time", 0, true, 25, 0, 99),
            Param.plain("Firmware", 1, false, 210),
            Param.plain("Spark", 2, true, 1),
            Param.plain("Fire Lock", 3, true, 0),
            Param.choice("Mode", true, 0, "Single", "Burst", "Auto"),
            Param.ranged("Fire Delay", 9, true, 100, 0, 9999),
            Param.ranged("Battery V", 11, false, 7.4, 0, 25.5),
            Param.ranged("Valve Amps", 12, true, 1.5, 0, 5),
            Param.ranged("Spark ms", 13, true, 0.25, 0, 10),
        };
    }

    // ---------------------------------------------------------------- transports

    /** Cuts a byte stream into commands at the "!0" ... "$+" boundaries. */
    private static final class Splitter {
        private byte[] buf = new byte[256];
        private int len;

        List<String> feed(byte[] data, int n) {
            if (len + n > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
            System.arraycopy(data, 0, buf, len, n);
            len += n;
            List<String> cmds = new ArrayList<>();
            while (true) {
                int start = find('!', '0', 0);
                if (start < 0) { // keep a trailing '!' that may start a frame
                    drop(len > 0 && buf[len - 1] == '!' ? len - 1 : len);
                    break;
                }
                int end = find('$', '+', start + 2);
                if (end < 0) {
                    drop(start);
                    break;
                }
                cmds.add(new String(buf, start + 2, end - start - 2, StandardCharsets.UTF_8));
                drop(end + 2);
            }
            return cmds;
        }

        private int find(char a, char b, int from) {
            for (int i = from; i + 1 < len; i++) if (buf[i] == a && buf[i + 1] == b) return i;
            return -1;
        }

        private void drop(int count) {
            System.arraycopy(buf, count, buf, 0, len - count);
            len -= count;
        }
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                daemon("box-tcp-client", () -> {
                    try {
                        serve(s.getInputStream(), s.getOutputStream());
                    } catch (IOException ignored) {
                        // the peer went away
                    } finally { // only after the peer closed: the box never hangs up first
                        clients.remove(s);
                        closeQuietly(s);
                    }
                });
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void receiveUdp() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                for (String cmd : new Splitter().feed(p.getData(), p.getLength())) {
                    byte[] reply = handle(cmd).getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    private void acceptHttp() {
        while (!http.isClosed()) {
            try {
                Socket s = http.accept();
                daemon("box-http-client", () -> answerHttp(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** GET / with admin/admin gives 200 and a small page; no auth gives 401; other paths 404. */
    private void answerHttp(Socket s) {
        try (s) {
            s.setSoTimeout(5000);
            BufferedReader r = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = r.readLine();
            boolean authorized = false;
            for (String line = r.readLine(); line != null && !line.isEmpty(); line = r.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Authorization")) {
                    authorized = line.substring(colon + 1).trim().equals(AUTH);
                }
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            String status;
            String body;
            String extra = "";
            if (!authorized) {
                status = "401 Unauthorized";
                body = "<html><body>Authorization required</body></html>";
                extra = "WWW-Authenticate: Basic realm=\"X-ACT\"\r\n";
            } else if (parts.length >= 2 && parts[0].equals("GET") && parts[1].equals("/")) {
                status = "200 OK";
                body = "<html><body><h1>" + ID_TEXT + "</h1><p>OK</p></body></html>";
            } else {
                status = "404 Not Found";
                body = "<html><body>Not found</body></html>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + status + "\r\n" + extra + "Content-Type: text/html\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException ignored) {
            // a broken keep-alive request is harmless
        }
    }

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
            // closing anyway
        }
    }

    /** Usage: ControllerBox [address (127.0.0.2)] [httpPort (80)]; runs until killed. */
    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        ControllerBox box = new ControllerBox(address, 8899, httpPort);
        box.start();
        System.out.println("X-ACT box stand-in: TCP " + address + ":" + box.tcpPort()
                + ", UDP " + address + ":" + box.udpPort()
                + (box.httpPort() < 0 ? ", no HTTP" : ", HTTP " + address + ":" + box.httpPort()));
        Thread.currentThread().join();
    }
}
