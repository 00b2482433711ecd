package com.lorreno.demo.business.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where snapshots and recordings of the live view are written.
 */
public class MediaPlayHelper {

    public enum DHFilesType {
        DHImage,
        DHVideo
    }

    /**
     * A new file path under the shared pictures or movies folder: name plus a time stamp.
     */
    public static String getCaptureAndVideoPath(DHFilesType type, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(
                type == DHFilesType.DHImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new File(dir, name + "_" + time + (type == DHFilesType.DHImage ? ".jpg" : ".mp4")).getPath();
    }
}
