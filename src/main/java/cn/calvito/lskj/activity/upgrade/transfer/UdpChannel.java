/*
 * Sends UDP datagrams to one host on remote port 4002 and blocks for replies on local port 4006,
 * tracking the reply's sequence and status. A send() call waits in awaitReply. Until some reply
 * from the host contains "C104", awaitReply keeps receiving and resends the last packet after each
 * 3-second timeout. Afterwards, each call reads a single reply and parses fixed offsets. Errors go
 * to RawFirmwareUpdater's static errorCode and progress fields.
 */
package cn.calvito.lskj.activity.upgrade.transfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpChannel {
    private DatagramSocket sendSocket = null;
    private DatagramSocket recvSocket = null;
    public byte status;
    public String lastResponse;
    public int sequence;
    private String remoteHost;
    private boolean running = true;
    private DatagramPacket lastPacket;

    public UdpChannel(String host) {
        this.remoteHost = host;

        try {
            this.sendSocket = new DatagramSocket(null);
            // Fails when local port 4006 is already bound, which leaves recvSocket null and
            // errorCode 15.
            this.recvSocket = new DatagramSocket(4006);
        } catch (SocketException e) {
            RawFirmwareUpdater.errorCode = 15;
        }

    }

    /**
     * Clearing running stops the handshake loop, and closing recvSocket aborts any blocked
     * receive.
     */
    public void close() {
        this.running = false;
        if (this.recvSocket != null) {
            this.recvSocket.close();
            this.recvSocket = null;
        }

        if (this.sendSocket != null) {
            this.sendSocket.close();
            this.sendSocket = null;
        }

    }

    /**
     * running starts true and only the "C104" match or close() clears it. After the match, calls
     * skip the loop and perform one read.
     */
    void awaitReply(short seq) {
        long ret = System.currentTimeMillis();
        while (this.running) {

            // Sets errorCode 15 on each pass once 15 seconds have passed since the call.
            if (System.currentTimeMillis() - ret >= 15000L) {
                RawFirmwareUpdater.errorCode = 15;
            }

            byte[] reply1 = new byte[150];
            DatagramPacket receivedPacket = new DatagramPacket(reply1, 0, reply1.length);

            try {
                this.recvSocket.setSoTimeout(3000);
                this.recvSocket.receive(receivedPacket);
            } catch (IOException e) {
                e.printStackTrace();

                try {
                    // A receive timeout triggers a resend of lastPacket before the next wait.
                    this.sendSocket.send(this.lastPacket);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                continue;
            }

            // The first 6 bytes of the reply, trimmed, become the text that is checked.
            this.lastResponse = (new String(receivedPacket.getData(), 0, 6)).trim();

            if (receivedPacket.getSocketAddress().toString().contains(this.remoteHost) && this.lastResponse.contains("C104")) {
                this.running = false;
                return;
            }
        }

        boolean fromHost = true;

        try {
            byte[] buffer = new byte[150];
            DatagramPacket packet = new DatagramPacket(buffer, 0, buffer.length);
            // Uses the last timeout set: 3000 ms right after the handshake, and 300 ms after a
            // successful read here.
            this.recvSocket.receive(packet);
            this.lastResponse = (new String(packet.getData(), 0, 6)).trim();
            // A sender other than the host is ignored, and status 5 with the expected seq stands
            // in its reply's place.
            if (!packet.getSocketAddress().toString().contains(this.remoteHost)) {
                packet = null;
                fromHost = false;
                this.sequence = seq;
                this.status = 5;
            }

            this.recvSocket.setSoTimeout(300);
            if (fromHost) {
                // Status is byte 8, and the sequence is bytes 6 and 7 little-endian, cast to
                // short. Example: 0x01, 0x01 gives 257.
                this.status = packet.getData()[8];
                int low = packet.getData()[6] & 255;
                this.sequence = (short) ((packet.getData()[7] << 8 | low) & '\uffff');
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Tracks failed reads in a row for one seq: a changed seq resets errorCode to 0 and is
            // stored in progress, and a repeat increments it. Status 5 then marks the chunk
            // unconfirmed.
            if (RawFirmwareUpdater.progress != seq) {
                RawFirmwareUpdater.progress = seq;
                RawFirmwareUpdater.errorCode = 0;
            } else {
                ++RawFirmwareUpdater.errorCode;
            }

            this.sequence = seq;
            this.status = 5;
        }

    }

    public void send(byte[] data, short seq) {
        this.sendPacket(data, true, seq);
    }

    /**
     * lastPacket is kept for resends, and status 4 means sent and awaiting a reply. With retry
     * false no reply is read. A lookup or send failure sets errorCode 15.
     */
    public void sendPacket(byte[] data, boolean retry, short seq) {
        InetAddress addr = null;
        if (this.sendSocket != null) {
            try {
                addr = InetAddress.getByName(this.remoteHost);
            } catch (UnknownHostException e) {
                RawFirmwareUpdater.errorCode = 15;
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
                e.printStackTrace();
                RawFirmwareUpdater.errorCode = 15;
                this.sendSocket.close();
            }

        }
    }
}
