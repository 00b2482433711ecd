package cn.calvito.ttlock.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local-time text for the validity dates of keys and passcodes (epoch milliseconds).
 */
public class DateFormatter {

    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
