package cn.calvito.lskj.activity.add.gateway;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * AirKiss encoding of the SSID and password into packet lengths for the broadcast search: five
 * times a leading part (1..4 repeated), the magic code (total length and SSID crc), then fifteen
 * times the prefix code (password length and its crc) and the data in sequences of four bytes
 * (password, marker, SSID). A gateway that has joined answers on UDP 10000 with the marker byte
 * repeated.
 */
public class ScanTargets {
    private final List<Integer> lengths = new ArrayList<>();
    private final char marker;

    public ScanTargets(String ssid, String pwd) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] ssidBytes = ssid.getBytes(utf8);
        byte[] pwdBytes = pwd.getBytes(utf8);
        // 1..127: a zero marker would also match the zero-filled packets the search sends itself.
        marker = (char) (new Random().nextInt(0x7F) + 1);
        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = (byte) marker;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);
        for (int times = 0; times < 5; times++) {
            leadingPart();
            magicCode(data.length, crc8(ssidBytes));
            for (int i = 0; i < 15; i++) {
                prefixCode(pwdBytes.length);
                for (int index = 0; index * 4 < data.length; index++) {
                    int count = Math.min(4, data.length - index * 4);
                    byte[] part = new byte[count];
                    System.arraycopy(data, index * 4, part, 0, count);
                    sequence(index, part);
                }
            }
        }
    }

    /**
     * The byte the gateway repeats in its answer.
     */
    public char getMarker() {
        return marker;
    }

    /**
     * The lengths of the packets to send, in order.
     */
    public int[] getPacketLengths() {
        int[] result = new int[lengths.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = lengths.get(i);
        }
        return result;
    }

    private void leadingPart() {
        for (int i = 0; i < 50; i++) {
            for (int j = 1; j <= 4; j++) {
                lengths.add(j);
            }
        }
    }

    private void magicCode(int length, int ssidCrc) {
        int first = (length >>> 4) & 0xF;
        int[] code = {first == 0 ? 0x08 : first, 0x10 | (length & 0xF),
                0x20 | ((ssidCrc >>> 4) & 0xF), 0x30 | (ssidCrc & 0xF)};
        for (int i = 0; i < 20; i++) {
            for (int c : code) {
                lengths.add(c);
            }
        }
    }

    private void prefixCode(int pwdLength) {
        int crc = crc8(new byte[]{(byte) pwdLength});
        lengths.add(0x40 | ((pwdLength >>> 4) & 0xF));
        lengths.add(0x50 | (pwdLength & 0xF));
        lengths.add(0x60 | ((crc >>> 4) & 0xF));
        lengths.add(0x70 | (crc & 0xF));
    }

    private void sequence(int index, byte[] part) {
        byte[] content = new byte[part.length + 1];
        content[0] = (byte) (index & 0x7F);
        System.arraycopy(part, 0, content, 1, part.length);
        lengths.add(0x80 | crc8(content));
        lengths.add(0x80 | (index & 0x7F));
        for (byte b : part) {
            lengths.add(0x100 | (b & 0xFF));
        }
    }

    /**
     * CRC-8 (polynomial 0x31 reflected, initial 0).
     */
    private static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x01) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }
}
