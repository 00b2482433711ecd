/*
 * Reads one whole file into a byte array and returns it, or returns null if opening or reading
 * throws an IOException. Only firmware type 5 is mapped to a location: a folder under external
 * storage built from two string resources.
 */
package cn.calvito.lskj.activity.upgrade.c;

import android.os.Environment;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BinLoader {
    /**
     * For type 5 the path is external storage, then the folder resource, then the app-name
     * resource, then fileName. The FileNotFoundException and IOException catches both print the
     * stack trace and fall through to return null.
     */
    public static byte[] readFirmware(int firmwareType, String fileName) {
        byte[] firmwareData = null;

        try {
            InputStream inputStream = null;

            switch (firmwareType) {
                case 5:
                    // The path ends with a slash, so fileName is appended to it as is.
                    String responsePath = Environment.getExternalStorageDirectory() + "/" + SdkApplication.instance.getString(R.string.gateway_bin_folder) + "/" + SdkApplication.instance.getString(R.string.app_name_en) + "/";
                    File fileBin = new File(responsePath + fileName);
                    inputStream = new FileInputStream(fileBin);
                    break;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];

            // The file is copied in chunks of up to 1000 bytes. For example, a 2500-byte file is
            // read as 1000, 1000 and 500 bytes, and then read returns -1.
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
            // everything that was written.
            return byteArrayOutputStream.toByteArray();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }
        // This line is reached only after one of the catches, so it returns null.
        return firmwareData;
    }
}
