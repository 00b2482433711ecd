/*
 * Pushes a firmware image bundled as an app raw resource to a device over PlainUdpChannel, using
 * the gateway's saved key only for the start request. The constructor looks up the AES key and IV
 * for the gateway in GatewayKeyDao and opens the channel. startUpdate then sizes the image, sends
 * an AES-wrapped /C103/ request and, only after a reply containing C104, calls transferFirmware.
 * transferFirmware sends each 1024-byte chunk as a /C200/ packet and lets sendPacket resend it
 * until the channel's sequence and status allow moving on, then sends /C201/ and closes. Progress
 * and result text reach the handler as what = 5 messages, and cancel stops the transfer by nulling
 * client.
 */
package cn.calvito.lskj.activity.upgrade.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.GatewayKey;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import com.huayilighting.smart.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BindingFirmwareUpdater {

    private Handler handler;

    private final String ip;
    private int resourceId;
    private int packetCount;
    private String deviceId;
    private String header = "/C200/";

    /**
     * Static, so it is shared by all instances; this class only ever sets it to 16, when the C103
     * handshake fails or startUpdate throws.
     */
    public static int progress;

    private Context context;

    private PlainUdpChannel client;
    private InputStream firmwareStream;
    private byte[] chunkBuffer = new byte[1024];
    /**
     * The /C200/ prefix, 2-byte sequence, 1024 data bytes and 2-byte checksum fill this buffer
     * exactly: 6 + 2 + 1024 + 2 = 1034.
     */
    private org.apache.mina.core.buffer.IoBuffer packetBuffer = org.apache.mina.core.buffer.IoBuffer.allocate(1034);
    private short checksum;
    private GatewayInfo gatewayInfo;

    /**
     *接收一个传过来的文件
     * @param ip 服务器IP地址
     * @param id 设备ID
     * @param resId 从包里面获取文件用做升级
     * @param handler 用来发消息
     * @param context 上下文对象
     */
    public BindingFirmwareUpdater(String ip, String id, int resId, Handler handler, Context context) {
        this.resourceId = resId;
        this.deviceId = id;
        this.ip = ip;
        this.handler = handler;
        this.context = context;

        gatewayInfo = new GatewayInfo();
        gatewayInfo.setIp(ip);
        gatewayInfo.setId(id);
        boolean isBind = false;
        // A saved key matches when the gateway id contains its stored gateway ID as a substring,
        // and the first match in queryAll order wins.
        ArrayList<GatewayKey> keys = GatewayKeyDao.getInstance(this.context).queryAll();
        if (gatewayInfo.getId() != null && keys != null) {
            for (GatewayKey k : keys) {
                if (gatewayInfo.getId().contains(k.getGatewayID())) {
                    gatewayInfo.newKey = k.getKey();
                    gatewayInfo.newIv = k.getIv();
                    gatewayInfo.isBind = true;
                    isBind = true;
                    break;
                }

            }
            // Only reached when both the id and the key list are non-null; otherwise isBind stays
            // as GatewayInfo set it.
            if (!isBind) gatewayInfo.isBind = false;
        }
        client = new PlainUdpChannel(ip);
    }

    /**
     * The handler gets either an "i,packetCount" progress string or localized result text under
     * the same what value, so it must tell them apart by content.
     */
    private void sendStatus(String status) {
        Message message = new Message();
        message.obj = status;
        message.what = 5;
        handler.sendMessage(message);
    }

    /**
     * Little-endian, low byte first: sequence 300 (0x012C) becomes {0x2C, 0x01}.
     */
    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /**
     * Returns false only when client is null, which lets transferFirmware stop without sending
     * /C201/; every other outcome either returns true or loops to resend.
     */
    private boolean sendPacket(short sequence) {
        while (true) {
            if( client == null) return false;

            // An out-of-range sequence resends the packet once and then moves on without waiting
            // for a better answer.
            if(client.sequence > packetCount || client.sequence < 0){//数据序号大于总数或为负数
                client.send(packetBuffer.array(), sequence);
            }else if (client.sequence == sequence) {
                // A matching sequence with status 0 ends the wait; any other status resends,
                // reports and checks again.
                if(client.status == 0){
                    this.packetBuffer.flip();
                }else{
                    client.send(packetBuffer.array(), sequence);
                    this.sendStatus(sequence + "," + this.packetCount);
                    continue;
                }
            }else if (client.sequence < sequence) {
                client.send(packetBuffer.array(), sequence);
                this.sendStatus(sequence + "," + this.packetCount);
                continue;
            }else if (client.sequence > sequence) {
                this.packetBuffer.flip();
            }
            return true;
        }
    }

    /**
     * Must run after startUpdate has read the 64-byte header, so the stream starts at the first
     * data byte.
     */
    private void transferFirmware() {
        for (short i = 0; i < this.packetCount; i++) {
            if( client == null) return;

            try {
                firmwareStream.read(chunkBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //转换1024个字节为short类型再求和
            checksum = 0;
            // Unsigned byte sum wrapped to 16 bits: 1024 bytes of 0xFF sum to 261120, kept as
            // 261120 mod 65536 = 64512 (0xFC00), sent as {0x00, 0xFC}.
            for (int j = 0; j < 1024; j++) {
                checksum +=  (short) (chunkBuffer[j] & 0xff);
            }
            // clear resets the position so each packet is written from offset 0 of the backing
            // array that send receives.
            packetBuffer.clear();
            packetBuffer.put(header.getBytes());
            packetBuffer.put(shortToBytes(i));
            packetBuffer.put(chunkBuffer);
            packetBuffer.put(shortToBytes(checksum));

            client.send(packetBuffer.array(), i);

            this.sendStatus(i + "," + this.packetCount);

            if(!this.sendPacket(i)){
                return;
            }
        }

        // After the last packet, /C201/ and the device id go out as plain bytes; the channel is
        // then closed and nulled so a later cancel does nothing.
        PlainUdpChannel mb = this.client;
        mb.sendPacket(("/C201/" + this.deviceId).getBytes(), false, (short) 1000);
        this.sendStatus(this.context.getString(R.string.tcp_update_finish_txt));
        client.close();
        client = null;
    }

    public void startUpdate() {
        int fileSize;

        try {
            firmwareStream = context.getResources().openRawResource(resourceId);
            // The first 64 bytes are a header: a 10,304-byte resource gives 10,240 data bytes and
            // 10 packets, while 10,305 bytes gives 11, the last one only partly filled.
            fileSize = firmwareStream.available() - 64;
            if (fileSize % (1024) == 0) {
                packetCount = fileSize / 1024;
            } else {
                packetCount = fileSize / 1024 + 1;
            }

            byte[] headerBytes = new byte[64];
            firmwareStream.read(headerBytes);
            String header = new String(headerBytes, 0, 15);//前15字节为固件头信息

            // Only this request goes through AesPacketHelper with gatewayInfo, so the key found in
            // the constructor is used here, while the /C200/ packets are built as plain bytes.
            byte[] packet = AesPacketHelper.buildPacket(gatewayInfo, "/C103/" + deviceId);//C103数据包
            client.send(packet, (short) 1000);
            // A missing reply counts the same as a wrong one.
            if(client.lastResponse == null || !client.lastResponse.contains("C104")){
                sendStatus(context.getString(R.string.tcp_update_fail_txt));
                progress = 16;
                client.close();
            }else{
                transferFirmware();
            }
        } catch (Exception e) {
            e.printStackTrace();
            progress = 16;
            if (client != null) client.close();
        } finally {
            if (firmwareStream != null) {
                try {
                    firmwareStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //发送升级数据过程中，停止传输数据
    public void cancel() {
        // Nulling client makes the next null check in transferFirmware or sendPacket return,
        // ending the transfer.
        if(client != null) {
            client.close();
            client = null;
        }
    }
}
