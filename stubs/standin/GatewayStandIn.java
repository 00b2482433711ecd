// Stand-in for the LAN lighting gateway, a device that can't be had here: a plain Java gateway
// started in-process on 127.0.0.1 that speaks the app's protocol. UDP 4002 answers /C100 discovery
// to the sender's port 4003 and takes firmware uploads (answers to port 4006); TCP 6002 carries the
// app's AES packets, built and opened with the project's own cn.calvito.sdk.MyAES classes, one
// packet per write. It holds devices and scenes (scene numbers above 0x20 are areas), pages them
// as /C150/1 and /C150/6 ask, applies /C002-/C009 to its own state and echoes them to every
// connected phone (a C0 node a /C002 changed then reports its new entry as /C150/2), answers
// /C102 heartbeats at once, ignores zero blocks and takes /C103, /C200 chunks and /C201 of a
// firmware upload. start()/stop(); tests read its state through the getters.
// Its setup mode (GatewayProvisioning, UDP 7001) answers the app's Wi-Fi provisioning; while
// pairing (/C007/0-0-1) pressNewDevice lets a new device or passive switch join.
package standin;

import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AESInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayStandIn {
    public static final int UDP_PORT = 4002;
    public static final int APP_UDP_PORT = 4003;
    public static final int UPGRADE_REPLY_PORT = 4006;
    public static final int TCP_PORT = 6002;
    private static final int DEVICES_PER_PAGE = 5;
    private static final int SCENES_PER_PAGE = 3;
    private static final long WRITE_GAP_MS = 40;

    /** One device: sn-mac-type-online-data32-timeON-timeOFF-name[-weekFlag]. */
    public static class Device {
        public String sn, mac, type, data, timeOn = "0000", timeOff = "0000", name, week;
        public int online = 1;

        public Device(String sn, String mac, String type, String data, String name) {
            this.sn = sn;
            this.mac = mac;
            this.type = type;
            this.data = pad(data, '0');
            this.name = name;
        }

        public String entry() {
            return sn + "-" + mac + "-" + type + "-" + online + "-" + data + "-" + timeOn + "-" + timeOff + "-" + name
                    + (week != null ? "-" + week : "");
        }

        public String status() {
            return data.substring(0, 2);
        }

        boolean isLamp() {
            return Integer.parseInt(sn, 16) < 0x80;
        }
    }

    /** One scene or, above 0x20, one area: num-lamps-open-close-name-weekFlag ("0000" until a timer sets it). */
    public static class Scene {
        public String num, lamps, open = "0000", close = "0000", name, week = "0000";

        public Scene(String num, String lamps, String name) {
            this.num = num;
            this.lamps = lamps;
            this.name = name;
        }

        public String entry() {
            return num + "-" + lamps + "-" + open + "-" + close + "-" + name + "-" + week;
        }
    }

    /** Told when a phone asks the gateway to bind itself to an account (/C106/<uid>). */
    public interface BindRequestListener {
        void onBindRequest(GatewayStandIn gateway, String uid);
    }

    private final String id;
    private final int verHead;
    private final byte[] key;
    private final byte[] iv;
    private volatile String ver = "A0106_000105M20";
    private volatile String title = "我的网关";
    private volatile boolean bound;
    private volatile boolean pairing;
    private volatile long lastChange = System.currentTimeMillis();
    private volatile BindRequestListener bindRequestListener;
    private final String bindAddress = "127.0.0.1";

    private final List<Device> devices = new ArrayList<>();
    private final List<Scene> scenes = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final TreeMap<Integer, byte[]> firmwareChunks = new TreeMap<>();
    private volatile byte[] firmware;
    private volatile int upgrades;
    private volatile String lastTimeSync;

    private DatagramSocket udp;
    private ServerSocket tcp;
    private volatile boolean running;
    private volatile InetAddress lastAppAddress;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final GatewayProvisioning provisioning = new GatewayProvisioning(this);
    private volatile Device waitingSwitch;

    /** A V1 gateway with its own id and key and a furnished home. */
    public GatewayStandIn() {
        this("A1B2C3D4E5F60718");
    }

    public GatewayStandIn(String id) {
        this(id, 1, randomKey());
    }

    /**
     * @param id      16 hex digits
     * @param verHead 1 = V1 gateway (static key defaultKey/defaultIv), 2 = V2 (KeyV2/IvV2)
     * @param ownKey  the gateway's own key, 16 characters; its bytes are the AES key and the IV is
     *                AESInfo's defaultIv (the form the Iote cloud hands out as localKey)
     */
    public GatewayStandIn(String id, int verHead, String ownKey) {
        this.id = id.toUpperCase();
        this.verHead = verHead;
        this.key = ownKey.getBytes(StandardCharsets.US_ASCII);
        this.iv = HexUtil.hexToBytes(AESInfo.getInstance().defaultIv);
        furnish();
    }

    private static String randomKey() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private static String pad(String s, char c) {
        StringBuilder sb = new StringBuilder(s.toUpperCase());
        while (sb.length() < 32) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** status 2, brightness 4, CCT 4, sub 2, RGB 6, mode 2, then zeros to 32. */
    private static String frame(String status, int brightness, String cct, String sub, String rgb, String mode) {
        return status + String.format("%04X", brightness) + cct + sub + rgb + mode;
    }

    /** The home a freshly installed gateway of this kind holds: a few devices of each kind. */
    private void furnish() {
        devices.add(new Device("01", "5A3C0101", "03", frame("02", 800, "4000", "00", "000000", "00"), "客厅灯"));
        devices.add(new Device("02", "5A3C0102", "04", frame("01", 500, "8020", "00", "000000", "00"), "卧室灯"));
        devices.add(new Device("03", "5A3C0103", "08", frame("02", 1000, "6000", "00", "000000", "00"), "书房灯"));
        devices.add(new Device("04", "5A3C0104", "0D", frame("02", 600, "4000", "40", "FF8000", "00"), "彩光灯带"));
        Device music = new Device("05", "5A3C0105", "0E", frame("01", 300, "4000", "00", "000000", "00") + "000102", "床头音乐灯");
        music.week = "7F00";
        devices.add(music);
        devices.add(new Device("06", "5A3C0106", "12", frame("02", 700, "4000", "03", "000000", "00"), "风扇灯"));
        devices.add(new Device("07", "5A3C0107", "09", frame("01", 400, "4000", "00", "000000", "00"), "餐厅灯"));
        devices.add(new Device("81", "5A3C0181", "B0", frame("01", 1000, "0000", "00", "000000", "00"), "客厅窗帘"));
        devices.add(new Device("82", "5A3C0182", "B1", frame("02", 0, "0000", "01", "000000", "00"), "一路开关"));
        devices.add(new Device("83", "5A3C0183", "B2", frame("01", 0, "0000", "03", "000000", "00"), "二路开关"));
        devices.add(new Device("84", "5A3C0184", "B4", frame("02", 0, "0000", "0F", "000000", "00"), "四路开关"));
        devices.add(new Device("85", "5A3C0185", "0F", frame("02", 0, "0000", "00", "000000", "00"), "墙壁开关"));
        devices.add(new Device("86", "5A3C0186", "C1", "06010202030304040505060600", "无源开关"));
        devices.add(new Device("87", "5A3C0187", "C2", "0100001A3C0000000000000000", "温湿度传感器"));
        devices.add(new Device("88", "5A3C0188", "C0", frame("01", 0, "0000", "00", "000000", "02"), "门磁"));

        Scene home = new Scene("01", "0102", "回家");
        home.open = "1800";
        home.week = "7F00";
        scenes.add(home);
        scenes.add(new Scene("02", "010203", "离家"));
        scenes.add(new Scene("03", "0205", "睡眠"));
        scenes.add(new Scene("21", "010407", "客厅"));
        scenes.add(new Scene("22", "0205", "卧室"));
    }

    // ------------------------------------------------------------------ start and stop

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        udp = bindSoon(() -> {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(bindAddress, UDP_PORT));
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return socket;
        }, "gateway stand-in: UDP " + UDP_PORT);
        try {
            tcp = bindSoon(() -> {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                try {
                    socket.bind(new InetSocketAddress(bindAddress, TCP_PORT));
                } catch (IOException e) {
                    socket.close();
                    throw e;
                }
                return socket;
            }, "gateway stand-in: TCP " + TCP_PORT);
        } catch (IOException e) {
            udp.close();
            throw e;
        }
        running = true;
        Thread udpThread = new Thread(this::udpLoop, "gateway-standin-udp");
        udpThread.setDaemon(true);
        udpThread.start();
        Thread tcpThread = new Thread(this::acceptLoop, "gateway-standin-tcp");
        tcpThread.setDaemon(true);
        tcpThread.start();
        provisioning.start(bindAddress);
    }

    interface Opener<T> {
        T open() throws IOException;
    }

    /** Opens a socket on its port, trying again for a moment while a socket closed just before still holds it. */
    static <T> T bindSoon(Opener<T> opener, String what) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return opener.open();
            } catch (java.net.BindException e) {
                if (tries >= 40) {
                    throw new IOException(what + " on 127.0.0.1: " + e.getMessage(), e);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public synchronized void stop() {
        running = false;
        provisioning.stop();
        if (udp != null) {
            udp.close();
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException ignored) {
        }
        for (Session session : sessions) {
            session.close();
        }
        sessions.clear();
    }

    public boolean isRunning() {
        return running;
    }

    // ------------------------------------------------------------------ what a test or the cloud reads

    public String getId() {
        return id;
    }

    public String getIp() {
        return bindAddress;
    }

    public String getVer() {
        return ver;
    }

    public String getTitle() {
        return title;
    }

    /** Renames the gateway (a second gateway of a home carries its own name). */
    public void setTitle(String title) {
        this.title = title;
    }

    /** The gateway's own key as the Iote cloud hands it out (localKey): 16 characters. */
    public String getLocalKey() {
        return new String(key, StandardCharsets.US_ASCII);
    }

    public byte[] getKey() {
        return key.clone();
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public boolean isBound() {
        return bound;
    }

    /** Phones connected over TCP 6002. */
    public int getConnectedPhones() {
        return sessions.size();
    }

    public boolean isPairing() {
        return pairing;
    }

    /** Millis of the last change of devices, scenes or title. */
    public long getLastChange() {
        return lastChange;
    }

    public String getLastChangeText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(lastChange));
    }

    /** The /C100 time stamp of the last discovery (HHmmss + weekday + yyyyMMdd). */
    public String getLastTimeSync() {
        return lastTimeSync;
    }

    /** Every command text the gateway opened, in order (discovery, heartbeats and all). */
    public List<String> getReceivedCommands() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public synchronized List<Scene> getScenes() {
        return new ArrayList<>(scenes);
    }

    public synchronized Device getDevice(String sn) {
        for (Device d : devices) {
            if (d.sn.equalsIgnoreCase(sn)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Scene getScene(String num) {
        for (Scene s : scenes) {
            if (s.num.equalsIgnoreCase(num)) {
                return s;
            }
        }
        return null;
    }

    public synchronized void addDevice(Device device) {
        devices.add(device);
        touch();
    }

    public synchronized void addScene(Scene scene) {
        scenes.add(scene);
        touch();
    }

    public synchronized void clearDevices() {
        devices.clear();
        touch();
    }

    public synchronized void clearScenes() {
        scenes.clear();
        touch();
    }

    /** The firmware image taken by the last finished upload (without its 64-byte file header). */
    public byte[] getFirmware() {
        return firmware;
    }

    public int getUpgradeCount() {
        return upgrades;
    }

    public void setBindRequestListener(BindRequestListener listener) {
        this.bindRequestListener = listener;
    }

    /**
     * Bound to an account (the cloud calls this). Connected phones are told with a type 1 packet
     * whose action byte is 4 ("bound": fetch the key) or 3 ("unbound": drop it).
     */
    public void setBound(boolean bound) {
        if (this.bound == bound) {
            return;
        }
        this.bound = bound;
        for (Session session : sessions) {
            session.write(notice(bound ? 4 : 3));
        }
    }

    /**
     * A command relayed by the cloud (sensors/control, gateway.data.publish): applied and echoed to
     * the phones on the LAN like one that came over TCP. True when it changed something.
     */
    public boolean relay(String command) {
        received.add(command);
        String echo = apply(command);
        if (echo == null) {
            return false;
        }
        pushToAll(echo);
        reportChangedNodes(command);
        return true;
    }

    /** A C0 node (lock, security sensor) that a /C002 changed reports its new entry, as report does. */
    private void reportChangedNodes(String command) {
        if (!command.startsWith("/C002/") || command.split("-")[1].equals("0")) {
            return;
        }
        List<Device> changed;
        synchronized (this) {
            changed = targets(command.substring(6, command.indexOf('-')));
        }
        for (Device d : changed) {
            if (d.type.equals("C0")) {
                report(d.sn);
            }
        }
    }

    /**
     * A device reports by itself (a sensor trips, an alarm goes off, a reading changes): its data
     * becomes {@code data} on the gateway and its entry goes to every phone as /C150/2,<entry>.
     */
    public void report(String sn, String data) {
        String entry;
        synchronized (this) {
            Device device = getDevice(sn);
            device.data = pad(data, '0');
            touch();
            entry = device.entry();
        }
        pushToAll("/C150/2," + entry);
    }

    /** The gateway reports a device's state on its own (a sensor tripped): "/C150/2," + its entry. */
    public void report(String sn) {
        Device device = getDevice(sn);
        if (device != null) {
            pushToAll("/C150/2," + device.entry());
        }
    }

    // ------------------------------------------------------------------ packets

    private GatewayInfo self(boolean ownKey) {
        GatewayInfo info = new GatewayInfo();
        info.setId(id);
        if (verHead == 2) {
            info.setV2Key();
        }
        if (ownKey) {
            info.setNewKey(key);
            info.setNewIv(iv);
            info.setBind(true);
        }
        return info;
    }

    /** A packet of this gateway: type 3 with its own key, else type 2 with its static key. */
    private byte[] packet(String text, boolean ownKey) {
        byte[] packet = AesPacketHelper.buildPacket(self(ownKey), text);
        packet[1] = (byte) verHead;
        return packet;
    }

    private byte[] notice(int action) {
        byte[] header = header(1);
        header[2] = (byte) action;
        return header;
    }

    private byte[] header(int type) {
        byte[] header = new byte[16];
        header[1] = (byte) verHead;
        header[2] = 1;
        header[3] = (byte) type;
        header[4] = (byte) 0xFF;
        header[5] = (byte) 0xFF;
        System.arraycopy(HexUtil.hexToBytes(id), 0, header, 8, 8);
        return header;
    }

    private static boolean isHeader(byte[] b, int at, int length) {
        return length - at >= 16 && b[at] == 0 && b[at + 1] >= 0 && b[at + 1] <= 2 && b[at + 2] >= 1 && b[at + 2] <= 4
                && b[at + 3] >= 1 && b[at + 3] <= 3 && b[at + 4] == (byte) 0xFF && b[at + 5] == (byte) 0xFF
                && b[at + 6] == 0 && b[at + 7] == 0;
    }

    /** Opens an AES body sent to this gateway, or null. A bound gateway takes only its own key. */
    private String open(byte[] header, byte[] body) {
        String text;
        if (header[3] == 3) {
            text = AesPacketHelper.decryptWithKey(body, key, iv);
        } else if (header[3] == 2 && !bound) {
            AESInfo info = AESInfo.getInstance();
            text = header[1] == 2
                    ? AesPacketHelper.decryptWithKey(body, HexUtil.hexToBytes(info.KeyV2), HexUtil.hexToBytes(info.IvV2))
                    : AesPacketHelper.decryptWithKey(body, HexUtil.hexToBytes(info.defaultKey), HexUtil.hexToBytes(info.defaultIv));
        } else {
            return null;
        }
        return text.startsWith("/C") && !text.matches("(?s).*[\\x00-\\x1F\\uFFFD].*") ? text : null;
    }

    private static boolean startsWith(byte[] b, int at, String prefix) {
        if (b.length - at < prefix.length()) {
            return false;
        }
        for (int i = 0; i < prefix.length(); i++) {
            if (b[at + i] != prefix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ UDP

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            try {
                onDatagram(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void onDatagram(byte[] data, InetAddress from) {
        boolean plain = !isHeader(data, 0, data.length);
        if (plain) {
            if (startsWith(data, 0, "/C200/")) {
                byte[] reply = takeChunk(data, 0);
                sendUdp(Arrays.copyOfRange(reply, 16, reply.length), from, UPGRADE_REPLY_PORT);
                return;
            }
            String text = new String(data, StandardCharsets.UTF_8).trim();
            received.add(text);
            if (text.startsWith("/C103/")) {
                startUpgrade();
                sendUdp(("/C104/" + id).getBytes(StandardCharsets.UTF_8), from, UPGRADE_REPLY_PORT);
            } else if (text.startsWith("/C201/")) {
                finishUpgrade();
            }
            // A plain /C100 comes from phones looking for old gateways; this one answers only the
            // discovery packet of its own version.
            return;
        }
        byte[] header = Arrays.copyOf(data, 16);
        if (header[3] == 1) {
            if (startsWith(data, 16, "/C200/")) {
                sendUdp(takeChunk(data, 16), from, UPGRADE_REPLY_PORT);
            }
            return;
        }
        boolean ownKey = header[3] == 3;
        String text = header[3] == 2 ? decryptStatic(header, data) : null;
        if (text == null || !text.startsWith("/C100")) {
            text = open(header, Arrays.copyOfRange(data, 16, data.length));
        }
        if (text == null) {
            return;
        }
        received.add(text);
        if (text.startsWith("/C100")) {
            lastAppAddress = from;
            if ((verHead == 2) == (header[1] == 2)) {
                lastTimeSync = text.substring(text.lastIndexOf('/') + 1);
                sendUdp(discoveryReply(), from, APP_UDP_PORT);
            }
        } else if (text.startsWith("/C103/")) {
            startUpgrade();
            sendUdp(packet("/C104/" + id, ownKey), from, UPGRADE_REPLY_PORT);
        } else if (text.startsWith("/C201/")) {
            finishUpgrade();
        } else {
            lastAppAddress = from;
            for (String reply : onCommand(text, null)) {
                sendUdp(packet(reply, ownKey), from, APP_UDP_PORT);
            }
        }
    }

    /** A discovery packet is opened with the static key whatever the binding. */
    private String decryptStatic(byte[] header, byte[] data) {
        AESInfo info = AESInfo.getInstance();
        byte[] body = Arrays.copyOfRange(data, 16, data.length);
        return header[1] == 2
                ? AesPacketHelper.decryptWithKey(body, HexUtil.hexToBytes(info.KeyV2), HexUtil.hexToBytes(info.IvV2))
                : AesPacketHelper.decryptWithKey(body, HexUtil.hexToBytes(info.defaultKey), HexUtil.hexToBytes(info.defaultIv));
    }

    private synchronized byte[] discoveryReply() {
        int lamps = 0;
        int offline = 0;
        for (Device d : devices) {
            if (d.isLamp()) {
                lamps++;
                if (d.online == 0) {
                    offline++;
                }
            }
        }
        byte[] reply = packet("/C101/" + id + "/" + ver + "/" + title + "/" + String.format("%02X%02X", lamps, offline), false);
        reply[2] = (byte) (bound ? 2 : 1);
        return reply;
    }

    private void sendUdp(byte[] data, InetAddress to, int port) {
        try {
            udp.send(new DatagramPacket(data, data.length, to, port));
        } catch (IOException e) {
            // the phone is gone
        }
    }

    // ------------------------------------------------------------------ TCP

    private void acceptLoop() {
        while (running) {
            Socket socket;
            try {
                socket = tcp.accept();
            } catch (IOException e) {
                return;
            }
            Session session = new Session(socket);
            synchronized (this) {
                if (!running) {
                    session.close();
                    return;
                }
                sessions.add(session);
            }
            Thread reader = new Thread(session::readLoop, "gateway-standin-session");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void pushToAll(String text) {
        for (Session session : sessions) {
            session.send(text);
        }
    }

    /** One phone on TCP 6002. Answers in the key the phone last used. */
    private class Session {
        private final Socket socket;
        private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "gateway-standin-writer");
            t.setDaemon(true);
            return t;
        });
        private volatile boolean ownKey = bound;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        Session(Socket socket) {
            this.socket = socket;
            try {
                socket.setTcpNoDelay(true);
            } catch (IOException ignored) {
            }
        }

        void send(String text) {
            write(packet(text, ownKey));
        }

        /** One packet per write, a little apart, since the phone takes each read as one packet. */
        void write(final byte[] bytes) {
            try {
                writer.execute(() -> {
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write(bytes);
                        out.flush();
                        Thread.sleep(WRITE_GAP_MS);
                    } catch (IOException | InterruptedException e) {
                        close();
                    }
                });
            } catch (RuntimeException ignored) {
                // closed
            }
        }

        void close() {
            sessions.remove(this);
            writer.shutdownNow();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void readLoop() {
            byte[] buf = new byte[4096];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(buf)) != -1) {
                    pending.write(buf, 0, n);
                    drain();
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        /** Splits what arrived into packets; zero blocks and packets it can't open are dropped. */
        private void drain() {
            byte[] b = pending.toByteArray();
            int at = 0;
            while (at < b.length) {
                if (!isHeader(b, at, b.length)) {
                    if (b.length - at < 16 && b[at] == 0 && !allZero(b, at)) {
                        break; // the start of a header, the rest is on its way
                    }
                    at++;
                    continue;
                }
                int used = take(b, at);
                if (used == 0) {
                    break;
                }
                at += used;
            }
            pending.reset();
            if (b.length - at < 65536) {
                pending.write(b, at, b.length - at);
            }
        }

        private boolean allZero(byte[] b, int from) {
            for (int i = from; i < b.length; i++) {
                if (b[i] != 0) {
                    return false;
                }
            }
            return true;
        }

        /** Bytes used by the packet at {@code at}, or 0 to wait for more. */
        private int take(byte[] b, int at) {
            byte[] header = Arrays.copyOfRange(b, at, at + 16);
            if (header[3] == 1) {
                if (startsWith(b, at + 16, "/C200/")) {
                    if (b.length - at < 1050) {
                        return 0;
                    }
                    write(takeChunk(Arrays.copyOfRange(b, at, at + 1050), 16));
                    return 1050;
                }
                return 16;
            }
            int next = b.length;
            for (int i = at + 32; i < b.length; i++) {
                if (isHeader(b, i, b.length)) {
                    next = i;
                    break;
                }
            }
            // Shortest first: a cut-off body never opens (text bytes are no valid padding), and a
            // zero block that came along after the packet is left over and skipped.
            for (int length = 16; length <= next - at - 16; length += 16) {
                String text = open(header, Arrays.copyOfRange(b, at + 16, at + 16 + length));
                if (text != null) {
                    ownKey = header[3] == 3;
                    received.add(text);
                    for (String reply : onCommand(text, this)) {
                        send(reply);
                    }
                    return 16 + length;
                }
            }
            // Not opened: a packet still arriving, or one in a key this gateway doesn't take.
            return next < b.length ? next - at : 0;
        }
    }

    // ------------------------------------------------------------------ commands

    /** Replies for the sender; state changes are echoed to every phone. */
    private List<String> onCommand(String text, Session from) {
        List<String> replies = new ArrayList<>();
        if (toWaitingSwitch(text)) {
            return replies;
        }
        if (text.startsWith("/C102")) {
            replies.add("/C102/1");
        } else if (text.startsWith("/C106/")) {
            BindRequestListener listener = bindRequestListener;
            if (listener != null) {
                listener.onBindRequest(this, text.substring(6));
            }
        } else if (text.startsWith("/C103/")) {
            startUpgrade();
            replies.add("/C104/" + id);
        } else if (text.startsWith("/C201/")) {
            finishUpgrade();
        } else if (text.matches("/C1[56]\\d/[17]")) {
            int page = Integer.parseInt(text.substring(2, 5)) - 150;
            String reply = text.endsWith("1") ? devicePage(page) : scenePage(page);
            if (reply != null) {
                replies.add(reply);
            }
        } else if (text.equals("/C150/6")) {
            replies.add(scenePage(0));
        } else if (text.matches("/C00[2-9]/.*")) {
            String echo = apply(text);
            if (echo != null) {
                pushToAll(echo);
                reportChangedNodes(text);
                if (text.startsWith("/C005/0-0-")) {
                    InetAddress app = lastAppAddress;
                    if (app != null) {
                        sendUdp(packet("/C005/0-0-" + id + "-" + title, false), app, APP_UDP_PORT);
                    }
                }
            }
        }
        return replies;
    }

    /** Page {@code page} of the device list: /C15x/1,<entries> with more to come, /C15x/6 last. */
    private synchronized String devicePage(int page) {
        if (devices.isEmpty()) {
            return page == 0 ? "/C150/0" : null;
        }
        int pages = (devices.size() + DEVICES_PER_PAGE - 1) / DEVICES_PER_PAGE;
        if (page < 0 || page >= pages) {
            return null;
        }
        StringBuilder sb = new StringBuilder("/C" + (150 + page) + "/" + (page == pages - 1 ? "6" : "1") + ",");
        for (int i = page * DEVICES_PER_PAGE; i < Math.min(devices.size(), (page + 1) * DEVICES_PER_PAGE); i++) {
            if (i > page * DEVICES_PER_PAGE) {
                sb.append(',');
            }
            sb.append(devices.get(i).entry());
        }
        return sb.toString();
    }

    /** Page {@code page} of the scene list: /C15x/8,<entries> with more to come, /C15x/7 last. */
    private synchronized String scenePage(int page) {
        if (scenes.isEmpty()) {
            return page == 0 ? "/C150/6" : null;
        }
        int pages = (scenes.size() + SCENES_PER_PAGE - 1) / SCENES_PER_PAGE;
        if (page < 0 || page >= pages) {
            return null;
        }
        StringBuilder sb = new StringBuilder("/C" + (150 + page) + "/" + (page == pages - 1 ? "7" : "8") + ",");
        for (int i = page * SCENES_PER_PAGE; i < Math.min(scenes.size(), (page + 1) * SCENES_PER_PAGE); i++) {
            if (i > page * SCENES_PER_PAGE) {
                sb.append(',');
            }
            sb.append(scenes.get(i).entry());
        }
        return sb.toString();
    }

    private void touch() {
        lastChange = Math.max(System.currentTimeMillis(), lastChange + 1000);
    }

    private List<Device> targets(String sns) {
        List<Device> list = new ArrayList<>();
        if (sns.equalsIgnoreCase("FF")) {
            for (Device d : devices) {
                if (d.isLamp()) {
                    list.add(d);
                }
            }
            return list;
        }
        for (String sn : sns.split(",")) {
            Device d = getDevice(sn);
            if (d != null) {
                list.add(d);
            }
        }
        return list;
    }

    private static String merge(String data, String control) {
        char[] out = data.toCharArray();
        String c = control.toUpperCase();
        for (int i = 0; i < Math.min(32, c.length()); i++) {
            if (c.charAt(i) != 'X') {
                out[i] = c.charAt(i);
            }
        }
        return new String(out);
    }

    private static String timeField(String value) {
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < 8) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * Applies /C002-/C009 to the gateway's devices and scenes. Gives the echo for the phones, or
     * null when nothing it names is here.
     */
    synchronized String apply(String text) {
        String code = text.length() >= 5 ? text.substring(0, 5) : "";
        String rest = text.length() > 6 ? text.substring(6) : "";
        String[] parts;
        boolean changed = false;
        switch (code) {
            case "/C002": {
                parts = rest.split("-", 3);
                if (parts.length < 3) {
                    return null;
                }
                if (parts[1].equals("0")) {
                    Scene scene = getScene(parts[0]);
                    if (scene == null) {
                        return null;
                    }
                    for (int i = 0; i + 2 <= scene.lamps.length(); i += 2) {
                        Device d = getDevice(scene.lamps.substring(i, i + 2));
                        if (d != null) {
                            d.data = merge(d.data, parts[2]);
                        }
                    }
                    changed = true;
                } else {
                    for (Device d : targets(parts[0])) {
                        d.data = merge(d.data, parts[2]);
                        changed = true;
                    }
                }
                break;
            }
            case "/C003":
            case "/C004": {
                parts = rest.split("-", 3);
                if (parts.length < 3) {
                    return null;
                }
                String value = timeField(parts[2]);
                boolean on = code.equals("/C003");
                if (parts[1].equals("0")) {
                    Scene scene = getScene(parts[0]);
                    if (scene == null) {
                        return null;
                    }
                    if (on) {
                        scene.open = value.substring(0, 4);
                        scene.week = value.substring(6, 8) + scene.week.substring(2, 4);
                    } else {
                        scene.close = value.substring(0, 4);
                        scene.week = scene.week.substring(0, 2) + value.substring(6, 8);
                    }
                    changed = true;
                } else {
                    for (Device d : targets(parts[0])) {
                        String week = d.week != null ? d.week : "0000";
                        if (on) {
                            d.timeOn = value.substring(0, 4);
                            d.week = value.substring(6, 8) + week.substring(2, 4);
                        } else {
                            d.timeOff = value.substring(0, 4);
                            d.week = week.substring(0, 2) + value.substring(6, 8);
                        }
                        changed = true;
                    }
                }
                break;
            }
            case "/C005": {
                parts = rest.split("-", 3);
                if (parts.length < 3) {
                    return null;
                }
                if (parts[0].equals("0") && parts[1].equals("0")) {
                    title = parts[2];
                    touch();
                    return "/C005/0-0-" + title + "-" + id;
                } else if (parts[1].equals("0")) {
                    Scene scene = getScene(parts[0]);
                    if (scene == null) {
                        return null;
                    }
                    scene.name = parts[2];
                    changed = true;
                } else {
                    for (Device d : targets(parts[0])) {
                        d.name = parts[2];
                        changed = true;
                    }
                }
                break;
            }
            case "/C006": {
                parts = rest.split("-", 3);
                if (parts.length < 2) {
                    return null;
                }
                if (parts[1].equals("0")) {
                    changed = scenes.remove(getScene(parts[0]));
                } else {
                    changed = devices.removeAll(targets(parts[0]));
                }
                break;
            }
            case "/C007":
                // 0-0-1 starts looking for new devices to pair, 0-0-0 stops.
                pairing = rest.endsWith("1");
                changed = true;
                break;
            case "/C008":
            case "/C009": {
                parts = rest.split("-", 5);
                if (parts.length < 3 || (code.equals("/C009") && parts.length < 5)) {
                    return null;
                }
                Scene scene = getScene(parts[0]);
                if (scene == null) {
                    scene = new Scene(parts[0].toUpperCase(), "", parts[2]);
                    scenes.add(scene);
                }
                scene.lamps = parts[1].replace(",", "").toUpperCase();
                scene.name = parts[2];
                if (code.equals("/C009")) {
                    String open = timeField(parts[3]);
                    String close = timeField(parts[4]);
                    scene.open = open.substring(0, 4);
                    scene.close = close.substring(0, 4);
                    scene.week = open.substring(6, 8) + close.substring(6, 8);
                }
                changed = true;
                break;
            }
            default:
                return null;
        }
        if (!changed) {
            return null;
        }
        touch();
        return text;
    }

    // ------------------------------------------------------------------ setup and pairing

    /** The gateway's setup mode (Wi-Fi provisioning). */
    public GatewayProvisioning getProvisioning() {
        return provisioning;
    }

    /** What a gateway sends when it has joined the network: its discovery answer, unasked. */
    void announceTo(InetAddress phone) {
        sendUdp(discoveryReply(), phone, APP_UDP_PORT);
    }

    /**
     * The user powers on a new device, or presses a new passive switch, while the gateway is
     * pairing (/C007/0-0-1). A device joins at once under the next free sn and is reported with
     * /C150/2. A passive switch (type C1) is reported unregistered with /C103 under sn "FE" and
     * waits: /C005 for "FE" names it, /C002 for "FE" stores its bindings and makes it join under
     * the next free sn at 0x80 and above. False (nothing happens) when the gateway isn't pairing.
     */
    public boolean pressNewDevice(Device device) {
        if (!pairing) {
            return false;
        }
        if (device.type.equals("C1")) {
            device.sn = "FE";
            waitingSwitch = device;
            pushToAll("/C103/1," + device.entry());
        } else {
            join(device, 0x01);
        }
        return true;
    }

    private synchronized void join(Device device, int from) {
        int sn = from;
        while (getDevice(String.format("%02X", sn)) != null) {
            sn++;
        }
        device.sn = String.format("%02X", sn);
        devices.add(device);
        touch();
        pushToAll("/C150/2," + device.entry());
    }

    private boolean toWaitingSwitch(String text) {
        Device device = waitingSwitch;
        if (device == null || !text.matches("/C00[25]/FE-C1-.*")) {
            return false;
        }
        String value = text.substring(12);
        if (text.startsWith("/C005")) {
            device.name = value;
        } else {
            waitingSwitch = null;
            device.data = merge(device.data, value);
            join(device, 0x80);
        }
        return true;
    }

    // ------------------------------------------------------------------ firmware upload

    private synchronized void startUpgrade() {
        firmwareChunks.clear();
    }

    /**
     * Takes one /C200/ chunk (sequence 2 LE, 1024 data, sum16 2 LE) at {@code at} and gives the
     * answer: header + "/C200/" + sequence + status (0 = taken, 1 = checksum wrong).
     */
    private synchronized byte[] takeChunk(byte[] packet, int at) {
        int base = at + 6;
        int seq = (packet[base] & 0xFF) | (packet[base + 1] & 0xFF) << 8;
        byte status = 1;
        if (packet.length >= base + 2 + 1024 + 2) {
            byte[] data = Arrays.copyOfRange(packet, base + 2, base + 2 + 1024);
            short sum = 0;
            for (byte b : data) {
                sum = (short) (sum + (b & 0xFF));
            }
            int sent = (packet[base + 1026] & 0xFF) | (packet[base + 1027] & 0xFF) << 8;
            if ((sum & 0xFFFF) == sent) {
                firmwareChunks.put(seq, data);
                status = 0;
            }
        }
        byte[] reply = new byte[25];
        System.arraycopy(header(1), 0, reply, 0, 16);
        System.arraycopy("/C200/".getBytes(StandardCharsets.US_ASCII), 0, reply, 16, 6);
        reply[22] = (byte) seq;
        reply[23] = (byte) (seq >> 8);
        reply[24] = status;
        return reply;
    }

    private synchronized void finishUpgrade() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : firmwareChunks.values()) {
            out.write(chunk, 0, chunk.length);
        }
        firmware = out.toByteArray();
        upgrades++;
        touch();
    }
}
