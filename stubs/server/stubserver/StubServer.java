// Stand-in for the app's backend (api./m.valet-service.example, the image, APK and Qiniu hosts):
// a small working replacement written from the app's calls. It runs in the
// test JVM on :443 (HTTPS) and :80 (HTTP) of the address that stubs/hosts gives the app's API
// host (127.0.0.1), where it points all the app's hosts.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** One API call: returns the envelope's data, or throws Biz for another status. */
    public interface H {
        Object call(Req r);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /** A reply sent as it is, outside the envelope (the Qiniu calls): HTTP code and JSON body. */
    static class Raw {
        final int code;
        final Object body;

        Raw(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    /** API paths without the leading slash, e.g. "parker/doLogin.json", "m/2/uc/order/createWxPay02.json". */
    static final Map<String, H> ROUTES = new HashMap<>();
    static State STATE;
    private static HttpServer http;
    private static volatile boolean silent;

    /** Each area registers its paths here. */
    static void routes() {
        HomeApi.register(ROUTES);
        AuthApi.register(ROUTES);
        WalletApi.register(ROUTES);
        ProfileApi.register(ROUTES);
        CarApi.register(ROUTES);
        MessageApi.register(ROUTES);
        PayApi.register(ROUTES);
        BoschApi.register(ROUTES);
        OrderApi.register(ROUTES);
        BookingApi.register(ROUTES);
    }

    /** Folder of data.json and keystore.p12 (default stubs/server under the working directory). */
    static File dir() {
        return new File(System.getProperty("stubserver.dir", "stubs/server"));
    }

    /**
     * Starts the server once per JVM. Robolectric loads test classes again in each sandbox, so the
     * server always lives in the copy of this class that the system class loader has.
     */
    public static synchronized void ensureStarted() {
        if (!atHome()) {
            viaHome("ensureStarted");
            return;
        }
        if (http != null) {
            return;
        }
        try {
            STATE = State.load(new File(dir(), "data.json"));
            routes();
            char[] pw = "stubpass".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir(), "keystore.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Loads the JDK's TLS tables now, before Robolectric puts Conscrypt first (it can't serve them).
            ssl.createSSLEngine();
            java.net.InetAddress home = java.net.InetAddress.getByName("api.valet-service.example");
            final HttpsServer s = HttpsServer.create(new InetSocketAddress(home, 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            final HttpServer p = HttpServer.create(new InetSocketAddress(home, 80), 50);
            for (HttpServer one : new HttpServer[] {s, p}) {
                one.createContext("/", StubServer::handle);
                one.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // Started from a daemon thread, so the dispatcher threads are daemons too.
            Thread t = new Thread(() -> {
                s.start();
                p.start();
            });
            t.setDaemon(true);
            t.start();
            t.join();
            http = s;
        } catch (Exception e) {
            throw new RuntimeException("stub server did not start", e);
        }
    }

    // ---- test-facing API (works from any class loader) ----

    /** The live state: a Map of plain JDK values; synchronize on it while reading or changing it. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        if (!atHome()) {
            return (Map<String, Object>) viaHome("state");
        }
        ensureStarted();
        return STATE;
    }

    /** The last SMS code issued for a phone, or null. */
    public static String lastSmsCode(String phone) {
        if (!atHome()) {
            return (String) viaHome("lastSmsCode", phone);
        }
        ensureStarted();
        synchronized (STATE) {
            Map<String, Object> sms = State.row(STATE.map("sms").get(phone));
            return sms == null ? null : (String) sms.get("code");
        }
    }

    /** Logs the phone's user in as a login would (creating it on first login): "uid,token". */
    public static String session(String phone) {
        if (!atHome()) {
            return (String) viaHome("session", phone);
        }
        ensureStarted();
        synchronized (STATE) {
            Map<String, Object> u = STATE.userByPhone(phone);
            if (u == null) {
                u = STATE.newUser(phone);
            }
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            STATE.map("tokens").put(token, State.num(u.get("id")));
            return State.num(u.get("id")) + "," + token;
        }
    }

    /** Test hook: while off, every connection is dropped unanswered, as by an unreachable server. */
    public static void answering(boolean on) {
        if (!atHome()) {
            viaHome("answering", on);
            return;
        }
        silent = !on;
    }

    /** Marks an online trade paid, as its pay notify would; false when there is no such trade. */
    public static boolean markTradePaid(String tradeNo) {
        if (!atHome()) {
            return (Boolean) viaHome("markTradePaid", tradeNo);
        }
        ensureStarted();
        synchronized (STATE) {
            return PayApi.markPaid(STATE, tradeNo);
        }
    }

    /** Puts the state back to data.json's seed and answers again (before each test). */
    public static void reset() {
        if (!atHome()) {
            viaHome("reset");
            return;
        }
        ensureStarted();
        try {
            State fresh = State.load(new File(dir(), "data.json"));
            synchronized (STATE) {
                STATE.clear();
                STATE.putAll(fresh);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        silent = false;
    }

    /** Runs the server alone (for curl checks). */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stub server up on " + java.net.InetAddress.getByName("api.valet-service.example").getHostAddress());
        Thread.sleep(Long.MAX_VALUE);
    }

    static boolean atHome() {
        try {
            return Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader()) == StubServer.class;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    /** Calls the same-named static method on the system class loader's copy of this class. */
    static Object viaHome(String name, Object... args) {
        try {
            Class<?> home = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            for (Method m : home.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new IllegalArgumentException(name);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) {
        if (silent) {
            ex.close();
            return;
        }
        try {
            // the raw target: URI would read "//sys/deviceInfo.json" as host "sys"
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = target[0].replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            form(target.length > 1 ? target[1] : null, p);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if ("GET".equals(ex.getRequestMethod()) && !ROUTES.containsKey(path.substring(1))) {
                get(ex, path, p);
                return;
            }
            H h = ROUTES.get(path.substring(1));
            if (h == null) {
                System.out.println("stubserver: no route for " + ex.getRequestMethod() + " " + path);
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(STATE, path, p, ex.getRequestHeaders(), body);
            Map<String, Object> env = new LinkedHashMap<>();
            Object data = null;
            synchronized (STATE) {
                try {
                    Map<String, Object> gate = State.row(STATE.get("versionGate"));
                    long vc = r.l("versionCode");
                    if (gate != null && vc > 0 && vc < State.num(gate.get("minVersion"))) {
                        throw new Biz(2100, State.str(gate.get("releaseNote")), gate);
                    }
                    data = h.call(r);
                    env.put("status", 0);
                    env.put("data", data);
                    env.put("version", r.version);
                    env.put("error", "");
                    env.put("message", "");
                } catch (Biz b) {
                    env.put("status", b.status);
                    env.put("data", b.data);
                    env.put("version", 0);
                    env.put("error", b.getMessage());
                    env.put("message", b.getMessage());
                }
            }
            if (data instanceof Raw) {
                ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
                send(ex, ((Raw) data).code, "application/json", GSON.toJson(((Raw) data).body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    /** GETs: uploaded files, the APK, and a solid placeholder PNG for any image path. */
    static void get(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        String lower = path.toLowerCase();
        byte[] file;
        synchronized (STATE) {
            file = (byte[]) STATE.map("files").get(path);
        }
        if (file != null) {
            send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", file);
        } else if (path.startsWith("/reverse_geocoding/")) {
            Object answer;
            synchronized (STATE) {
                answer = HomeApi.baiduAddress(STATE, p.get("location"));
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if (lower.endsWith(".apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("stub.txt"));
                zip.write(("Stand-in APK from the stub server for " + path).getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
        } else if (lower.matches(".*\\.(png|jpg|jpeg|gif|webp)") || lower.endsWith("/staticimage")) {
            int w = (int) Math.max(1, Math.min(1000, num(p.get("width"), 200)));
            int h = (int) Math.max(1, Math.min(1000, num(p.get("height"), 200)));
            send(ex, 200, "image/png", png(w, h, 0x404040 | path.hashCode() & 0xBFBFBF));
        } else {
            send(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static long num(String s, long dflt) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form / query decoding (UTF-8); later keys overwrite earlier ones. */
    static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        byte[] row = new byte[w * 3 + 1];
        for (int i = 1; i < row.length; i++) {
            row[i] = (byte) (rgb >> 8 * (2 - (i - 1) % 3));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) {
                d.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
