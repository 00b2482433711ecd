/*
 * Hashes text or bytes with MD5 and renders the 16-byte digest as a 32-character lowercase hex
 * string.
 */
package com.quanofen.net;

import java.security.MessageDigest;

/**
 * Md5 算法工具类
 */
public class Md5Util {
    /**
     * 生成MD5
     */
    public static String md5(String data) {
        // The string is encoded with the platform default charset, so the same text can hash
        // differently on devices where that default differs.
        return md5(data.getBytes());
    }

    /**
     * 生成MD5
     *
     * @param data 待处理数据
     * @return MD5结果
     */
    public static String md5(byte[] data) {
        // Stays null if any step of the digest throws, because the catch below leaves it
        // untouched.
        String ret = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] msgMd5 = messageDigest.digest();
            char str[] = new char[16 * 2];
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = msgMd5[i];
                // The byte is sign-extended to int, so the mask is needed after the shift: 0xA3
                // becomes 0xFFFFFFA3, >>> 4 & 0xf gives 0xa, then & 0xf gives 0x3, producing "a3".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            ret = new String(str);
        } catch (Exception e) {
        }
        return ret;
    }
}
