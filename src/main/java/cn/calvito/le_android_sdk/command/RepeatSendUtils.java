/*
 * Sends the pending deviceMac text once as a packet to the current gateway's ip, but only when at
 * least 210 ms have passed since lastSendTime; otherwise, or when nothing is pending, it only
 * logs.
 */
package cn.calvito.le_android_sdk.command;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.sdk.MyAES.AesPacketHelper;

/**重复发送工具类
 */
public class RepeatSendUtils {
    /**
     * 可以控制发送最后一次
     */
    public static long lastSendTime = 0;
    public static String deviceMac = "";

    public static void flushPending() {
        long nowTime = System.currentTimeMillis();
        long time = nowTime - lastSendTime;
        if (time >= 210) {
             if (!deviceMac.equals("")) {
                ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(SdkApplication.instance.currentGateway, deviceMac), SdkApplication.instance.currentGateway.getIp());
                // Clearing it means a second call sends nothing; this method never sets
                // lastSendTime.
                deviceMac = "";
            } else {
                LogUtil2.logError("RepeatSendUtils：内容无效：" + deviceMac);
            }
        } else {
            LogUtil2.logError("RepeatSendUtils：时间无效：" + time);
        }
    }
}
