/*
 * Computes the MD5 digest of a byte array and renders it as 32 uppercase hex characters, two per
 * byte, through HEX_CHARS.
 */
package cn.calvito.le_android_sdk.command;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具方法
 */
public class Md5Util {
    private static final String[] HEX_CHARS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

    private static String byteToHex(byte b) {
        int n = b;
        // Java bytes are signed, so adding 256 maps -1 to 255, giving "FF"; 0x0A splits into 0 and
        // 10, giving "0A".
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_CHARS[d1] + HEX_CHARS[d2];
    }

    public static String md5Hex(byte[] data) {
        String result = null;
        try {
            result = new String(data);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bs = md.digest(data);
            result = toHexString(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String toHexString(byte[] bs) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bs.length; i++) {
            sb.append(byteToHex(bs[i]));
        }
        return sb.toString();
    }
}
