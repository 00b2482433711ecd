/*
 * Uploads a firmware file to a gateway over the SDK's shared connection, one 1024-byte chunk per
 * packet, driven by callbacks instead of a loop. start() sizes the file, skips its 64-byte header
 * and sends the "/C103/" request. A listener result with cmd 10 then sends the first chunk. Each
 * cmd 11 reply goes to handleResponse, which either resends the last packet or builds the next
 * one. packetBuffer and chunkIndex carry state between these callbacks, and a 5-second handler
 * message cancels the transfer when no cmd 11 reply has arrived since it was posted.
 */
package cn.calvito.lskj.activity.upgrade.gateway;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HexUtil;

import com.huayilighting.smart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.mina.core.buffer.IoBuffer;

public class EncryptedUpgrader {
    private GatewayInfo gateway;
    private final Handler callback;
    private int totalChunks;
    private short chunkIndex;
    private boolean finished;
    private IoBuffer packetBuffer;
    private byte[] chunkData;
    private InputStream input;
    private boolean useFile;
    private String fileName;
    private String commandPrefix = "/C200/";
    private byte[] header = null;
    private byte[] magic;
    private byte[] aesKey;
    private int retryCount = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object. A what 0 message carries the retryCount it was posted with. If
     * retryCount has not grown past that value by delivery time, no reply came within the delay
     * and the transfer is cancelled. Example: posted with arg1 3 and retryCount still 3 at
     * delivery, so cancel() runs.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int count = msg.arg1;
                    if (retryCount <= count) {
                        cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The listener is registered here, before start(), so replies that arrive early are already
     * routed. The first timeout is armed with retryCount 0.
     */
    public EncryptedUpgrader(GatewayInfo msg, Handler file, boolean useFileFlag, String fileNameStr) {
        this.finished = false;
        // 1050 bytes holds header 4 + magic 4 + "/C200/" 6 + seq 2 + data 1024 + checksum 2 =
        // 1042, which leaves room for an 8-byte aesKey.
        this.packetBuffer = IoBuffer.allocate(1050);
        this.chunkData = new byte[1024];
        this.header = null;
        this.magic = new byte[]{(byte) -1, (byte) -1, (byte) 0, (byte) 0};
        this.gateway = msg;
        this.useFile = useFileFlag;
        this.fileName = fileNameStr;
        this.callback = file;
        MainServiceHelper.getInstance(SdkApplication.instance).registerListener(this.responseListener);

        Message timeoutMsg = timeoutHandler.obtainMessage();
        timeoutMsg.arg1 = retryCount;
        timeoutMsg.what = 0;
        timeoutHandler.sendMessageDelayed(timeoutMsg, 5000);
    }

    /**
     * Reads a little-endian sequence from bytes 22 and 23 and a status from byte 24, where 0 means
     * accepted, so the reply must be at least 25 bytes. chunkIndex - 1 is the last sequence sent.
     * Example with totalChunks 3 and chunkIndex 2: reply seq 1 with status 0 sends chunk 2, and a
     * later seq 2 with status 0 ends the transfer.
     */
    private void handleResponse(Object response) {
        byte[] respBytes = (byte[]) response;
        byte statusByte = respBytes[24];
        int low = (int) ((short) (respBytes[22] & 255));
        // The mask is applied after the short cast, so the result ranges over 0..65535. Example:
        // byte 22 = 0x05 and byte 23 = 0x01 give 0x0105 = 261.
        int replySeq = (short) ((respBytes[23] << 8) | low) & '\uffff';
        if (replySeq > this.totalChunks - 1 || replySeq < 0) {
            // 说明seq错误,再次发送上一个包
            ConnectionManager.getInstance().sendData(this.packetBuffer.array(), null);
        } else if (replySeq == this.totalChunks - 1 && statusByte == 0) {
            // 结束
            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(this.gateway, "/C201/" + this.gateway.getId()), null);
            // Unregistering keeps any later replies away from handleResponse once the finish
            // command is out.
            MainServiceHelper.getInstance(SdkApplication.instance).unregisterListener(this.responseListener);
            this.closeInput();
            this.postStatus(MyApplication.instance.getString(R.string.tcp_update_finish_txt));
        } else if (replySeq == this.chunkIndex - 1) {
            // 等于上个发送的seq,统一处理
            if (statusByte == 0) {
                this.packetBuffer.flip();
                this.sendNextChunk();
            } else {
                ConnectionManager.getInstance().sendData(this.packetBuffer.array(), null);
            }
        } else if (replySeq < this.chunkIndex - 1) {
            // packetBuffer only holds the latest chunk, so a reply for an earlier chunk resends
            // the current packet.
            ConnectionManager.getInstance().sendData(this.packetBuffer.array(), null);
        } else {
            // A reply ahead of the last sent chunk is taken as acceptance and the next chunk goes
            // out.
            if (replySeq > this.chunkIndex - 1) {

                this.packetBuffer.flip();
                this.sendNextChunk();
            }

        }
    }

    private void postStatus(String msg) {
        Message message = new Message();
        message.obj = msg;
        message.what = 5;
        this.callback.sendMessage(message);
    }

    /**
     * Little-endian order: 258 (0x0102) becomes {0x02, 0x01}. value >> 8 sign-extends, but the
     * mask keeps only the high byte.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 255), (byte) (value >> 8 & 255)};
    }

    /**
     * Each call reads the next 1024 bytes of input, so chunks follow file order. The chunk is sent
     * as sequence chunkIndex, which is then advanced.
     */
    private void sendNextChunk() {
        short checksum = 0;

        try {
            this.input.read(this.chunkData);
        } catch (IOException e) {
            e.printStackTrace();
            this.cancel();
            return;
        }

        // The checksum is the sum of the 1024 unsigned bytes, wrapped to 16 bits. Example: 1024
        // bytes of 0xFF sum to 261120, which wraps to 0xFC00.
        for (int i = 0; i < 1024; ++i) {
            int value = this.chunkData[i] & 255;
            checksum = (short) (checksum + value);
        }

        this.packetBuffer.clear();
        this.packetBuffer.put(this.header);
        this.packetBuffer.put(this.magic);
        this.packetBuffer.put(this.aesKey);
        this.packetBuffer.put(this.commandPrefix.getBytes());
        this.packetBuffer.put(shortToBytes(this.chunkIndex));
        this.packetBuffer.put(this.chunkData);
        this.packetBuffer.put(shortToBytes(checksum));
        // array() passes the whole 1050-byte backing array. With an 8-byte aesKey the content
        // fills it exactly.
        ConnectionManager.getInstance().sendData(this.packetBuffer.array(), null);
        // The progress text has the form "index,total", for example "2,3" while the third of three
        // chunks goes out.
        this.postStatus(this.chunkIndex + "," + this.totalChunks);
        ++this.chunkIndex;
    }

    /**
     * Each reply bumps retryCount and re-arms the 5-second timeout before it is handled, so the
     * timer always counts from the latest reply.
     */
    private BaseCallback responseListener = new BaseCallback() {
        @Override
        public void handleResult(Object response, int cmd) {
            if (cmd == 10) {
                sendNextChunk();

            } else if (cmd == 11 && response != null) {
                retryCount++;
                //重置timeout

                timeoutHandler.removeMessages(0);
                Message msg = timeoutHandler.obtainMessage();
                msg.arg1 = retryCount;
                msg.what = 0;
                timeoutHandler.sendMessageDelayed(msg, 5 * 1000);

                EncryptedUpgrader.this.handleResponse(response);
            }

        }
    };

    public void start() {
        // VER_HEAD picks one of two fixed 4-byte headers: value 2 gives the first, and any other
        // value gives the second.
        if (this.gateway.VER_HEAD == 2) {
            this.header = new byte[]{(byte) 0, (byte) 2, (byte) 1, (byte) 1};
        } else {
            this.header = new byte[]{(byte) 0, (byte) 0, (byte) 1, (byte) 1};
        }

        this.finished = false;

        String stPath = null;
        try {
            if (this.useFile) {
                String version = this.gateway.getVer();
                // The data folder is named after the last three characters of the gateway version.
                // A version shorter than three characters makes substring throw, and the catch
                // then cancels.
                String folder = version.substring(version.length() - 3);
                File dir = SdkApplication.instance.getDir(folder, 0);
                stPath = dir.getPath() + "/" + this.fileName;
                File file = new File(stPath);
                this.input = new FileInputStream(file);
            }

            // On a freshly opened FileInputStream, available() gives the file length. The chunk
            // count is the ceiling of (size - 64) / 1024. Example: a 2564-byte file gives 2500 /
            // 1024 = 2 remainder 452, so 3 chunks.
            int fileSize = this.input.available();
            if ((fileSize - 64) % 1024 == 0) {
                this.totalChunks = (fileSize - 64) / 1024;
            } else {
                this.totalChunks = (fileSize - 64) / 1024 + 1;
            }

            // The gateway id, read as hex, becomes aesKey and is embedded in every chunk packet.
            this.aesKey = HexUtil.hexToBytes(this.gateway.getId());
            // skip the 64-byte file header
            byte[] verBytes = new byte[64];
            this.input.read(verBytes);
            // Only the request goes out here. Chunks start once the listener receives cmd 10.
            ConnectionManager.getInstance().sendData(AesPacketHelper.buildPacket(this.gateway, "/C103/" + this.gateway.getId()), null);

        } catch (Exception e) {
            // Any setup failure, including a missing file, ends here and detaches the listener.
            cancel();
        }
    }

    /**
     * Marks the upload finished and stops listening and reading. Nothing is sent to the gateway.
     */
    public void cancel() {
        this.finished = true;
        MainServiceHelper.getInstance(SdkApplication.instance).unregisterListener(this.responseListener);
        this.closeInput();
    }

    private void closeInput() {
        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only cancel() sets this to true. A completed transfer reports through postStatus instead.
     */
    public boolean isFinished() {
        return this.finished;
    }
}
