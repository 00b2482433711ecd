/*
 * Builds the time-sync command /C100/ followed by the current local time and date. It returns the
 * command as plain bytes or as one of two packet formats wrapped by AesPacketHelper.
 */
package cn.calvito.le_android_sdk.gateway;

import cn.calvito.sdk.MyAES.AesPacketHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// Handles generating command strings and packets for gateway communication
public class CommandBuilder {
    public static byte[] build(int flag) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        final String formattedDate = dateFormat.format(Calendar.getInstance().getTime());

        final String dayOfWeek = String.format("%01d", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        final String[] dateParts = formattedDate.split("-");

        // Building command string in format:
        // /C100/HourMinSecWeekDayYearMonthDay
        String cmd = "/C100/";
        // At 14:05:09 on a Friday, DAY_OF_WEEK is 6, which becomes 5, so the text starts
        // /C100/1405095 and is followed by the four-digit year, the month and the day. The two
        // year substrings rejoin the year unchanged.
        cmd += dateParts[3] + dateParts[4] + dateParts[5] +
                (Integer.valueOf(dayOfWeek) - 1) +
                dateParts[0].substring(0, 2) + dateParts[0].substring(2) +
                dateParts[1] + dateParts[2];

        if (flag == 0) { // RAW
            return cmd.getBytes();
        } else if (flag == 1) { // DEFAULT PACKET
            return AesPacketHelper.buildDefaultPacket(cmd);
        } else { // OTHER FLAGS: V2 PACKET
            return AesPacketHelper.buildV2Packet(cmd);
        }
    }
}
