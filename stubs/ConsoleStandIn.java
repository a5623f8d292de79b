/*
 * ConsoleStandIn: a stand-in for a digital mixing console (X32/M32 family or X-Air/MR family),
 * speaking OSC over UDP. It is used by the app's tests and for trying the app without the hardware.
 * It was written from what the app's own code sends and parses (data/network/..., console/...),
 * and answers only from its parameter table and its command line.
 *
 *   java stubs/ConsoleStandIn.java --port 10023 --family x32 --model X32 --name "X32 Stage" \
 *        --version 4.06 [--bind 127.0.0.1] [--scan 127.0.0.1] [--verbose]
 *   java stubs/ConsoleStandIn.java --family xair            (port 10024, model XR18)
 *
 * Supported: /xinfo (OSC form and the raw six bytes), set and query of any path, /node for
 * "<base>/config", /xremote and /xremotenfb, /meters subscriptions. Prints "listening on ADDR:PORT"
 * when ready; exits on SIGTERM or when stdin (if it is not /dev/null) is closed.
 */

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConsoleStandIn {

    private static final long SUBSCRIPTION_MS = 10_000;
    private static final long METER_PERIOD_MS = 50;
    /** X32 colour codes in the order of X32ConfigData.colorArr (index = /config/color value). */
    private static final String[] X32_COLORS = {"OFF", "RD", "GN", "YE", "BL", "MG", "CY", "WH",
            "OFFi", "RDi", "GNi", "YEi", "BLi", "MGi", "CYi", "WHi"};

    private final boolean xair;
    private final String ip;
    private final String bindAddress;
    private final String name;
    private final String model;
    private final String version;
    private final boolean verbose;
    private final DatagramSocket socket;
    /** Also takes requests sent to the scan address (as a console hears a broadcast), answering from its own. */
    private DatagramSocket scanSocket;

    private final Map<String, Object> table = new ConcurrentHashMap<>();
    /** Clients that sent /xremote or /xremotenfb, with the time their subscription ends. */
    private final Map<SocketAddress, Long> remotes = new ConcurrentHashMap<>();
    /** Meter subscriptions (bank and client) with the time they end. */
    private final Map<MeterSub, Long> meterSubs = new ConcurrentHashMap<>();

    record MeterSub(String bank, SocketAddress to) { }

    ConsoleStandIn(boolean xair, InetAddress bind, int port, String name, String model,
                   String version, boolean verbose) throws Exception {
        this.xair = xair;
        this.name = name;
        this.model = model;
        this.version = version;
        this.verbose = verbose;
        this.socket = new DatagramSocket(new InetSocketAddress(bind, port));
        this.bindAddress = bind.getHostAddress();
        this.ip = bind.isAnyLocalAddress() ? InetAddress.getLocalHost().getHostAddress() : bind.getHostAddress();
    }

    public static void main(String[] args) throws Exception {
        String family = "x32", bind = "127.0.0.1", scan = null, name = null, model = null, version = null;
        Integer port = null;
        boolean verbose = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--family" -> family = args[++i].toLowerCase();
                case "--model" -> model = args[++i];
                case "--name" -> name = args[++i];
                case "--version" -> version = args[++i];
                case "--bind" -> bind = args[++i];
                case "--scan" -> scan = args[++i];
                case "--verbose" -> verbose = true;
                default -> {
                    System.err.println("unknown option " + args[i] + "; options: --port N --family x32|xair"
                            + " --model M --name N --version V --bind ADDR --scan ADDR --verbose");
                    System.exit(2);
                }
            }
        }
        boolean xair = family.equals("xair");
        if (!xair && !family.equals("x32")) {
            System.err.println("--family must be x32 or xair");
            System.exit(2);
        }
        if (model == null) model = xair ? "XR18" : "X32";
        ConsoleStandIn console = new ConsoleStandIn(xair, InetAddress.getByName(bind),
                port != null ? port : (xair ? 10024 : 10023), name != null ? name : model, model,
                version != null ? version : (xair ? "1.17" : "4.06"), verbose);
        if (scan != null) {
            console.scanSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(scan), console.socket.getLocalPort()));
        }
        console.run();
    }

    void run() {
        Runtime.getRuntime().addShutdownHook(new Thread(socket::close));
        watchStdin();
        ScheduledExecutorService meters = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "meters");
            t.setDaemon(true);
            return t;
        });
        meters.scheduleAtFixedRate(this::sendMeters, METER_PERIOD_MS, METER_PERIOD_MS, TimeUnit.MILLISECONDS);
        if (scanSocket != null) {
            Thread t = new Thread(() -> serve(scanSocket), "scan");
            t.setDaemon(true);
            t.start();
        }
        System.out.println("listening on " + bindAddress + ":" + socket.getLocalPort());
        System.out.flush();
        serve(socket);
    }

    private void serve(DatagramSocket from) {
        byte[] buffer = new byte[2048];
        while (!from.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                from.receive(packet);
                handle(packet.getData(), packet.getLength(), packet.getSocketAddress());
            } catch (Exception e) {
                if (!from.isClosed()) System.err.println("error: " + e);
            }
        }
    }

    /** Exits when stdin is closed; stdin on /dev/null (a plain background job) is not watched. */
    private void watchStdin() {
        try {
            if (Files.readSymbolicLink(Path.of("/proc/self/fd/0")).toString().equals("/dev/null")) return;
        } catch (Exception ignored) {
            // not Linux or not a link: watch stdin
        }
        Thread t = new Thread(() -> {
            try {
                while (System.in.read() >= 0) { /* discard */ }
            } catch (Exception ignored) {
                // treat like end of input
            }
            System.exit(0);
        }, "stdin");
        t.setDaemon(true);
        t.start();
    }

    // ---- Requests ----

    private void handle(byte[] data, int length, SocketAddress from) {
        Message msg = Message.decode(data, length);
        if (msg == null) return;
        if (verbose) System.out.println("recv " + from + " " + msg);
        List<Object> args = msg.args;
        String firstString = !args.isEmpty() && args.get(0) instanceof String s ? s : null;

        switch (msg.path) {
            case "/xinfo" -> send(from, "/xinfo", ip, name, model, version);
            case "/xremote", "/xremotenfb" -> remotes.put(from, now() + SUBSCRIPTION_MS);
            case "/meters" -> {
                if (firstString != null && firstString.startsWith("/meters/")) {
                    meterSubs.put(new MeterSub(firstString.substring(8), from), now() + SUBSCRIPTION_MS);
                }
            }
            case "/node" -> {
                if (firstString != null && firstString.endsWith("/config")) {
                    // Only "<base>/config" nodes get an answer here; other /node requests, which a
                    // real console also answers, get no reply from this stub.
                    send(from, "node", configNode("/" + firstString.substring(0, firstString.length() - 7)));
                }
            }
            // Any path is accepted here: a query of an unset path answers with a default, and a
            // set stores the first argument with the type it was sent as. A real console keeps
            // only its own parameters.
            default -> {
                if (args.isEmpty()) {
                    send(from, msg.path, get(msg.path));
                } else {
                    table.put(msg.path, args.get(0));
                    pushToRemotes(msg.path, args.get(0), from);
                }
            }
        }
    }

    /** Sends a changed value to the other /xremote clients (not back to the one that set it). */
    private void pushToRemotes(String path, Object value, SocketAddress from) {
        long now = now();
        for (Map.Entry<SocketAddress, Long> e : remotes.entrySet()) {
            if (e.getValue() < now) remotes.remove(e.getKey());
            else if (!e.getKey().equals(from)) send(e.getKey(), path, value);
        }
    }

    /**
     * One config node line, as NodeAdapterProxy splits it (item 0 is the path):
     * X32 (X32ConfigData): path "name" icon COLOR source; X-Air (ConfigData): path "name" color INnn.
     */
    private String configNode(String base) {
        String label = get(base + "/config/name").toString().replace("\"", "");
        int color = asInt(get(base + "/config/color")) & 15;
        if (xair) {
            int source = asInt(get(base + "/config/insrc"));
            return String.format("%s/config \"%s\" %d IN%02d\n", base, label, color, source + 1);
        }
        int icon = asInt(get(base + "/config/icon"));
        int source = asInt(get(base + "/config/source"));
        return String.format("%s/config \"%s\" %d %s %d\n", base, label, icon, X32_COLORS[color], source);
    }

    // ---- Parameter table ----

    private Object get(String path) {
        Object value = table.get(path);
        return value != null ? value : defaultFor(path);
    }

    /** Default for an unset path, with the type the app's adapter for that path reads. */
    static Object defaultFor(String path) {
        if (path.endsWith("/config/name")) return defaultName(path.substring(0, path.length() - 12));
        if (path.contains("link/")) return 0;                        // /config/chlink/1-2 ... (boolean as int)
        String last = path.substring(path.lastIndexOf('/') + 1);
        return switch (last) {
            case "on", "st", "lr" -> 1;                              // switches that start on
            case "mono", "grpon", "type", "tap", "source", "insrc", "rtnsrc" -> 0;
            case "icon" -> 1;
            case "color" -> 7;                                       // WH
            case "fader" -> 0.75f;                                   // about 0 dB
            case "pan" -> 0.5f;                                      // centre
            case "setclock" -> "";
            default -> 0f;                                           // levels, mlevel, anything else
        };
    }

    /** "/ch/01" gives "Ch 01", "/bus/1" gives "Bus 1", "/rtn/aux" gives "Rtn aux". */
    static String defaultName(String base) {
        String s = base.startsWith("/") ? base.substring(1) : base;
        if (s.isEmpty()) return "";
        return (Character.toUpperCase(s.charAt(0)) + s.substring(1)).replace('/', ' ');
    }

    private static int asInt(Object v) {
        return v instanceof Number n ? n.intValue() : (int) asFloat(v);
    }

    private static float asFloat(Object v) {
        if (v instanceof Number n) return n.floatValue();
        try {
            return Float.parseFloat(v.toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // ---- Meters ----

    /** Linear meter level of a channel: its fader value while it is on, else silence. */
    private float level(String base) {
        // Meter levels follow the stored fader and on switch, not an audio signal as on a real
        // console.
        return asInt(get(base + "/mix/on")) != 0 ? Math.max(0f, asFloat(get(base + "/mix/fader"))) : 0f;
    }

    private void sendMeters() {
        long now = now();
        for (Map.Entry<MeterSub, Long> e : meterSubs.entrySet()) {
            MeterSub sub = e.getKey();
            if (e.getValue() < now) {
                meterSubs.remove(sub);
                continue;
            }
            byte[] blob = xair ? xairMeters(sub.bank()) : x32Meters(sub.bank());
            if (blob != null) send(sub.to(), "/meters/" + sub.bank(), blob);
        }
    }

    /** X32_MeterParser: int32 count then float32 linear values, all little-endian. */
    private byte[] x32Meters(String bank) {
        List<String> bases = new ArrayList<>();
        if (bank.equals("0")) {                                      // 32 inputs, 8 aux in, 8 FX returns
            for (int i = 1; i <= 32; i++) bases.add(String.format("/ch/%02d", i));
            for (int i = 1; i <= 8; i++) bases.add(String.format("/auxin/%02d", i));
            for (int i = 1; i <= 8; i++) bases.add(String.format("/fxrtn/%02d", i));
        } else if (bank.equals("2")) {                               // 16 buses
            for (int i = 1; i <= 16; i++) bases.add(String.format("/bus/%02d", i));
        } else {
            return null;                                             // banks the app does not read
        }
        ByteBuffer b = ByteBuffer.allocate(4 + 4 * bases.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(bases.size());
        for (String base : bases) b.putFloat(level(base));
        return b.array();
    }

    /**
     * X18/X16_MeterParser: int32 count then int16 records (dB * 256), little-endian; the app reads
     * the high byte of record n at 5 + 2n. Records the app does not read stay silent.
     */
    private byte[] xairMeters(String bank) {
        String[] records;
        switch (bank) {
            case "1" -> {                                            // 0-15 inputs, 26-31 buses
                records = new String[32];
                for (int i = 0; i < 16; i++) records[i] = String.format("/ch/%02d", i + 1);
                for (int i = 0; i < 6; i++) records[26 + i] = "/bus/" + (i + 1);
            }
            case "2" -> {                                            // 16-17 aux in left/right
                records = new String[18];
                records[16] = records[17] = "/rtn/aux";
            }
            case "3" -> {                                            // 4 FX returns, 14 records each
                records = new String[56];
                for (int i = 0; i < 4; i++) records[i * 14] = records[i * 14 + 1] = "/rtn/" + (i + 1);
            }
            default -> {
                return null;
            }
        }
        ByteBuffer b = ByteBuffer.allocate(4 + 2 * records.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(records.length);
        for (String base : records) {
            double db = base == null ? -128 : 20 * Math.log10(Math.max(level(base), 1e-7));
            b.putShort((short) Math.round(Math.max(-128, Math.min(db, 127)) * 256));
        }
        return b.array();
    }

    // ---- OSC ----

    private void send(SocketAddress to, String path, Object... args) {
        try {
            byte[] bytes = Message.encode(path, args);
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (Exception e) {
            if (!socket.isClosed()) System.err.println("send error: " + e);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** An OSC message: path, then ",tags" and big-endian arguments, each part padded to 4 bytes. */
    record Message(String path, List<Object> args) {

        /** Decodes i, f, s and b arguments; a path with no NUL (the raw "/xinfo") is taken whole. */
        static Message decode(byte[] d, int len) {
            int end = indexOfNul(d, 0, len);
            if (end <= 0) return null;
            String path = new String(d, 0, end, StandardCharsets.US_ASCII);
            List<Object> args = new ArrayList<>();
            int pos = align(end + 1);
            if (pos < len && d[pos] == ',') {
                int tagsEnd = indexOfNul(d, pos, len);
                String tags = new String(d, pos + 1, tagsEnd - pos - 1, StandardCharsets.US_ASCII);
                pos = align(tagsEnd + 1);
                ByteBuffer b = ByteBuffer.wrap(d, 0, len);
                for (char t : tags.toCharArray()) {
                    if (pos + (t == 's' ? 1 : 4) > len) break;
                    switch (t) {
                        case 'i' -> { args.add(b.getInt(pos)); pos += 4; }
                        case 'f' -> { args.add(b.getFloat(pos)); pos += 4; }
                        case 's' -> {
                            int e = indexOfNul(d, pos, len);
                            args.add(new String(d, pos, e - pos, StandardCharsets.UTF_8));
                            pos = align(e + 1);
                        }
                        case 'b' -> {
                            int n = Math.max(0, Math.min(b.getInt(pos), len - pos - 4));
                            byte[] blob = new byte[n];
                            System.arraycopy(d, pos + 4, blob, 0, n);
                            args.add(blob);
                            pos = align(pos + 4 + n);
                        }
                        default -> { return new Message(path, args); }
                    }
                }
            }
            return new Message(path, args);
        }

        static byte[] encode(String path, Object... args) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder tags = new StringBuilder(",");
            for (Object a : args) {
                tags.append(a instanceof Integer ? 'i' : a instanceof Float ? 'f' : a instanceof byte[] ? 'b' : 's');
            }
            writeString(out, path);
            writeString(out, tags.toString());
            for (Object a : args) {
                if (a instanceof Integer i) {
                    out.writeBytes(ByteBuffer.allocate(4).putInt(i).array());
                } else if (a instanceof Float f) {
                    out.writeBytes(ByteBuffer.allocate(4).putFloat(f).array());
                } else if (a instanceof byte[] blob) {
                    out.writeBytes(ByteBuffer.allocate(4).putInt(blob.length).array());
                    out.writeBytes(blob);
                    out.writeBytes(new byte[align(blob.length) - blob.length]);
                } else {
                    writeString(out, String.valueOf(a));
                }
            }
            return out.toByteArray();
        }

        private static void writeString(ByteArrayOutputStream out, String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            out.writeBytes(bytes);
            out.writeBytes(new byte[align(bytes.length + 1) - bytes.length]);
        }

        private static int indexOfNul(byte[] d, int from, int len) {
            for (int i = from; i < len; i++) if (d[i] == 0) return i;
            return len;
        }

        private static int align(int n) {
            return (n + 3) & ~3;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder(path);
            for (Object a : args) {
                s.append(' ').append(a instanceof byte[] blob ? "<blob " + blob.length + ">"
                        : a instanceof String str ? "\"" + str + "\"" : a);
            }
            return s.toString();
        }
    }
}
