/*
 * Sends a firmware image from a file in the app's private storage to a gateway over
 * SecureUdpChannel, which is built with the gateway info and any saved key. startUpdate resets the
 * shared errorCode and progress, opens the file and sizes it. It then checks that the first 15
 * header bytes contain both directoryName and expectedTag, and sends an AES-wrapped /C103/
 * request; only a reply containing C104 leads into transferFirmware. Each /C200/ chunk is prefixed
 * with iv, magicBytes and the device id bytes, sent, reported to the handler and then settled by
 * sendPacket. cancel, sendPacket and transferFirmware all share the volatile cancelled flag and
 * client field, and a completed run ends with an AES-wrapped /C201/ and a closed channel.
 */
package cn.calvito.lskj.activity.upgrade.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.GatewayKey;
import cn.calvito.sdk.MyAES.GatewayKeyDao;
import cn.calvito.sdk.MyAES.HexUtil;

import com.huayilighting.smart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GatewayFirmwareUpdater {

    private Handler handler;

    // device id bytes
    private byte[] key;
    private int resourceId;
    private int packetCount;
    private String deviceId;
    private String header = "/C200/";

    private String directoryName;
    private String fileName;
    private String expectedTag;
    // 是否已经绑定设备
    private boolean bound;
    private boolean useLocalFile;

    // error codes
    public static int errorCode;
    /**
     * In this class it is only reset to 0 by startUpdate.
     */
    public static int progress;

    private Context context;

    /**
     * Volatile so a null written by cancel is seen by a running transfer; readers copy it to a
     * local first so one step works on a single instance.
     */
    private volatile SecureUdpChannel client;
    private InputStream firmwareStream;
    private byte[] chunkBuffer = new byte[1024];
    /**
     * Packet layout is iv 4 + magicBytes 4 + key + /C200/ 6 + sequence 2 + data 1024 + checksum 2,
     * so the 1050 capacity leaves exactly 8 bytes for key.
     */
    private org.apache.mina.core.buffer.IoBuffer packetBuffer = org.apache.mina.core.buffer.IoBuffer.allocate(1050);
    private short checksum;
    private GatewayInfo gatewayInfo;
    private ArrayList<GatewayKey> keys;

    /**
     * Fixed 4 bytes written at the start of every data packet; they are constants and not the IV
     * taken from GatewayKey.
     */
    private byte[] iv = {0x0, 0x0, 0x1, 0x1};
    private byte[] magicBytes = {(byte) 0xff, (byte) 0xff, 0x0, 0x0};//255，255，0，0

    /**
     * Set by cancel, and by sendPacket when the channel is gone or reports an out-of-range
     * sequence; transferFirmware reads it after every packet.
     */
    private volatile boolean cancelled;

    /**
     *接收一个文件路径
     * @param ip 服务器IP地址
     * @param id 设备ID
     * @param dirName 固件所在目录名，固件头中也须包含该名称
     * @param tag expected tag
     * @param handler 用来发消息
     * @param context 上下文对象
     * @param useLocal  是否使用外部文件
     * @param fileName  文件名，当使用外部文件为true的时候必传
     */
    public GatewayFirmwareUpdater(String ip, String id, String dirName, String tag, Handler handler, Context context, boolean useLocal, String fileName) {
        this.fileName = fileName;
        this.useLocalFile = useLocal;
        this.directoryName = dirName;
        this.expectedTag = tag;
        this.deviceId = id;
        this.handler = handler;
        this.context = context;

        gatewayInfo = new GatewayInfo();//网关信息
        gatewayInfo.setIp(ip);
        gatewayInfo.setId(id);
        keys = null;
        keys = GatewayKeyDao.getInstance(this.context).queryAll();
        if ((gatewayInfo.getId() != null) && (keys != null)) {//查找已保存的网关密钥
            // bound is only written when both the id and the key list are non-null.
            this.bound = false;
            for (GatewayKey k : keys) {
                if (gatewayInfo.getId().contains(k.getGatewayID())) {//如果查询到的数据中存在当前网关
                    gatewayInfo.newKey = k.getKey();
                    gatewayInfo.newIv = k.getIv();
                    gatewayInfo.isBind = true;
                    this.bound = true;
                    break;
                }
            }
            if (!this.bound) {
                gatewayInfo.isBind = false;
            }
        }
        // The channel receives gatewayInfo, so the key and isBind set above must be filled in
        // before this line.
        client = new SecureUdpChannel(gatewayInfo, ip);
    }

    private void sendStatus(String status) {
        Message message = new Message();
        message.obj = status;
        message.what = 5;
        handler.sendMessage(message);
    }

    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /**
     * Retries recurse and ignore the nested result, so a cancellation found inside a retry still
     * returns true here; transferFirmware therefore tests cancelled and not just this value.
     */
    private boolean sendPacket(short sequence) {
        SecureUdpChannel c = this.client;
        if ((c == null) || (this.cancelled)) {
            this.cancelled = true;
            return false;
        }

        // Unlike the other updaters, an out-of-range sequence cancels the whole transfer instead
        // of resending.
        if(c.sequence > packetCount || c.sequence < 0){//数据序号大于总数或为负数
            this.cancelled = true;
            return false;
        }else if (c.sequence == sequence) {
            if(c.status == 0){
                this.packetBuffer.flip();
            }else{
                c.send(this.packetBuffer.array(), sequence);
                this.sendStatus(sequence + "," + this.packetCount);
                this.sendPacket(sequence);
            }
        }else if (c.sequence < sequence) {
            c.send(this.packetBuffer.array(), sequence);
            this.sendStatus(sequence + "," + this.packetCount);
            this.sendPacket(sequence);
        }else if (c.sequence > sequence) {
            this.packetBuffer.flip();
        }
        return true;
    }

    private void transferFirmware() {
        // Holds the last sendPacket result; it stays false when packetCount is 0, so no /C201/ is
        // sent in that case.
        boolean timeout = false;

        for (short i = 0; i < this.packetCount; i++) {
            // A local copy so a concurrent cancel cannot null the channel between the check and
            // the send.
            SecureUdpChannel c = this.client;
            if(c == null) return;
            try {
                firmwareStream.read(chunkBuffer);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read ends the upgrade: nothing stale is sent.
                errorCode = 16;
                this.sendStatus(context.getString(R.string.tcp_update_fail_txt));
                this.cancel();
                return;
            }
            //转换1024个字节为short类型再求和
            this.checksum = 0;
            for (int j = 0; j < 1024; j++) {
                // The cast after each addition keeps the sum within 16 bits: 1024 bytes of 0xFF
                // give 261120, stored as 64512 (0xFC00), sent as {0x00, 0xFC}.
                this.checksum = (short) (this.checksum + (chunkBuffer[j] & 0xff));
            }

            // With an 8-byte key the packet is 4 + 4 + 8 + 6 + 2 + 1024 + 2 = 1050 bytes, filling
            // the buffer.
            this.packetBuffer.clear();
            this.packetBuffer.put(this.iv);
            this.packetBuffer.put(this.magicBytes);
            this.packetBuffer.put(this.key);
            this.packetBuffer.put(this.header.getBytes());
            this.packetBuffer.put(shortToBytes(i));
            this.packetBuffer.put(chunkBuffer);
            this.packetBuffer.put(shortToBytes((this.checksum)));

            c.send(this.packetBuffer.array(), i);

            this.sendStatus(i + "," + this.packetCount);

            timeout = sendPacket(i);
            // cancel also closes and nulls client, so the block after the loop is skipped.
            if (this.cancelled) {
                cancel();
                break;
            }
        }

        SecureUdpChannel mb = this.client;
        // Finishing needs both an accepted last packet and a channel that was not cancelled in the
        // meantime.
        if (timeout && mb != null) {
            byte[] packet = AesPacketHelper.buildPacket(this.gatewayInfo, "/C201/" + this.deviceId);
            mb.sendPacket(packet, false, (short) 1000);

            this.sendStatus(this.context.getString(R.string.tcp_update_finish_txt));
            mb.close();
            this.client = null;
            this.keys = null;
        }
    }

    /**
     * 发送数据数据
     */
    public void startUpdate() {
        // These are static fields reached through this, so the reset also clears results left by
        // any earlier instance.
        this.progress = 0;
        this.errorCode = 0;
        int fileSize;
        try {
            // directoryName names both the storage directory here and the text the header must
            // contain below.
            if (useLocalFile) {
                String localDir = SdkApplication.instance.
                        getDir(directoryName, Context.MODE_PRIVATE).getPath();
                localDir = localDir + "/" + fileName;
                File file = new File(localDir);
                firmwareStream = new FileInputStream(file);//打开本地文件
            }

            fileSize = firmwareStream.available() - 64;//读出文件字节数,去掉前64字节文件头
            // For example, a 5,184-byte file leaves 5,120 data bytes and 5 packets.
            if (fileSize % (1024) == 0) {//整除1024
                packetCount = fileSize / 1024;//共包括几个C200数据包数量
            } else {
                packetCount = fileSize / 1024 + 1;//共包括几个C200数据包数量
            }

            this.key = HexUtil.hexToBytes(this.deviceId);//设备ID转为字节，放在每个数据包前部

            byte[] headerBytes = new byte[64];
            firmwareStream.read(headerBytes);//读取前64字节到headerBytes
            String header = new String(headerBytes, 0, 15);//前15字节为固件头信息
            // Either mismatch stops before any request or data reaches the gateway.
            if (!header.contains(this.directoryName)){//固件与目录名不符
                this.sendStatus(this.context.getString(R.string.tcp_update_error_plz_check));
                client.close();
                errorCode = 16;
                this.keys = null;
            }else if (!header.contains(this.expectedTag)){//固件与标签不符
                this.sendStatus(this.context.getString(R.string.tcp_update_error_plz_check));
                client.close();
                errorCode = 16;
                this.keys = null;
            }else {
                // The request is wrapped with the gateway key, like the closing /C201/.
                byte[] packet = AesPacketHelper.buildPacket(this.gatewayInfo, "/C103/" + this.deviceId);
                client.send(packet, (short) 1000);//发送/C103/指令
                if(client.lastResponse == null || !client.lastResponse.contains("C104")){//服务器没有回应正确信号的话，则失败
                    sendStatus(context.getString(R.string.tcp_update_fial_content));
                    client.close();
                    errorCode = 16;
                    this.keys = null;
                }else {transferFirmware();}//传输固件数据
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including opening the local file, ends with errorCode 16 and frees the
            // client's port.
            errorCode = 16;
            this.cancel();
        } finally {
            if (firmwareStream != null) {
                try {
                    firmwareStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    //发送升级数据过程中，停止传输数据
    public void cancel() {
        // The flag is set before closing, so a transfer still holding its own copy of the channel
        // stops at its next cancelled check.
        cancelled = true;
        if(this.client != null) {
            this.client.close();
            this.client = null;
        }
    }
}
