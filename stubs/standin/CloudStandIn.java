// Stand-in for the smart-home cloud server, which can't be had here: a small working replacement
// over HTTP on 127.0.0.1 (the JDK's com.sun.net.httpserver) with users, verification codes, tokens,
// gateway bindings, sharing and firmware in memory. It serves the IOTServer paths the app calls,
// under /IOTServer/<path>, //<path> and /<path>, and the Iote entry point /api/api.entry (also over
// HTTPS with startTls, since the Iote client posts only over HTTPS). Commands sent through the
// cloud (sensors/control, gateway.data.publish) are relayed to the attached gateway stand-ins.
// Verification codes reach the user as an SMS or mail would: read them with lastCodeSentTo().
// Other parts of the cloud (lock, IR codes, camera) mount their own handlers with mount().
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

public class CloudStandIn {
    private static final String HOST = "127.0.0.1";
    private static final String TRUST_PASSWORD = "standin";

    static class User {
        String account, uid, passwordMd5;
        String name = "", sex = "", addess = "", age = "", qqOpenid = "", wechatOpenid = "";
        String voiceNotify = "0";
        int voiceNotifyCount;
        byte[] photo;
    }

    static class Binding {
        final GatewayStandIn gateway;
        /** account -> right_flag: "0" admin, "1" member; the admin first. */
        final LinkedHashMap<String, String> users = new LinkedHashMap<>();

        Binding(GatewayStandIn gateway) {
            this.gateway = gateway;
        }

        String admin() {
            for (Map.Entry<String, String> e : users.entrySet()) {
                if (e.getValue().equals("0")) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    static class Code {
        final String code, purpose;

        Code(String code, String purpose) {
            this.code = code;
            this.purpose = purpose;
        }
    }

    static class Firmware {
        String version, url, description;
    }

    private static class Mount {
        final String prefix;
        final HttpHandler handler;

        Mount(String prefix, HttpHandler handler) {
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final int port;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket frontDoor;
    private volatile boolean running;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-standin");
        t.setDaemon(true);
        return t;
    });
    private X509Certificate certificate;

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final List<Mount> mounts = new CopyOnWriteArrayList<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Map<String, Binding> gateways = new ConcurrentHashMap<>();
    private final Map<String, String> shareCodes = new ConcurrentHashMap<>();
    private final Map<String, Firmware> firmware = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Map<String, String>> goods = new CopyOnWriteArrayList<>();
    private final Map<String, String> appReleases = new ConcurrentHashMap<>();
    private final List<String> requestedPaths = new CopyOnWriteArrayList<>();

    /** @param port where the HTTP cloud listens on 127.0.0.1 */
    public CloudStandIn(int port) {
        this.port = port;
    }

    // ------------------------------------------------------------------ start, stop, mount

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        try {
            frontDoor = GatewayStandIn.bindSoon(() -> {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                try {
                    socket.bind(new InetSocketAddress(HOST, port));
                } catch (IOException e) {
                    socket.close();
                    throw e;
                }
                return socket;
            }, "cloud stand-in: port " + port);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        running = true;
        Thread accept = new Thread(this::acceptLoop, "cloud-standin-door");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Also serves everything over HTTPS on {@code tlsPort}, with a certificate of its own for
     * 127.0.0.1; a client trusts it through writeTrustStore.
     */
    public synchronized void startTls(int tlsPort) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=" + HOST);
        cert.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        cert.setIssuerDN(name);
        cert.setSubjectDN(name);
        cert.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        cert.setPublicKey(pair.getPublic());
        cert.setSignatureAlgorithm("SHA256WithRSAEncryption");
        cert.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, HOST)));
        certificate = cert.generate(pair.getPrivate());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("cloud", pair.getPrivate(), TRUST_PASSWORD.toCharArray(), new Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, TRUST_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tlsServer = GatewayStandIn.bindSoon(() -> HttpsServer.create(new InetSocketAddress(HOST, tlsPort), 0),
                "cloud stand-in: TLS port " + tlsPort);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(executor);
        tlsServer.start();
    }

    /**
     * Writes a PKCS12 trust store holding this cloud's certificate (password "standin"); point
     * javax.net.ssl.trustStore at it so the default trust managers accept the HTTPS side.
     */
    public void writeTrustStore(File file) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cloud", certificate);
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, TRUST_PASSWORD.toCharArray());
        }
    }

    public synchronized void stop() {
        running = false;
        try {
            if (frontDoor != null) {
                frontDoor.close();
            }
        } catch (IOException ignored) {
        }
        if (server != null) {
            server.stop(0);
        }
        if (tlsServer != null) {
            tlsServer.stop(0);
        }
    }

    /** http://127.0.0.1:port/ — what ServerConfig.baseUrl and SERVER_URL_HEAD take. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + port + "/";
    }

    /**
     * Serves every path under {@code pathPrefix} (e.g. "lock/", "IOTServer/third/"; a leading
     * "/IOTServer/" or "//" is the same) with {@code handler}, before the built-in paths.
     */
    public void mount(String pathPrefix, HttpHandler handler) {
        mounts.add(new Mount(normalize(pathPrefix), handler));
        mounts.sort((a, b) -> b.prefix.length() - a.prefix.length());
    }

    // ------------------------------------------------------------------ the store, for runs and tests

    /** Registers an account (phone number or email) directly; gives its uid. */
    public String addUser(String account, String password) {
        User user = new User();
        user.account = account.toLowerCase();
        user.uid = "u" + randomLetters(10);
        user.passwordMd5 = md5(password);
        users.put(user.account, user);
        return user.uid;
    }

    /** A token for the account, as a login would give. */
    public String issueToken(String account) {
        String token = randomLetters(24);
        tokens.put(token, account.toLowerCase());
        return token;
    }

    /** The cloud knows this gateway (it reports in to the cloud) and relays commands to it. */
    public void attach(GatewayStandIn gateway) {
        gateways.put(gateway.getId(), new Binding(gateway));
        gateway.setBindRequestListener((gw, uid) -> {
            User user = userByUid(uid);
            Binding binding = gateways.get(gw.getId());
            if (user != null && binding != null) {
                synchronized (binding) {
                    if (binding.admin() == null) {
                        binding.users.put(user.account, "0");
                        gw.setBound(true);
                    }
                }
            }
        });
    }

    /** Binds the gateway to the account, as admin ("0") or as a member it was shared with ("1"). */
    public void bindGateway(String account, String gatewayId, boolean admin) {
        Binding binding = gateways.get(gatewayId.toUpperCase());
        synchronized (binding) {
            binding.users.put(account.toLowerCase(), admin ? "0" : "1");
            binding.gateway.setBound(true);
        }
    }

    /** Accounts bound to the gateway, admin first: for tests. */
    public List<String> membersOf(String gatewayId) {
        Binding binding = gateways.get(gatewayId.toUpperCase());
        synchronized (binding) {
            return new java.util.ArrayList<>(binding.users.keySet());
        }
    }

    // ------------------------------------------------------------------ feedback and applet codes
    // native/app/feedback/feedback.php and native/app/WxApplet/AddWxAppletCode.php, under the
    // address setting as the other paths; what they take is kept for tests to read.

    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> appletCodes = new CopyOnWriteArrayList<>();

    /** Feedback as sent: content, software, phone, email, other. */
    private String feedback(Map<String, String> p) {
        if (first(p, "content") == null) {
            return FAIL;
        }
        feedbacks.add(new LinkedHashMap<>(p));
        return OK;
    }

    /** A code of the WeChat applet: only the gateway's admin may give one. */
    private String wxAppletCode(Map<String, String> p) {
        User user = user(p);
        Binding binding = p.get("gatewayid") == null ? null : gateways.get(p.get("gatewayid").toUpperCase());
        if (user == null || binding == null || !"0".equals(binding.users.get(user.account))) {
            return FAIL;
        }
        appletCodes.add(new LinkedHashMap<>(p));
        return OK;
    }

    /** The feedback received, oldest first: for tests. */
    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    /** The applet codes given, oldest first: for tests. */
    public List<Map<String, String>> appletCodes() {
        return appletCodes;
    }

    /** The last verification code sent to this phone number or email address, or null. */
    public String lastCodeSentTo(String phoneOrEmail) {
        return lastCodes.get(phoneOrEmail.toLowerCase());
    }

    /**
     * Publishes a firmware file for upgrade/query_ver: {@code sn} as the app asks
     * ("<appName>_deviceA" / "_deviceB"), {@code modelCode} "0" M20, "1" M21, "2" M30, "3" other.
     * The file is a 32-byte header text ({@code version}, e.g. "A0107_000107M20"), the upper-case
     * MD5 hex of the payload in bytes 32-63, then the payload. Gives the whole file.
     */
    public byte[] addFirmware(String sn, String modelCode, String version, String fileName, String description, byte[] payload) {
        byte[] file = new byte[64 + payload.length];
        byte[] head = String.format("%-32s", version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, file, 0, 32);
        System.arraycopy(md5(payload).toUpperCase().getBytes(StandardCharsets.US_ASCII), 0, file, 32, 32);
        System.arraycopy(payload, 0, file, 64, payload.length);
        Firmware fw = new Firmware();
        fw.version = version;
        fw.url = "IOTServer/upgrade/file/" + fileName;
        fw.description = description;
        firmware.put(sn + "|" + modelCode, fw);
        files.put(normalize(fw.url), file);
        return file;
    }

    /**
     * Publishes a new version of the phone app for upgrade/query_ver?software_name=...: the reply
     * {version, local, updateNotes}, the APK served at {@code local} (as upgrade/file/...).
     */
    public void addAppRelease(String softwareName, String version, String updateNotes, byte[] apk) {
        String local = "/IOTServer/upgrade/file/" + softwareName + "_" + version + ".apk";
        files.put(normalize(local), apk);
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("local", local);
        o.addProperty("updateNotes", updateNotes);
        appReleases.put(softwareName, o.toString());
    }

    /** Adds an item to the shop of phone-alarm credits (user/findgoodsinfo). */
    public void addGoods(String goodSn, String price, String description) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("goodSn", goodSn);
        item.put("price", price);
        item.put("description", description);
        goods.add(item);
    }

    /** Links a QQ and/or WeChat openid (null: left as is) to the account, as user/bind does. */
    public void linkOpenId(String account, String qqOpenid, String wechatOpenid) {
        User user = users.get(account.toLowerCase());
        user.qqOpenid = qqOpenid != null ? qqOpenid : user.qqOpenid;
        user.wechatOpenid = wechatOpenid != null ? wechatOpenid : user.wechatOpenid;
    }

    /** The raw path of every request so far, as sent ("/IOTServer/authorize", "//authorize"). */
    public List<String> requestedPaths() {
        return requestedPaths;
    }

    // ------------------------------------------------------------------ helpers for handlers

    /** The path without leading slashes and without "IOTServer/": "devices/list", "api/api.entry". */
    public static String path(HttpExchange exchange) {
        return normalize(exchange.getRequestURI().getRawPath());
    }

    private static String normalize(String path) {
        String p = path.replaceAll("^/+", "");
        if (p.startsWith("IOTServer/") || p.equals("IOTServer")) {
            p = p.substring(Math.min(p.length(), 10));
        }
        return p.replaceAll("^/+", "");
    }

    /** Query and url-encoded form parameters of the request. */
    public static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        decodeInto(map, exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeInto(map, new String(body(exchange), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void decodeInto(Map<String, String> map, String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    /** Bodies already read, by exchange (the exchange's own attributes are its context's). */
    private static final Map<HttpExchange, byte[]> BODIES = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The request body (read once, then kept for the exchange). */
    public static byte[] body(HttpExchange exchange) {
        byte[] kept = BODIES.get(exchange);
        if (kept != null) {
            return kept;
        }
        byte[] bytes;
        try {
            bytes = readAll(exchange.getRequestBody());
        } catch (IOException e) {
            bytes = new byte[0];
        }
        BODIES.put(exchange, bytes);
        return bytes;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private String randomLetters(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) ('a' + random.nextInt(26)));
        }
        return sb.toString();
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ the front door

    /**
     * The app puts characters into its URLs that an HTTP stack on a phone sends percent-encoded
     * ({"value":"..."} of sensors/control, Chinese names), and paths that start with "//"; the
     * JDK server refuses both, so the front door mends the request line and passes the request on.
     */
    private void acceptLoop() {
        while (running) {
            final Socket client;
            try {
                client = frontDoor.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(() -> passOn(client));
        }
    }

    private void passOn(Socket client) {
        try (Socket c = client; Socket inner = new Socket(HOST, server.getAddress().getPort())) {
            String head = readHead(c.getInputStream());
            if (head == null) {
                return;
            }
            inner.getOutputStream().write(rewriteHead(head, true).getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> pipe(c, inner));
            String reply = readHead(inner.getInputStream());
            if (reply == null) {
                return;
            }
            c.getOutputStream().write(rewriteHead(reply, false).getBytes(StandardCharsets.ISO_8859_1));
            byte[] buf = new byte[8192];
            int n;
            InputStream in = inner.getInputStream();
            while ((n = in.read(buf)) != -1) {
                c.getOutputStream().write(buf, 0, n);
            }
            c.getOutputStream().flush();
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                to.getOutputStream().write(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    /** The head up to and with the blank line, one char per byte; null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            sb.append((char) b);
            if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
                return sb.toString();
            }
        }
        return null;
    }

    private static String rewriteHead(String head, boolean request) {
        String[] lines = head.split("\r\n");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (i == 0 && request) {
                int a = line.indexOf(' ');
                int z = line.lastIndexOf(' ');
                // "//devices/list" (base address + "/devices/list") would read as a host name.
                line = line.substring(0, a + 1) + encodeUri(line.substring(a + 1, z)).replaceAll("^/+", "/") + line.substring(z);
            } else if (line.toLowerCase().startsWith("connection:") || line.isEmpty()) {
                continue;
            }
            sb.append(line).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    private static String encodeUri(String uri) {
        StringBuilder sb = new StringBuilder();
        for (char c : uri.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~!$&'()*+,;=:@/?%".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", (int) c & 0xFF));
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        requestedPaths.add(exchange.getRequestURI().getRawPath());
        try {
            String path = path(exchange);
            for (Mount mount : mounts) {
                if (path.startsWith(mount.prefix)) {
                    mount.handler.handle(exchange);
                    return;
                }
            }
            Map<String, String> p = params(exchange);
            if (path.equals("api/api.entry")) {
                sendJson(exchange, iote(p, exchange).toString());
            } else if (path.startsWith("upgrade/file/")) {
                byte[] file = files.get(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
            } else if (path.equals("user/getPhoto")) {
                User user = user(p);
                if (user == null || user.photo == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", user.photo);
                }
            } else {
                String json = old(path, p, exchange);
                if (json == null) {
                    send(exchange, 404, "application/json", "{\"errorCode\":\"404\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, json);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String error(String code) {
        return "{\"errorCode\":\"" + code + "\"}";
    }

    private static final String OK = "{\"status\":\"success\",\"result\":true}";
    private static final String FAIL = "{\"status\":\"fail\",\"result\":false}";

    private User user(Map<String, String> p) {
        String token = p.get("token");
        String account = token == null ? null : tokens.get(token);
        return account == null ? null : users.get(account);
    }

    private User userByUid(String uid) {
        for (User u : users.values()) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private static String first(Map<String, String> p, String... names) {
        for (String name : names) {
            String v = p.get(name);
            if (v != null && v.length() != 0) {
                return v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ old cloud (IOTServer)

    private String old(String path, Map<String, String> p, HttpExchange exchange) {
        switch (path) {
            case "authorize":
            case "user/authorize":
                return authorize(p);
            case "user/message_valid":
                return sendCode(p.get("mobile"), "1".equals(p.get("message_type")) ? "reset" : "register");
            case "user/sendverifybyemail":
                return sendCode(p.get("email"), "1".equals(p.get("message_type")) ? "reset" : "register");
            case "user/register":
                return register(first(p, "phonecode", "email"), p.get("password"), p.get("verify"), p);
            case "user/changepassword_m":
                return reset(p.get("phonecode"), p.get("verifycode"), md5OrNull(p.get("newpassword")));
            case "user/changepasswordbyemail":
                return reset(p.get("email"), p.get("verifycode"), md5OrNull(p.get("newpassword")));
            case "user/bind":
                return bindOpenId(p);
            case "user/uploadPhoto":
                return uploadPhoto(exchange);
            case "upgrade/query_ver":
                return queryVersion(p);
            case "native/app/feedback/feedback.php":
                return feedback(p);
            case "native/app/WxApplet/AddWxAppletCode.php":
                return wxAppletCode(p);
            default:
                break;
        }
        User user = user(p);
        if (user == null) {
            return path.startsWith("user/") || path.startsWith("devices/") || path.startsWith("sensors/") ? error("10040") : null;
        }
        switch (path) {
            case "user/changepassword":
                if (!md5(String.valueOf(p.get("oldpassword"))).equals(user.passwordMd5)) {
                    return error("10011");
                }
                if (p.get("password") == null || p.get("password").length() < 6) {
                    return error("10003");
                }
                user.passwordMd5 = md5(p.get("password"));
                return OK;
            case "user/info":
                return info(user);
            case "user/changebaseinfo":
                if (p.containsKey("user_name")) {
                    user.name = p.get("user_name").trim();
                }
                if (p.containsKey("user_address")) {
                    user.addess = p.get("user_address");
                }
                if (p.containsKey("user_sex")) {
                    user.sex = p.get("user_sex");
                }
                if (p.containsKey("user_age")) {
                    user.age = p.get("user_age");
                }
                return OK;
            case "user/del_openid":
                if (p.containsKey("qq_openid")) {
                    user.qqOpenid = "";
                }
                if (p.containsKey("wechat_openid")) {
                    user.wechatOpenid = "";
                }
                return OK;
            case "user/service":
                if (p.containsKey("voiceNotify")) {
                    user.voiceNotify = p.get("voiceNotify");
                }
                return OK;
            case "user/findgoodsinfo":
                return gson.toJson(goods);
            case "user/wechatoder":
                // No payment can be made here: every order stays unpaid.
                return wechatOrder(p);
            case "devices/list":
                return deviceList(user);
            case "devices/keys":
                return keys(user, p.get("device_id"));
            default:
                break;
        }
        if (path.equals("devices/add")) {
            return addDevice(user, p);
        }
        Binding binding = p.get("device_id") == null ? null : gateways.get(p.get("device_id").toUpperCase());
        String right = binding == null ? null : binding.users.get(user.account);
        if (right == null) {
            return path.equals("devices/del") ? error("20069") : error("20000");
        }
        GatewayStandIn gw = binding.gateway;
        switch (path) {
            case "devices/status":
                return "{\"timestamp\":\"" + gw.getLastChangeText() + "\"}";
            case "devices/scene_area_list": {
                JsonArray array = new JsonArray();
                for (GatewayStandIn.Scene s : gw.getScenes()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("scene_id", s.num);
                    o.addProperty("scene_area_data", s.entry().substring(s.num.length() + 1));
                    array.add(o);
                }
                return array.toString();
            }
            case "sensors/list_all": {
                JsonArray array = new JsonArray();
                for (GatewayStandIn.Device d : gw.getDevices()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("value", d.entry());
                    array.add(o);
                }
                return array.toString();
            }
            case "sensors/control": {
                String command;
                try {
                    command = JsonParser.parseString(p.get("control_data")).getAsJsonObject().get("value").getAsString();
                } catch (RuntimeException e) {
                    return error("20000");
                }
                return gw.isRunning() && gw.relay(command) ? OK : FAIL;
            }
            case "devices/del":
                return unbind(binding, user);
            case "devices/share": {
                if (!right.equals("0")) {
                    return error("20000");
                }
                String code = randomLetters(8);
                shareCodes.put(code, gw.getId());
                JsonObject o = new JsonObject();
                o.addProperty("share_code", code);
                o.addProperty("device_id", gw.getId());
                return o.toString();
            }
            case "devices/shared": {
                JsonArray array = new JsonArray();
                synchronized (binding) {
                    for (Map.Entry<String, String> e : binding.users.entrySet()) {
                        User u = users.get(e.getKey());
                        JsonObject o = new JsonObject();
                        o.addProperty("userid", u.uid);
                        o.addProperty("right_flag", e.getValue());
                        if (u.name.length() != 0) {
                            o.addProperty("nickname", u.name);
                        }
                        array.add(o);
                    }
                }
                return array.toString();
            }
            case "devices/del_user": {
                User member = userByUid(String.valueOf(p.get("del_userid")));
                if (!right.equals("0") || member == null || member == user) {
                    return error("20069");
                }
                synchronized (binding) {
                    binding.users.remove(member.account);
                }
                return OK;
            }
            default:
                return null;
        }
    }

    /**
     * user/wechatoder: a WeChat prepay order for one listed item, as the pay request takes it. The
     * order is only made here, never paid: the WeChat stand-in answers every pay request unpaid,
     * and nothing here ever adds alarm calls.
     */
    private String wechatOrder(Map<String, String> p) {
        for (Map<String, String> item : goods) {
            if (item.get("goodSn").equals(p.get("goodsn"))) {
                JsonObject order = new JsonObject();
                order.addProperty("appid", "WECHAT_APP_ID_PLACEHOLDER");
                order.addProperty("partnerid", "standin");
                order.addProperty("prepayid", "wx" + randomLetters(16));
                order.addProperty("noncestr", randomLetters(16));
                order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                order.addProperty("sign", randomLetters(32).toUpperCase());
                JsonObject o = new JsonObject();
                o.addProperty("status", "success");
                o.add("obj", order);
                return o.toString();
            }
        }
        return FAIL;
    }

    private String authorize(Map<String, String> p) {
        String qq = p.get("qq_openid");
        String wechat = p.get("wechat_openid");
        User user = null;
        if (qq != null || wechat != null) {
            for (User u : users.values()) {
                if ((qq != null && qq.equals(u.qqOpenid)) || (wechat != null && wechat.equals(u.wechatOpenid))) {
                    user = u;
                }
            }
            if (user == null) {
                return error("10010");
            }
        } else {
            String account = first(p, "username", "email", "phonecode", "mobile");
            if (account == null) {
                return error("10000");
            }
            user = users.get(account.toLowerCase());
            if (user == null) {
                return error("10010");
            }
            if (!md5(String.valueOf(p.get("passwd"))).equals(user.passwordMd5)) {
                return error("10011");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", issueToken(user.account));
        return o.toString();
    }

    private String sendCode(String target, String purpose) {
        if (target == null || target.length() == 0) {
            return error("10000");
        }
        String account = target.toLowerCase();
        if (purpose.equals("register") && users.containsKey(account)) {
            return error("10001");
        }
        if (purpose.equals("reset") && !users.containsKey(account)) {
            return error("10010");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, new Code(code, purpose));
        lastCodes.put(account, code);
        return OK;
    }

    private boolean takeCode(String account, String code, String purpose) {
        Code sent = codes.get(account);
        if (sent == null || !sent.purpose.equals(purpose) || !sent.code.equals(code)) {
            return false;
        }
        codes.remove(account);
        return true;
    }

    private static String md5OrNull(String password) {
        return password == null || password.length() < 6 ? null : md5(password);
    }

    private String register(String target, String password, String code, Map<String, String> p) {
        if (target == null) {
            return error("10000");
        }
        String account = target.toLowerCase();
        if (users.containsKey(account)) {
            return error("10001");
        }
        if (password == null || password.length() < 6) {
            return error("10003");
        }
        if (!takeCode(account, code, "register")) {
            return error("10002");
        }
        addUser(account, password);
        User user = users.get(account);
        user.qqOpenid = p.containsKey("qq_openid") ? p.get("qq_openid") : "";
        user.wechatOpenid = p.containsKey("wechat_openid") ? p.get("wechat_openid") : "";
        if (p.containsKey("name")) {
            user.name = p.get("name");
        }
        if (p.containsKey("sex")) {
            user.sex = p.get("sex");
        }
        return OK;
    }

    private String reset(String target, String code, String passwordMd5) {
        if (target == null) {
            return error("10000");
        }
        User user = users.get(target.toLowerCase());
        if (user == null) {
            return error("10010");
        }
        if (passwordMd5 == null) {
            return error("10003");
        }
        if (!takeCode(user.account, code, "reset")) {
            return error("10002");
        }
        user.passwordMd5 = passwordMd5;
        return OK;
    }

    private String bindOpenId(Map<String, String> p) {
        String account = p.get("userId");
        User user = account == null ? null : users.get(account.toLowerCase());
        if (user == null) {
            return error("10010");
        }
        if (!md5(String.valueOf(p.get("password"))).equals(user.passwordMd5)) {
            return error("10011");
        }
        if (p.containsKey("qq_openid")) {
            user.qqOpenid = p.get("qq_openid");
        }
        if (p.containsKey("wechat_openid")) {
            user.wechatOpenid = p.get("wechat_openid");
        }
        if (user.name.length() == 0 && p.containsKey("name")) {
            user.name = p.get("name");
        }
        if (user.sex.length() == 0 && p.containsKey("sex")) {
            user.sex = p.get("sex");
        }
        return OK;
    }

    private String info(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("loginname", user.account);
        o.addProperty("uid", user.uid);
        o.addProperty("name", user.name);
        o.addProperty("sex", user.sex);
        o.addProperty("addess", user.addess);
        o.addProperty("age", user.age);
        o.addProperty("qq_openid", user.qqOpenid);
        o.addProperty("wechat_openid", user.wechatOpenid);
        if (user.photo != null) {
            o.addProperty("photo", user.uid + ".png");
        }
        o.addProperty("voiceNotify", user.voiceNotify);
        o.addProperty("voiceNotifyCount", String.valueOf(user.voiceNotifyCount));
        return o.toString();
    }

    /** multipart/form-data with the fields "token" and "file". */
    private String uploadPhoto(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return error("10000");
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        byte[] body = body(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String token = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            if (head.contains("name=\"token\"")) {
                token = content.trim();
            } else if (head.contains("name=\"file\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        String account = token == null ? null : tokens.get(token);
        if (account == null) {
            return error("10040");
        }
        if (file == null) {
            return error("10000");
        }
        users.get(account).photo = file;
        return OK;
    }

    private String deviceList(User user) {
        JsonArray array = new JsonArray();
        for (Binding binding : gateways.values()) {
            String right;
            synchronized (binding) {
                right = binding.users.get(user.account);
            }
            if (right == null) {
                continue;
            }
            GatewayStandIn gw = binding.gateway;
            int lamps = 0;
            for (GatewayStandIn.Device d : gw.getDevices()) {
                if (Integer.parseInt(d.sn, 16) < 0x80) {
                    lamps++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", gw.getId());
            o.addProperty("ip", gw.getIp());
            o.addProperty("status", gw.isRunning() ? "1" : "2");
            o.addProperty("title", gw.getTitle());
            o.addProperty("ver", gw.getVer());
            o.addProperty("right_flag", right);
            o.addProperty("lampNum", lamps);
            array.add(o);
        }
        return array.toString();
    }

    private String keys(User user, String onlyId) {
        JsonArray array = new JsonArray();
        for (Binding binding : gateways.values()) {
            GatewayStandIn gw = binding.gateway;
            boolean has;
            synchronized (binding) {
                has = binding.users.containsKey(user.account);
            }
            if (!has || (onlyId != null && !onlyId.equalsIgnoreCase(gw.getId()))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", gw.getId());
            o.addProperty("key", hex(gw.getKey()));
            o.addProperty("iv", hex(gw.getIv()));
            array.add(o);
        }
        return array.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private String addDevice(User user, Map<String, String> p) {
        String shareCode = p.get("share_code");
        String id = shareCode != null ? shareCodes.remove(shareCode) : p.get("device_id");
        Binding binding = id == null ? null : gateways.get(id.toUpperCase());
        if (binding == null) {
            return error("20059");
        }
        synchronized (binding) {
            String admin = binding.admin();
            if (shareCode != null) {
                if (!binding.users.containsKey(user.account)) {
                    binding.users.put(user.account, "1");
                }
            } else if (admin == null) {
                binding.users.put(user.account, "0");
                binding.gateway.setBound(true);
            } else if (!admin.equals(user.account)) {
                return error("20052");
            }
        }
        return OK;
    }

    private String unbind(Binding binding, User user) {
        synchronized (binding) {
            if ("0".equals(binding.users.get(user.account))) {
                binding.users.clear();
                binding.gateway.setBound(false);
            } else {
                binding.users.remove(user.account);
            }
        }
        return OK;
    }

    private String queryVersion(Map<String, String> p) {
        if (p.containsKey("software_name")) {
            return appReleases.getOrDefault(p.get("software_name"), "{}");
        }
        Firmware fw = firmware.get(p.get("sn") + "|" + p.get("model"));
        if (fw == null) {
            return "{}";
        }
        JsonObject o = new JsonObject();
        o.addProperty("version", fw.version);
        o.addProperty("url", fw.url);
        o.addProperty("description", fw.description);
        return o.toString();
    }

    // ------------------------------------------------------------------ Iote entry point

    private JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    private JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", message);
        return o;
    }

    private JsonObject iote(Map<String, String> p, HttpExchange exchange) {
        String api = String.valueOf(p.get("api"));
        JsonObject data = new JsonObject();
        String raw = new String(body(exchange), StandardCharsets.UTF_8);
        if (raw.startsWith("data=")) {
            raw = raw.substring(5);
            try {
                data = JsonParser.parseString(raw).getAsJsonObject();
            } catch (RuntimeException e) {
                try {
                    data = JsonParser.parseString(URLDecoder.decode(raw, "UTF-8")).getAsJsonObject();
                } catch (Exception ignored) {
                    return fail("10000", "参数错误");
                }
            }
        }
        switch (api) {
            case "iote.m.user.email.code.send": {
                String email = str(data, "email");
                String purpose = "2".equals(str(data, "messageType")) ? "reset" : "register";
                String result = sendCode(email, purpose);
                return result.equals(OK) ? ok(null) : fail(code(result), purpose.equals("reset") ? "账号不存在" : "账号已注册");
            }
            case "iote.app.user.email.register": {
                String email = str(data, "email");
                if (email == null) {
                    return fail("10000", "账号不合法");
                }
                String account = email.toLowerCase();
                if (users.containsKey(account)) {
                    return fail("10001", "账号已注册");
                }
                if (!takeCode(account, str(data, "code"), "register")) {
                    return fail("10002", "验证码错误");
                }
                addUser(account, "");
                users.get(account).passwordMd5 = str(data, "password");
                return ok(null);
            }
            case "iote.app.user.email.code.reset": {
                String email = str(data, "email");
                User user = email == null ? null : users.get(email.toLowerCase());
                if (user == null) {
                    return fail("10010", "账号不存在");
                }
                if (!takeCode(user.account, str(data, "code"), "reset")) {
                    return fail("10002", "验证码错误");
                }
                user.passwordMd5 = str(data, "newPassword");
                return ok(null);
            }
            case "iote.app.user.email.password.login": {
                String email = str(data, "email");
                User user = email == null ? null : users.get(email.toLowerCase());
                if (user == null) {
                    return fail("10010", "账号不存在");
                }
                if (!String.valueOf(str(data, "password")).equalsIgnoreCase(user.passwordMd5)) {
                    return fail("10011", "密码错误");
                }
                JsonObject result = new JsonObject();
                result.addProperty("token", issueToken(user.account));
                result.addProperty("uid", user.uid);
                return ok(result);
            }
            default:
                break;
        }
        User user = user(p);
        if (user == null) {
            return fail("10040", "token不合法");
        }
        if (api.equals("iote.app.gateway.list")) {
            JsonArray array = new JsonArray();
            for (Binding binding : gateways.values()) {
                String right;
                synchronized (binding) {
                    right = binding.users.get(user.account);
                }
                if (right == null) {
                    continue;
                }
                GatewayStandIn gw = binding.gateway;
                JsonObject o = new JsonObject();
                o.addProperty("id", gw.getId());
                o.addProperty("version", gw.getVer());
                o.addProperty("name", gw.getTitle());
                o.addProperty("rightType", right.equals("0") ? 1 : 2);
                o.addProperty("ip", gw.getIp());
                o.addProperty("isOnline", gw.isRunning());
                o.addProperty("localKey", gw.getLocalKey());
                array.add(o);
            }
            return ok(array);
        }
        String gwId = str(data, "gwId");
        Binding binding = gwId == null ? null : gateways.get(gwId.toUpperCase());
        if (binding == null) {
            return fail("20059", "网关不存在");
        }
        if (api.equals("iote.app.gateway.bind.check")) {
            synchronized (binding) {
                return ok(new com.google.gson.JsonPrimitive(binding.users.containsKey(user.account)));
            }
        }
        String right;
        synchronized (binding) {
            right = binding.users.get(user.account);
        }
        if (right == null) {
            return fail("20000", "无权操作该网关");
        }
        GatewayStandIn gw = binding.gateway;
        switch (api) {
            case "iote.app.gateway.device.list": {
                JsonArray array = new JsonArray();
                for (GatewayStandIn.Device d : gw.getDevices()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("no", d.sn);
                    o.addProperty("mac", d.mac);
                    o.addProperty("type", d.type);
                    o.addProperty("isOnline", d.online);
                    o.addProperty("data", d.data);
                    o.addProperty("timer", d.timeOn + d.timeOff + (d.week != null ? d.week : "FFFF"));
                    o.addProperty("name", d.name);
                    array.add(o);
                }
                return ok(array);
            }
            case "iote.app.scene.list": {
                JsonArray array = new JsonArray();
                for (GatewayStandIn.Scene s : gw.getScenes()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("data", s.entry());
                    array.add(o);
                }
                return ok(array);
            }
            case "iote.app.gateway.data.publish":
                return gw.isRunning() && gw.relay(String.valueOf(str(data, "data"))) ? ok(null) : fail("20001", "网关不在线");
            case "iote.app.gateway.device.delete":
                return gw.relay("/C006/" + str(data, "nos") + "-" + str(data, "type") + "-1") ? ok(null) : fail("20001", "设备不存在");
            case "iote.app.scene.delete":
                return gw.relay("/C006/" + str(data, "no") + "-0-1") ? ok(null) : fail("20001", "情景不存在");
            case "iote.app.gateway.remove":
                unbind(binding, user);
                return ok(null);
            case "iote.app.gateway.sharing.code.generate": {
                if (!right.equals("0")) {
                    return fail("20000", "无权操作该网关");
                }
                String code = randomLetters(8);
                shareCodes.put(code, gw.getId());
                return ok(new com.google.gson.JsonPrimitive(code));
            }
            case "iote.app.gateway.sharing.query": {
                JsonArray array = new JsonArray();
                synchronized (binding) {
                    for (Map.Entry<String, String> e : binding.users.entrySet()) {
                        User u = users.get(e.getKey());
                        JsonObject o = new JsonObject();
                        o.addProperty("uid", u.uid);
                        o.addProperty("username", u.account);
                        o.addProperty("rightType", e.getValue().equals("0") ? 1 : 2);
                        array.add(o);
                    }
                }
                return ok(array);
            }
            default:
                return fail("404", "未知接口");
        }
    }

    private static String code(String errorJson) {
        return JsonParser.parseString(errorJson).getAsJsonObject().get("errorCode").getAsString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
