/*
 * Blocking UDP channel to a gateway whose replies carry a 16-byte header and a payload that may be
 * encrypted. send() transmits to remote port 4002 and then waits for replies on local port 4006.
 * The first phase repeats until a reply from the host decodes to text containing "C104", resending
 * the last packet after each 3-second timeout. After that, running stays false, and each later
 * call reads one raw reply and takes its sequence and status from fixed offsets. Errors are
 * counted in GatewayFirmwareUpdater's static errorCode and progress fields.
 */
package cn.calvito.lskj.activity.upgrade.transfer;

import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HexUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SecureUdpChannel {
    private DatagramSocket sendSocket = null;
    private DatagramSocket recvSocket = null;
    public byte status;
    public String lastResponse;
    public int sequence;
    private String remoteHost;
    private boolean running = true;
    private DatagramPacket lastPacket;
    private GatewayInfo gateway;

    public SecureUdpChannel(GatewayInfo gateway, String host) {
        this.gateway = gateway;
        this.remoteHost = host;

        try {
            this.sendSocket = new DatagramSocket(null);
            // Binding local port 4006 fails while another socket holds it, which leaves recvSocket
            // null and errorCode 15.
            this.recvSocket = new DatagramSocket(4006);
        } catch (SocketException e) {
            GatewayFirmwareUpdater.errorCode = 15;
        }

    }

    /**
     * Closing recvSocket also aborts a receive that awaitReply has blocked on.
     */
    public void close() {
        if (this.sendSocket != null) {
            this.running = false;
            this.sendSocket.close();
            this.sendSocket = null;
        }

        if (this.recvSocket != null) {
            this.recvSocket.close();
            this.recvSocket = null;
        }

    }

    /**
     * Seeing "C104" clears running, so only the first call runs this loop. Later calls go straight
     * to the single raw read below.
     */
    void awaitReply(short seq) {
        long ret = System.currentTimeMillis();

        while (this.running) {
            // After 15 seconds from the call, each pass sets errorCode to 15.
            if (System.currentTimeMillis() - ret >= 15000L) {
                GatewayFirmwareUpdater.errorCode = 15;
            }

            byte[] reply1 = new byte[150];
            DatagramPacket packet = new DatagramPacket(reply1, 0, reply1.length);

            try {
                this.recvSocket.setSoTimeout(3000);
                this.recvSocket.receive(packet);
            } catch (IOException e) {
                e.printStackTrace();

                try {
                    // After a 3-second timeout, the last sent packet is resent before waiting
                    // again.
                    this.sendSocket.send(this.lastPacket);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                continue;
            }

            // Datagrams shorter than the 16-byte header are skipped without a resend.
            if (packet.getLength() < 16) {
                continue;
            }

            if (packet.getSocketAddress().toString().contains(this.remoteHost)) {
                // 16-byte header followed by the encrypted payload
                byte[] real = new byte[packet.getLength() - 16];
                System.arraycopy(packet.getData(), 16, real, 0, packet.getLength() - 16);
                byte[] header = new byte[16];
                System.arraycopy(packet.getData(), 0, header, 0, 16);
                // The hex text of the header is the default, kept when header[3] is neither 2 nor
                // 3.
                this.lastResponse = HexUtil.bytesToHex(header);
                // header[3] selects how the payload is read: 2 uses AesPacketHelper.decryptPacket
                // with the gateway, and 3 uses decryptWithKey with gateway.newKey and
                // gateway.newIv.
                switch (header[3]) {
                    case 0:
                    case 1:
                    default:
                        break;
                    case 2:
                        this.lastResponse = AesPacketHelper.decryptPacket(real, this.gateway);
                        break;
                    case 3:
                        this.lastResponse = AesPacketHelper.decryptWithKey(real, this.gateway.newKey, this.gateway.newIv);
                }

                if (this.lastResponse.contains("C104")) {
                    this.running = false;
                    return;
                }
            }
        }

        boolean fromHost = true;

        try {
            byte[] buffer = new byte[150];
            DatagramPacket received = new DatagramPacket(buffer, 0, buffer.length);
            // This read uses the last timeout set: 3000 ms right after the handshake, and 300 ms
            // after a successful read. Replies here are never decrypted.
            this.recvSocket.receive(received);
            // A reply from another address is discarded, and status 5 with the expected seq is
            // reported instead.
            if (!received.getSocketAddress().toString().contains(this.remoteHost)) {
                received = null;
                fromHost = false;
                this.sequence = seq;
                this.status = 5;
            }

            this.recvSocket.setSoTimeout(300);
            if (fromHost) {
                // Bytes 22 and 23 form a little-endian sequence cast to short, and byte 24 is the
                // status. Example: 0x03, 0x00 gives 3.
                this.status = received.getData()[24];
                int low = received.getData()[22] & 255;
                this.sequence = (short) ((received.getData()[23] << 8 | low) & '\uffff');
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Counts failed reads in a row for one seq. A new seq resets the count to 0 and is
            // stored in progress, while each repeat adds 1. The sentinel therefore appears on the
            // 16th straight failure for the same seq.
            if (GatewayFirmwareUpdater.progress != seq) {
                GatewayFirmwareUpdater.progress = seq;
                GatewayFirmwareUpdater.errorCode = 0;
            } else {
                ++GatewayFirmwareUpdater.errorCode;
            }

            this.sequence = seq;
            this.status = 5;
            // an out-of-range sequence makes the caller give up
            if (GatewayFirmwareUpdater.errorCode >= 15) {
                this.sequence = 2000000000;
            }
        }

    }

    public void send(byte[] data, short seq) {
        this.sendPacket(data, true, seq);
    }

    /**
     * The packet is kept in lastPacket for resends, and status 4 marks it sent but unanswered.
     * retry false skips the reply entirely, and a failed lookup or send sets errorCode 15.
     */
    public void sendPacket(byte[] data, boolean retry, short seq) {
        InetAddress addr = null;
        if (this.sendSocket != null) {
            try {
                addr = InetAddress.getByName(this.remoteHost);
            } catch (UnknownHostException e) {
                GatewayFirmwareUpdater.errorCode = 15;
            }

            this.lastPacket = new DatagramPacket(data, data.length, addr, 4002);

            try {
                this.sendSocket.send(this.lastPacket);
                this.lastResponse = null;
                this.status = 4;
                if (retry) {
                    this.awaitReply(seq);
                }
            } catch (IOException e) {
                GatewayFirmwareUpdater.errorCode = 15;
                this.sendSocket.close();
            }

        }
    }
}
