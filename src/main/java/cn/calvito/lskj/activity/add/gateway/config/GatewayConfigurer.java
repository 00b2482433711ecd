package cn.calvito.lskj.activity.add.gateway.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart-config provisioning (ESP-Touch encoding): the SSID, password, BSSID and the phone's IP
 * are carried in the lengths of UDP packets sent to ServerConfig.broadcastAddress:7001, which a
 * gateway in setup mode can read from the air without being on the network. Each 6 s round sends
 * the guide lengths 515..512 for 2 s, then the data lengths for 4 s. A gateway that has joined
 * answers the phone on UDP 18266 with 11 bytes: (SSID length + password length + 9), its MAC (6)
 * and its IP (4). Sending stops after 45 s; the answer is awaited 15 s longer.
 */
public class GatewayConfigurer implements ConfigController {
    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    private static final int INTERVAL_MS = 8;
    private static final long GUIDE_TIMEOUT_MS = 2000;
    private static final long ROUND_TIMEOUT_MS = 6000;
    private static final long SEND_TIMEOUT_MS = 45000;
    private static final long RECEIVE_TIMEOUT_MS = 15000;
    private static final int REPLY_LEN = 11;
    private static final int DATA_HEAD_LEN = 5;
    private static final int DATA_EXTRA_LEN = 40;

    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;
    private final boolean hidden;
    private final Context context;

    private volatile boolean interrupted = false;
    private volatile boolean success = false;
    private volatile InetAddress gatewayAddress;
    private DatagramSocket sendSocket;
    private DatagramSocket listenSocket;

    public GatewayConfigurer(String ssid, String bssid, String pwd, boolean hidden, Context context) {
        Charset utf8 = Charset.forName("UTF-8");
        this.ssid = ssid.getBytes(utf8);
        this.bssid = parseBssid(bssid);
        this.password = pwd.getBytes(utf8);
        this.hidden = hidden;
        this.context = context;
    }

    @Override
    public ConfigResult execute() {
        try {
            synchronized (this) {
                if (interrupted) {
                    return new ConfigResult(false, true, null);
                }
                listenSocket = new DatagramSocket(LISTEN_PORT);
                sendSocket = new DatagramSocket();
                sendSocket.setBroadcast(true);
            }
            Thread listener = new Thread(new Runnable() {
                @Override
                public void run() {
                    listen();
                }
            });
            listener.start();
            send();
            if (!success && !interrupted) {
                listener.join(RECEIVE_TIMEOUT_MS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSockets();
        }
        return new ConfigResult(success, interrupted && !success, gatewayAddress);
    }

    @Override
    public void interrupt() {
        interrupted = true;
        closeSockets();
    }

    private synchronized void closeSockets() {
        if (sendSocket != null) {
            sendSocket.close();
        }
        if (listenSocket != null) {
            listenSocket.close();
        }
    }

    private void listen() {
        byte expectedFirst = (byte) (ssid.length + password.length + 9);
        byte[] buffer = new byte[64];
        long end = System.currentTimeMillis() + SEND_TIMEOUT_MS + RECEIVE_TIMEOUT_MS;
        try {
            while (!interrupted && !success && System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                listenSocket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                listenSocket.receive(packet);
                if (packet.getLength() == REPLY_LEN && buffer[0] == expectedFirst) {
                    byte[] ip = new byte[4];
                    System.arraycopy(buffer, 1 + 6, ip, 0, 4);
                    gatewayAddress = InetAddress.getByAddress(ip);
                    success = true;
                }
            }
        } catch (Exception e) {
            // Timed out, or the socket was closed by interrupt().
        }
    }

    private void send() throws Exception {
        int[] guide = {515, 514, 513, 512};
        int[] data = encodeData();
        InetAddress target = InetAddress.getByName(ServerConfig.broadcastAddress);
        byte[] buffer = new byte[1600];
        long start = System.currentTimeMillis();
        long roundStart = start - ROUND_TIMEOUT_MS;
        int index = 0;
        while (!interrupted && !success) {
            long now = System.currentTimeMillis();
            if (now - roundStart >= ROUND_TIMEOUT_MS) {
                while (!interrupted && !success
                        && System.currentTimeMillis() - now < GUIDE_TIMEOUT_MS) {
                    sendLengths(guide, 0, guide.length, buffer, target);
                    if (System.currentTimeMillis() - start > SEND_TIMEOUT_MS) {
                        break;
                    }
                }
                roundStart = now;
            } else {
                // Three lengths make one data code.
                sendLengths(data, index, 3, buffer, target);
                index = (index + 3) % data.length;
            }
            if (System.currentTimeMillis() - start > SEND_TIMEOUT_MS) {
                break;
            }
        }
    }

    private void sendLengths(int[] lengths, int offset, int count, byte[] buffer, InetAddress target)
            throws Exception {
        for (int i = offset; i < offset + count && !interrupted; i++) {
            sendSocket.send(new DatagramPacket(buffer, lengths[i], target, TARGET_PORT));
            Thread.sleep(INTERVAL_MS);
        }
    }

    /**
     * Data codes: total length, password length, SSID crc, BSSID crc, xor of all, then the
     * phone's IP, the password and (for a hidden network) the SSID; the BSSID bytes are slotted in
     * at every fourth position. Each code (value, index) becomes three lengths.
     */
    private int[] encodeData() {
        byte[] ip = localAddress();
        int totalLen = DATA_HEAD_LEN + ip.length + password.length + ssid.length;
        int sentLen = hidden ? totalLen : DATA_HEAD_LEN + ip.length + password.length;
        int ssidCrc = crc8(ssid, -1);
        int bssidCrc = crc8(bssid, -1);
        List<int[]> codes = new ArrayList<>();
        int xor = 0;
        int[] head = {totalLen & 0xff, password.length, ssidCrc, bssidCrc};
        for (int i = 0; i < head.length; i++) {
            codes.add(new int[]{head[i], i});
            xor ^= head[i];
        }
        int index = DATA_HEAD_LEN;
        for (byte b : ip) {
            codes.add(new int[]{b & 0xff, index++});
            xor ^= b & 0xff;
        }
        for (byte b : password) {
            codes.add(new int[]{b & 0xff, index++});
            xor ^= b & 0xff;
        }
        for (byte b : ssid) {
            xor ^= b & 0xff;
            if (hidden) {
                codes.add(new int[]{b & 0xff, index++});
            }
        }
        codes.add(4, new int[]{xor, 4});
        int insertAt = DATA_HEAD_LEN;
        for (int i = 0; i < bssid.length; i++) {
            int[] code = {bssid[i] & 0xff, sentLen + i};
            if (insertAt >= codes.size()) {
                codes.add(code);
            } else {
                codes.add(insertAt, code);
            }
            insertAt += 4;
        }
        int[] lengths = new int[codes.size() * 3];
        for (int i = 0; i < codes.size(); i++) {
            int value = codes.get(i)[0];
            int seq = codes.get(i)[1] & 0x7f;
            int crc = crc8(new byte[]{(byte) value}, seq);
            lengths[i * 3] = ((crc & 0xf0) | (value >> 4)) + DATA_EXTRA_LEN;
            lengths[i * 3 + 1] = (0x100 | seq) + DATA_EXTRA_LEN;
            lengths[i * 3 + 2] = (((crc & 0x0f) << 4) | (value & 0x0f)) + DATA_EXTRA_LEN;
        }
        return lengths;
    }

    /**
     * CRC-8 (polynomial 0x31 reflected, initial 0) of the bytes, followed by one more byte when
     * extra is not negative.
     */
    private static int crc8(byte[] bytes, int extra) {
        int crc = 0;
        int count = extra < 0 ? bytes.length : bytes.length + 1;
        for (int i = 0; i < count; i++) {
            int b = (i < bytes.length ? bytes[i] : extra) & 0xff;
            crc ^= b;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x01) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
            }
        }
        return crc & 0xff;
    }

    /**
     * "aa:bb:cc:dd:ee:ff" as 6 bytes; no BSSID (Wi-Fi not connected) gives none.
     */
    private static byte[] parseBssid(String bssid) {
        if (bssid == null) {
            return new byte[0];
        }
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * The phone's Wi-Fi address, where the gateway sends its answer.
     */
    private byte[] localAddress() {
        Context app = context != null ? context.getApplicationContext() : SdkApplication.getInstance();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        int ip = info != null ? info.getIpAddress() : 0;
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }
}
