/*
 * Converts numbers and colour temperatures into hex strings for device commands.
 */
package cn.calvito.le_android_sdk.command;

/**
 * 色温编码
 * 负责色温值与16进制的转换
 */
public class ColorTempCodec {
    /** 将数字转十六进制（4位） */
    public static String toHex16(int value) {
        String r = Integer.toHexString(value);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 4 - r.length(); i++) {
            sb.append("0");
        }
        return sb.append(r).toString();
    }

    /** 色温转十六进制 */
    public static String colorTempToHex(int ct) {
        int WW = 3000;
        int CW = 6400;
        float w1 = 0;
        float w2 = 0;
        // Below 4700 the first byte rises from 0 at 3000 and the second stays 128; from 4700 up
        // the roles swap and the second falls toward 6400. E.g. 4000 gives round(75.3)=75 and 128,
        // so "4b80".
        if (ct < 4700) {
            w1 = 128.0f * (ct - WW) / (4700.0f - WW);
            w2 = 128;
        } else {
            w1 = 128;
            w2 = 128.0f * (CW - ct) / (CW - 4700.0f);
        }
        return DeviceUtils.toHexByte(Math.round(w1)) + DeviceUtils.toHexByte(Math.round(w2));
    }
}
