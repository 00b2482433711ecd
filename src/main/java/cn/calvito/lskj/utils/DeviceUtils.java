/*
 * Static helpers shared by the app's screens. They read device type codes and status bits to
 * decide whether a light is on, dimmable or colour-tunable. They turn week masks and lamp-address
 * strings into text and lists, and check names and parameters for forbidden characters. Several
 * methods read shared state on MyApplication.instance (sceneList, deviceList, channelStates, the
 * account key), so that object must exist before they are called. loadUserProfile fetches the
 * profile on a background thread, fills the UserInfo singleton, and either loads the avatar from
 * an external-storage cache or hands it to AvatarDownloader, which writes the file, removes older
 * avatar files and sets the bitmap.
 */
package cn.calvito.lskj.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.ServerUrls;

import com.huayilighting.smart.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备工具类
 * 提供设备相关的各种工具方法
 */
public class DeviceUtils {

    /**
     * 获取当前系统国家代码
     * @return 国家代码（如 CN, US 等）
     */
    public static String getCountryCode() {
        // Reads the locale from the SDK application's resources rather than from a passed Context;
        // the country is upper-cased, so a lower-case country comes back as, for example, "CN".
        Configuration config = SdkApplication.getInstance().getResources().getConfiguration();
        return config.locale.getCountry().toUpperCase();
    }

    /**
     * 根据周掩码返回周几的文本描述
     * @param context Context用于获取资源
     * @param weekMask 周掩码字符串（如 "01"）
     * @return 周几的本地化文本（如 "星期一 星期二"或"每天"）
     */
    public static String getWeekDaysText(Context context, String weekMask) {
        // The converted mask is used as a string of at least eight '0'/'1' characters; character 0
        // is ignored and characters 1 to 7 each select one entry of week_name.
        String binary = cn.calvito.le_android_sdk.command.ConvertUtils.toBinary8(weekMask);
        String[] weekDays = context.getResources().getStringArray(R.array.week_name);

        // When all seven day bits are set, the single every-day string is returned instead of
        // seven names.
        if (binary.substring(1, 8).equals("1111111")) {
            return context.getString(R.string.week_every_day);
        }

        StringBuilder result = new StringBuilder();
        // Bit i maps to weekDays[7 - i], so the array is read back to front. For binary
        // "01000001", bit 1 gives weekDays[6] and bit 7 gives weekDays[0], and the result is those
        // two names joined by one space. If no day bit is set, the result is an empty string.
        for (int i = 1; i < binary.length(); i++) {
            if (binary.charAt(i) == '1') {
                if (result.length() == 0) {
                    result.append(weekDays[6 - (i - 1)]);
                } else {
                    result.append(" ").append(weekDays[6 - (i - 1)]);
                }
            }
        }
        return result.toString();
    }

    /**
     * 获取设备列表中的一致类型
     * @param devices 设备列表
     * @return 设备类型，如果类型不一致则返回"FF"
     */
    public static String getCommonDeviceType(List<DeviceInfo> devices) {
        // An empty list throws here, because get(0) is read before the loop. The loop also
        // compares the first device with itself, which never fails. Example: types "07","07" give
        // "07"; types "07","09" give "FF".
        String firstType = devices.get(0).getType();
        for (DeviceInfo device : devices) {
            if (!device.getType().equals(firstType)) {
                return "FF";
            }
        }
        return firstType;
    }

    /**
     * 查找与指定场景共用灯具的场景及区域
     * @param scene 要查找的场景
     * @return 相关联的场景列表
     */
    public static List<SceneInfo> getRelatedScenes(SceneInfo scene) {
        List<SceneInfo> result = new ArrayList<>();
        // The scene's lamp addresses are the two-character pieces from getLampAddresses; a scene
        // is related when it shares at least one of them.
        List<String> deviceSnList = getLampAddresses(scene);

        // 查找相关场景
        synchronized (MyApplication.instance.sceneList) {
            // The scan runs while holding the lock on sceneList, so other code that synchronizes
            // on the same list cannot change it mid-scan. The passed scene itself, if it is in
            // sceneList with at least one lamp, matches itself and is included.
            for (int i = 0; i < MyApplication.instance.sceneList.size(); i++) {
                List<String> otherDeviceSnList = getLampAddresses(MyApplication.instance.sceneList.get(i));
                boolean isRelated = false;
                // The nested loops stop at the first shared address, because one match is enough
                // to add the scene, and each scene is added at most once.
                for (String otherDeviceSn : otherDeviceSnList) {
                    for (String deviceSn : deviceSnList) {
                        if (otherDeviceSn.equals(deviceSn)) {
                            isRelated = true;
                            break;
                        }
                    }
                    if (isRelated) {
                        break;
                    }
                }
                if (isRelated) {
                    result.add(MyApplication.instance.sceneList.get(i));
                }
            }
        }

        // 检查区域
        String currAreaId = AreaUtils.getCurrentAreaId();
        // Runs only when a current area id is set (non-empty). An area device whose SN equals one
        // of the scene's lamp addresses adds a new SceneInfo carrying only the localized area
        // label; the break keeps it to one such entry however many devices match.
        if (currAreaId.length() > 0) {
            List<DeviceInfo> areaDevices = AreaUtils.getDevicesByArea(currAreaId);
            for (DeviceInfo device : areaDevices) {
                boolean isInScene = false;
                for (String deviceSn : deviceSnList) {
                    if (device.getSn().equals(deviceSn)) {
                        isInScene = true;
                        break;
                    }
                }
                if (isInScene) {
                    SceneInfo areaScene = new SceneInfo();
                    areaScene.setName(MyApplication.instance.getString(R.string.dispath_area_txt));
                    String areaName = areaScene.getName();
                    byte[] areaNameBytes = areaName.getBytes();
                    result.add(areaScene);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 检查场景ID是否有效
     * @param sceneId 场景ID
     * @return 是否为有效的场景ID
     */
    public static boolean isValidSceneId(int sceneId) {
        // Accepts 1 and ids above 800 except 998, 999 and 1000. For example, 801 and 1001 pass;
        // 800, 999, 0 and negative ids fail.
        return sceneId == 1 || (sceneId > 800 && sceneId != 1000 &&
                sceneId != 998 && sceneId != 999);
    }

    /**
     * 检查设备是否可以调光
     * @param device 设备信息
     * @return 是否可调光
     */
    public static boolean isDimmable(DeviceInfo device) {
        // Type codes are matched exactly and case-sensitively, so "0a" is not dimmable; a null
        // type makes the switch throw.
        Boolean dimmable = false;
        String type = device.getType();
        switch (type) {
            case "04":
            case "07":
            case "08":
            case "09":
            case "0A":
                dimmable = true;
                break;
        }
        return dimmable;
    }

    /**
     * 检查文本是否安全
     * @param text 要检查的文本
     * @return 如果文本不包含禁止字符则返回true
     */
    public static boolean isSafeName(String text) {
        // 禁止字符：, \ - /
        return !(text.contains(",") || text.contains("\\") ||
                text.contains("-") || text.contains("/"));
    }

    /**
     * 从场景中获取设备SN列表
     * @param scene 场景信息
     * @return 设备SN列表
     */
    public static List<String> getLampAddresses(SceneInfo scene) {
        List<String> addresses = new ArrayList<>();
        String lampStr = scene.getLampNumS();
        // Splits lampNumS into consecutive two-character addresses, and an odd trailing character
        // is dropped. For example, "0A0B1" gives ["0A", "0B"], and an empty string gives an empty
        // list.
        for (int i = 0; i < lampStr.length() / 2; i++) {
            addresses.add(lampStr.substring(i * 2, i * 2 + 2));
        }
        return addresses;
    }

    /**
     * 检查设备列表是否非空
     * @return 如果有设备则返回true
     */
    public static boolean hasDevices() {
        return MyApplication.instance.deviceList.size() != 0;
    }

    /**
     * Ping IP地址
     * @param context Context
     * @param ip 要ping的IP地址
     * @return 是否成功
     */
    public static boolean pingHost(Context context, String ip) throws IOException, InterruptedException {
        // 以参数数组传入，避免地址中的空格被拆成额外参数
        String[] cmd = {"ping", "-c", "3", "-w", "10", String.valueOf(ip)};
        Runtime run = Runtime.getRuntime();
        // Sends three echo requests with a ten-second deadline (-c 3 -w 10).
        Process proc = run.exec(cmd);

        // waitFor blocks the calling thread until ping exits. Only exit code 0 counts as success,
        // and the context parameter plays no part.
        if (proc.waitFor() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断设备是否开启
     * @param deviceInfo 设备信息
     * @return true：开，false：关
     */
    public static boolean isDeviceOn(DeviceInfo deviceInfo) {
        boolean isOn = true;

        // A null device counts as off.
        if (deviceInfo != null) {
            // 风扇灯和安防灯使用不同的处理方式
            if (!deviceInfo.getType().equals("12") && !deviceInfo.getType().equals("0C")) {
                // Reached for every type other than exactly "12" or "0C" (case-sensitive, so "0c"
                // comes here). A missing sub is treated as "00", which leaves the decision to the
                // status code.
                String sub = deviceInfo.getSub();
                if (sub == null) {
                    sub = "00";
                }
                // Only bits 1 to 7 of the converted sub are checked. Example: bits "00000000" with
                // status "01" give off, and any other status gives on; bits "00000100" give on
                // whatever the status.
                String binaryStatus = cn.calvito.le_android_sdk.command.ConvertUtils.toBinary8(sub);

                // 所有通道位为0时按状态判断，否则视为开启
                isOn = binaryStatus.substring(1, binaryStatus.length()).equals("0000000")
                        ? !deviceInfo.getStatus().equals("01")
                        : true;
            } else {
                // 风扇灯和安防灯：按状态判断
                isOn = !deviceInfo.getStatus().equals("01");
            }
        } else {
            isOn = false;
        }
        return isOn;
    }

    /**
     * 检查命令参数是否安全
     * @param parameter 参数值
     * @return 如果参数安全则返回true
     */
    public static boolean isSafeParam(String parameter) {
        // 禁止字符：? = & \
        return !(parameter.contains("?") || parameter.contains("=") ||
                parameter.contains("&") || parameter.contains("\\"));
    }

    /**
     * 获取服务器请求的TOKEN查询字符串
     * @return TOKEN查询字符串
     */
    public static String getTokenQuery() {
        // The string begins with "&", so it must follow a query that already has a parameter. The
        // token is the account key, and timestamp is the fixed literal 123456, not the current
        // time.
        return "&token=" + MyApplication.instance.getAccountKey() + "&format=json&timestamp=123456";
    }

    /**
     * 检查设备是否可以调色温
     * @param device 设备信息
     * @return 是否可调色温
     */
    public static boolean isTunable(DeviceInfo device) {
        // Accepts exactly "07", "09" and "0A"; isDimmable accepts each of these too, so a tunable
        // device is always also dimmable.
        Boolean tunable = false;
        String type = device.getType();
        switch (type) {
            case "07":
            case "09":
            case "0A":
                tunable = true;
                break;
        }
        return tunable;
    }

    /**
     * 获取设备控制类型
     * @param device 设备信息
     * @return 设备控制类型
     */
    public static int getControlKind(DeviceInfo device) {
        String type = device.getType();
        // Starts at 2, which is kept only for "06" and "09"; "0B" gives 1, and every other code,
        // including unknown ones, gives 0. A null type throws at equals.
        int ret = 2;
        if (type.equals("0B")) {
            ret = 1;
        } else if (!type.equals("06") && !type.equals("09")) {
            ret = 0;
        }
        return ret;
    }

    /**
     * 检查是否存在空闲的设备地址槽(1-32)
     * @return 是否存在空闲槽
     */
    public static boolean hasFreeLowSlot() {
        // Checks channelStates[1..32], where a zero entry counts as free. Index 0 is never read,
        // and the array needs at least 33 elements.
        for (int i = 1; i < 33; i++) {
            if (MyApplication.instance.channelStates[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否存在空闲的设备地址槽(33-64)
     * @return 是否存在空闲槽
     */
    public static boolean hasFreeHighSlot() {
        // Same test over channelStates[33..64], so the array needs at least 65 elements.
        for (int i = 33; i < 65; i++) {
            if (MyApplication.instance.channelStates[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查设备是否为特定类型
     * @param device 设备信息
     * @return 是否为类型08
     */
    public static boolean isType08Device(DeviceInfo device) {
        // Exact, case-sensitive match; a null type throws.
        return device.getType().equals("08");
    }

    /**
     * 加载用户资料
     */
    public static void loadUserProfile() {
        // The network call and file work run on a new thread, so this method returns at once and
        // callers cannot tell when UserInfo has been filled.
        new Thread() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = UserInfo.getInstance();
                    // Each field below is copied only when its key is present, so an absent key
                    // leaves the earlier UserInfo value in place. The address is read from the key
                    // "addess" as spelled.
                    JSONObject object = UserApi.getUserInfo(MyApplication.instance.getAccountKey());

                    // 设置登录名
                    if (object.has("loginname")) {
                        userInfo.setLoginame(object.getString("loginname"));
                    }

                    // 设置姓名
                    if (object.has("name")) {
                        userInfo.setName(object.getString("name"));
                    }

                    // 设置性别
                    if (object.has("sex")) {
                        userInfo.setSex(object.getString("sex"));
                    }

                    // 设置地址
                    if (object.has("addess")) {
                        userInfo.setAddess(object.getString("addess"));
                    }

                    // 设置年龄
                    if (object.has("age")) {
                        userInfo.setAge(object.getString("age"));
                    }

                    // 设置QQ openid
                    if (object.has("qq_openid")) {
                        userInfo.setQq_openid(object.getString("qq_openid"));
                    }

                    // 设置微信openid
                    if (object.has("wechat_openid")) {
                        userInfo.setWechat_openid(object.getString("wechat_openid"));
                    }

                    // 加载头像
                    if (object.has("photo")) {
                        String photoName = object.getString("photo");
                        // The server-given photo name is joined to the cache path. isInsideDir
                        // then rejects names such as "../x", whose canonical path leaves
                        // ImageCache, and in that case the thread ends without loading an avatar.
                        File cacheFile = new File(Environment.getExternalStorageDirectory() +
                                "/ImageCache/" + photoName);
                        File cacheDir = new File(Environment.getExternalStorageDirectory() +
                                "/ImageCache");
                        if (!isInsideDir(cacheDir, cacheFile)) {
                            return;
                        }

                        if (cacheFile.exists()) {
                            Bitmap avatar = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                            UserInfo.getInstance().setIconBitmap(avatar);
                        } else {
                            // The URL carries only the token query, not the photo name; the name
                            // serves only as the local file name for the download.
                            String imageUrl = ServerUrls.baseUrl + "IOTServer/user/getPhoto?token=" +
                                    MyApplication.instance.getAccountKey() + "&format=json&timestamp=123456";
                            // The downloader runs on its own thread and this thread does not wait
                            // for it; the avatar bitmap is set from that thread after the copy.
                            new AvatarDownloader(imageUrl,
                                    Environment.getExternalStorageDirectory() + "/ImageCache",
                                    photoName).start();
                        }
                    }
                } catch (Exception e) {
                    // A network or JSON error is only printed; fields already copied before the
                    // failure stay set.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison. The appended
        // separator stops a sibling such as ImageCacheX from passing as inside ImageCache, and the
        // directory itself does not count as inside it.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * 头像下载器
     */
    private static class AvatarDownloader extends Thread {
        /**
         * Download source, target directory and file name, all fixed at construction.
         */
        private String url;
        private String dirPath;
        private String fileName;

        public AvatarDownloader(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                String state = Environment.getExternalStorageState();
                // Nothing is downloaded unless external storage is mounted.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    File file;
                    try {
                        conn.connect();

                        is = conn.getInputStream();
                        File dir = new File(dirPath);
                        // mkdir creates only the last directory level, and its result is not
                        // checked; a missing parent would surface as an IOException when the
                        // output stream opens.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }

                        file = new File(dirPath + "/" + fileName);
                        // Returning here still runs the finally chain, so the streams and
                        // connection are closed, no file is written and no cleanup runs.
                        if (!isInsideDir(dir, file)) {
                            return;
                        }
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;

                        // Copies the response body in 1024-byte chunks until read returns -1.
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        // The nested finally blocks close the file, then the input stream, then
                        // disconnect, and each later step still runs if an earlier close throws.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } finally {
                                conn.disconnect();
                            }
                        }
                    }

                    // 清理旧头像
                    File oldDir = file.getParentFile();
                    // The parent is the download directory, so cleanup looks only at files in that
                    // directory.
                    File[] oldFiles = oldDir.listFiles();
                    // Other files whose names start with the part before the first "_" followed by
                    // "_" are deleted, and the new file is kept. Example: "12_b.jpg" deletes
                    // "12_a.jpg". Without a "_", the whole file name is the prefix. An empty prefix
                    // deletes nothing.
                    String prefix = fileName.split("_")[0];

                    for (File oldFile : oldFiles) {
                        if (!prefix.isEmpty() && oldFile.getName().startsWith(prefix + "_")
                                && !oldFile.getName().equals(fileName)) {
                            oldFile.delete();
                        }
                    }

                    // 设置头像
                    Bitmap avatarBitmap = BitmapFactory.decodeFile(dirPath + "/" + fileName);
                    // Decoded from the file just written, so the avatar on UserInfo changes only
                    // after the full copy.
                    UserInfo.getInstance().setIconBitmap(avatarBitmap);
                }
            } catch (IOException e) {
                // Only IOException is caught and printed; on such a failure setIconBitmap is not
                // reached.
                e.printStackTrace();
            }
        }
    }

    // ---- The names callers use for the methods above ----

    public static String getWeekFlagText(Context context, String weekMask) {
        // This alias and the three below forward their arguments unchanged and keep no logic of
        // their own.
        return getWeekDaysText(context, weekMask);
    }

    public static boolean isValidName(String text) {
        return isSafeName(text);
    }

    public static String getGroupType(List<DeviceInfo> devices) {
        return getCommonDeviceType(devices);
    }

    /** Whether the device is on, so that its group shows (and switches) as on. */
    public static boolean isSwitchable(DeviceInfo deviceInfo) {
        return isDeviceOn(deviceInfo);
    }
}
