/*
 * Handles firmware files for the M20, M21 and M30 models. It clears each model's private directory
 * and resets its "<model>bin" preference flag, reads a file fully into memory, and maps a model
 * name to the type code sent by UpgradeClient.
 */
package cn.calvito.le_android_sdk.command;

import android.content.Context;

import cn.calvito.le_android_sdk.common.SdkApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 固件缓存管理
 * 负责文件读取、缓存清理等
 */
public class FirmwareCache {

    /** 清理所有型号的固件bin缓存 */
    public static void clearAllCaches() {
        clearModelCache("M20");
        clearModelCache("M21");
        clearModelCache("M30");
    }

    /** 读取文件字节 */
    public static byte[] readFileBytes(String path) throws IOException {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // Reads in 1 KB chunks until read returns -1, so the whole file is gathered whatever its
        // size.
        while ((len = fis.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        fis.close();
        bos.close();
        return bos.toByteArray();
    }

    /** 型号转服务端类型码 */
    public static String modelToCode(String upgradeType) {
        switch (upgradeType) {
            case "M20": return "0";
            case "M21": return "1";
            case "M30": return "2";
            // Any other model name, including a lowercase one, maps to "3".
            default: return "3";
        }
    }

    private static void clearModelCache(String model) {
        File dir = SdkApplication.instance.getDir(model, Context.MODE_PRIVATE);
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            // The flag is reset only when the directory exists, and only after its files are
            // deleted.
            SdkApplication.instance.sharedPreferences.edit().putBoolean(model + "bin", false).commit();
        }
    }
}
