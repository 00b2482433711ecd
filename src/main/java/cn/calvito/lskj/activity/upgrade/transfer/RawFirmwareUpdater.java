/*
 * Sends a firmware image bundled as an app raw resource to a device over UdpChannel, with no
 * gateway key lookup. startUpdate clears the shared errorCode, sizes the image after its 64-byte
 * header, sends a plain /C103/ request and calls transferFirmware only if the reply contains C104.
 * transferFirmware writes each 1024-byte chunk as a /C200/ packet, sends it and reports
 * "i,packetCount" to the handler. It then lets sendPacket resend based on the channel's sequence
 * and status before moving on, and finishes with a plain /C201/ and a closed channel. cancel ends
 * the transfer by closing and nulling client, which both sendPacket and transferFirmware check.
 */
package cn.calvito.lskj.activity.upgrade.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huayilighting.smart.R;

import java.io.IOException;
import java.io.InputStream;

public class RawFirmwareUpdater {

    private Handler handler;
    private int resourceId;
    private int packetCount;
    private String deviceId;
    private String header = "/C200/";

    // error codes
    public static int errorCode;
    public static int progress;

    private Context context;

    private UdpChannel client;
    private InputStream firmwareStream;
    private byte[] chunkBuffer = new byte[1024];
    /**
     * The /C200/ prefix 6 + sequence 2 + data 1024 + checksum 2 = 1034 bytes, the exact capacity.
     */
    private org.apache.mina.core.buffer.IoBuffer packetBuffer = org.apache.mina.core.buffer.IoBuffer.allocate(1034);
    private short checksum;

    /**
     * 接收一个文件
     * @param ip    服务器IP地址
     * @param id    设备ID
     * @param resId 从包里面获取文件用做升级
     * @param handler  用来发消息
     * @param context  上下文对象
     */
    public RawFirmwareUpdater(String ip, String id, int resId, Handler handler, Context context) {
        this.resourceId = resId;
        this.deviceId = id;
        this.handler = handler;
        this.context = context;

        client = new UdpChannel(ip);
    }

    /**
     * Progress strings and result text share this what value, so the handler tells them apart by
     * content.
     */
    private void sendStatus(String status) {
        Message message = new Message();
        message.obj = status;
        message.what = 5;//发送升级进度
        handler.sendMessage(message);
    }

    /**
     * Little-endian: sequence 300 (0x012C) becomes {0x2C, 0x01}.
     */
    public static byte[] shortToBytes(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /**
     * Returns false only when client is null; recursive retries ignore their own results, so the
     * outer call still returns true.
     */
    private boolean sendPacket(short sequence) {
        if( client == null) return false;
        // After this single resend it moves on without waiting.
        if(client.sequence > packetCount || client.sequence < 0){//数据序号大于总数或为负数
            client.send(packetBuffer.array(), sequence);//无论如何都发送升级数据
        }else if (client.sequence == sequence) {
            if(client.status == 0){
                this.packetBuffer.flip();
            }else{
                client.send(packetBuffer.array(), sequence);
                this.sendStatus(sequence + "," + this.packetCount);
                this.sendPacket(sequence);
            }
        }else if (client.sequence < sequence) {
            client.send(packetBuffer.array(), sequence);
            this.sendStatus(sequence + "," + this.packetCount);
            this.sendPacket(sequence);
        }else if (client.sequence > sequence) {
            this.packetBuffer.flip();
        }
        return true;
    }

    /**
     * Must run after startUpdate has read the 64-byte header, so the stream starts at the first
     * data byte.
     */
    private void transferFirmware() {
        for (short i = 0; i < this.packetCount; i++) {//完整数据包总数
            if(client == null) return;
            try {
                firmwareStream.read(chunkBuffer);//读取数据到chunkBuffer
            } catch (IOException e) {
                e.printStackTrace();
                this.sendStatus(context.getString(R.string.tcp_update_fail_txt));
                errorCode = 16;
                this.cancel();
                return;
            }
            //转换1024个字节为short类型再求和
            checksum = 0;
            for (int j = 0; j < 1024; j++) {
                // The compound assignment casts back to short each time, so the sum wraps to 16
                // bits: 1024 bytes of 0xFF give 64512 (0xFC00).
                checksum += (short) (chunkBuffer[j] & 0xff);
            }
            packetBuffer.clear();
            packetBuffer.put(header.getBytes());//写入包头
            packetBuffer.put(shortToBytes(i));//当前完整数据包的序号
            packetBuffer.put(chunkBuffer);//当前数据包的数据区
            packetBuffer.put(shortToBytes(checksum));//当前完整数据包的校验和
            client.send(packetBuffer.array(), i);//发送C200数据包
            this.sendStatus(i + "," + this.packetCount);//格式：i,packetCount

            // A false result means cancel nulled client, and returning here skips /C201/.
            if(!this.sendPacket(i)){//根据返回的序号判断是否需要重发
                return;
            }
        }
        // The local copy and null check cover a cancel that arrives after the last packet.
        UdpChannel mb = this.client;
        if (mb == null) return;
        mb.sendPacket(("/C201/" + this.deviceId).getBytes(), false, (short) 1000);
        this.sendStatus(context.getString(R.string.tcp_update_finish_txt));
        mb.close();
        this.client = null;
    }

    public void startUpdate() {
        errorCode = 0;
        int fileSize;

        try {
            firmwareStream = context.getResources().openRawResource(this.resourceId);
            // A 10,304-byte resource gives 10,240 data bytes and 10 packets; 10,305 bytes gives
            // 11.
            fileSize = firmwareStream.available() - 64;
            if (fileSize % (1024) == 0) {
                packetCount = fileSize / 1024;
            } else {
                packetCount = fileSize / 1024 + 1;
            }

            byte[] headerBytes = new byte[64];
            firmwareStream.read(headerBytes);//读取前64字节到headerBytes
            String header = new String(headerBytes, 0, 15);//前15字节为固件头信息

            // The request goes out as plain bytes, while the other two updaters wrap theirs with
            // AesPacketHelper.
            client.send(("/C103/" + this.deviceId).getBytes(), (short) 1000);//发送/C103/指令
            if (client.lastResponse == null || !client.lastResponse.contains("C104")) {//服务器没有回应正确信号的话，则失败
                this.sendStatus(context.getString(R.string.tcp_update_fail_txt));
                errorCode = 16;
                client.close();
            } else {
                transferFirmware();//返回正确信号则传输文件数据
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 16;
            client.close();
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
        // Nulling client makes the next null check in transferFirmware or sendPacket end the
        // transfer.
        if(client != null) {
            this.client.close();
            this.client = null;
        }
    }
}
