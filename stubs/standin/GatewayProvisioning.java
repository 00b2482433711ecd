// Part of the stand-in for the LAN lighting gateway (a device that can't be had here): its setup
// mode. A gateway waiting to join a Wi-Fi network reads the app's provisioning run
// (GatewayConfigurer): the network's password and the phone's address carried in the lengths of
// UDP packets to port 7001. Each data code is three lengths: (crc high nibble | value high
// nibble) + 40, (0x100 | index) + 40, (crc low nibble | value low nibble) + 40; index 0 is the total
// length, 1 the password length, 5-8 the phone's IP, 9 on the password. Once it has them it joins,
// answers the sender on UDP 18266 with 11 bytes (total length, its MAC, its IP) and announces
// itself to the phone as it does on the LAN (/C101 to port 4003). Listens on the gateway
// stand-in's address (127.0.0.1); the gateway stand-in starts and stops it.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class GatewayProvisioning {
    public static final int PORT = 7001;
    public static final int APP_PORT = 18266;
    private static final int EXTRA = 40;

    private final GatewayStandIn gateway;
    private final int[] codes = new int[128];
    private final int[] window = new int[3];
    private DatagramSocket socket;
    private volatile boolean running;
    private volatile String password;
    private volatile int joins;

    GatewayProvisioning(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    /** The password of the last network the gateway joined, or null. */
    public String getPassword() {
        return password;
    }

    /** How many provisioning runs the gateway answered. */
    public int getJoins() {
        return joins;
    }

    synchronized void start(String address) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, PORT));
        running = true;
        Thread thread = new Thread(this::loop, "gateway-standin-setup");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void stop() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }

    private void loop() {
        reset();
        byte[] buf = new byte[1600];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (take(packet.getLength())) {
                join(packet.getAddress());
                reset();
            }
        }
    }

    private void reset() {
        Arrays.fill(codes, -1);
        Arrays.fill(window, 0);
    }

    /** Takes one packet length; true when the total length and the whole password are known. */
    private boolean take(int length) {
        window[0] = window[1];
        window[1] = window[2];
        window[2] = length - EXTRA;
        int high = window[0], seq = window[1], low = window[2];
        if (seq < 0x100 || seq > 0x17F || high < 0 || high > 0xFF || low < 0 || low > 0xFF) {
            return false;
        }
        seq &= 0x7F;
        int value = (high & 0x0F) << 4 | (low & 0x0F);
        if (crc8(value, seq) != ((high & 0xF0) | (low >> 4))) {
            return false;
        }
        codes[seq] = value;
        if (codes[0] < 0 || codes[1] < 0) {
            return false;
        }
        for (int i = 0; i < codes[1]; i++) {
            if (codes[9 + i] < 0) {
                return false;
            }
        }
        return true;
    }

    private void join(InetAddress phone) {
        byte[] pwd = new byte[codes[1]];
        for (int i = 0; i < pwd.length; i++) {
            pwd[i] = (byte) codes[9 + i];
        }
        password = new String(pwd, StandardCharsets.UTF_8);
        byte[] reply = new byte[11];
        reply[0] = (byte) codes[0];
        System.arraycopy(hexTail(gateway.getId()), 0, reply, 1, 6);
        try {
            System.arraycopy(InetAddress.getByName(gateway.getIp()).getAddress(), 0, reply, 7, 4);
            socket.send(new DatagramPacket(reply, reply.length, phone, APP_PORT));
        } catch (IOException e) {
            return;
        }
        joins++;
        gateway.announceTo(phone);
    }

    /** The last 6 bytes of the gateway's id, as its MAC. */
    private static byte[] hexTail(String id) {
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(id.substring(4 + i * 2, 6 + i * 2), 16);
        }
        return mac;
    }

    /** CRC-8 (polynomial 0x31 reflected, initial 0) of the value followed by its index. */
    private static int crc8(int value, int seq) {
        int crc = 0;
        for (int b : new int[]{value, seq}) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x01) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc & 0xFF;
    }
}
