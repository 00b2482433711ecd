/*
 * Uploads a firmware file synchronously over a UdpSession, blocking the calling thread throughout.
 * startUpgrade() opens the file and checks the expected version and model tags against the first
 * 15 bytes of its 64-byte header. It then sends "/C103/", and the blocking reply must contain
 * "C104". sendAllChunks() sends each 1024-byte chunk and waits for its reply, with sendChunk()
 * resending until the reply's sequence and status accept it, and closes with an unanswered
 * "/C201/" packet. Outcomes reach the caller as what 5 Handler messages and through the static
 * errorCode, which UdpSession also writes.
 */
package cn.calvito.lskj.activity.upgrade.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.huayilighting.smart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.mina.core.buffer.IoBuffer;

public class PlainUpgrader {
    /**
     * Static, so all instances and UdpSession share it. startUpgrade() resets it to 0, and 16
     * marks a failure detected in this class.
     */
    public static int errorCode = 0;
    /**
     * Holds the seq whose failed reads UdpSession is counting. Each upgrade resets it to 0.
     */
    public static int lastRequestedSeq = 0;
    private String commandPrefix = "/C200/";
    private String fileName;
    private boolean useFile;
    /**
     * 1034 = "/C200/" 6 + seq 2 + data 1024 + checksum 2, so each chunk packet fills the buffer
     * exactly.
     */
    private IoBuffer packetBuffer = IoBuffer.allocate(1034);
    private boolean cancelled;
    private int chunkCount;
    private byte[] chunkData = new byte[1024];
    private String deviceId;
    private String versionTag;
    private String modelTag;
    private Handler callback;
    private Context context;
    private InputStream input;
    private UdpSession session;
    private short checksum;

    public PlainUpgrader(String host, String id, String ver, String tag, Handler handler, Context ctx, boolean useFileFlag, String fileNameStr) {
        this.fileName = fileNameStr;
        this.useFile = useFileFlag;
        this.versionTag = ver;
        this.modelTag = tag;
        this.deviceId = id;
        this.callback = handler;
        this.context = ctx;
        this.session = new UdpSession(host);
    }

    private void postStatus(String msg) {
        Message message = new Message();
        message.obj = msg;
        message.what = 5;
        this.callback.sendMessage(message);
    }


    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 255), (byte) (value >> 8 & 255)};
    }

    /**
     * Compares session.sequence and session.status, filled by the reply read during the preceding
     * send, with chunkIdx. With a sequence in 0..chunkCount, the same seq with status 0 or any
     * higher seq accepts the chunk. The same seq with a non-zero status, or a lower seq, resends
     * the packet and checks again by recursion, one stack frame per retry. A sequence out of
     * range, such as 2000000000, or a missing session sets cancelled and returns false. Example:
     * chunkIdx 4 with reply seq 3 resends chunk 4.
     */
    private boolean sendChunk(short chunkIdx) {
        boolean result = true;
        if (this.session != null && !cancelled) {
            if (this.session.sequence <= this.chunkCount && this.session.sequence >= 0) {
                if (this.session.sequence == chunkIdx) {
                    if (this.session.status == 0) {
                        this.packetBuffer.flip();
                    } else {
                        this.session.send(this.packetBuffer.array(), chunkIdx);
                        this.postStatus(chunkIdx + "," + this.chunkCount);
                        this.sendChunk(chunkIdx);
                    }
                } else if (this.session.sequence < chunkIdx) {
                    this.session.send(this.packetBuffer.array(), chunkIdx);
                    this.postStatus(chunkIdx + "," + this.chunkCount);
                    this.sendChunk(chunkIdx);
                } else if (this.session.sequence > chunkIdx) {
                    this.packetBuffer.flip();
                }
            } else {
                this.cancelled = true;
                result = false;
            }
        } else {
            this.cancelled = true;
            result = false;
        }

        return result;
    }

    /**
     * Chunks are read in file order after startUpgrade() has consumed the 64-byte header.
     */
    private void sendAllChunks() {
        short i;
        for (i = 0; i < this.chunkCount; ++i) {

            // cancel() from another thread nulls session, which stops the loop before the next
            // read.
            if (this.session == null) {
                return;
            }

            try {
                this.input.read(this.chunkData);
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 16;
                this.postStatus(this.context.getString(R.string.tcp_update_fail_txt));
                this.cancel();
                return;
            }

            // The checksum is the unsigned byte sum wrapped to 16 bits. Example: 1024 bytes of
            // 0x01 give 1024, sent as {0x00, 0x04}.
            this.checksum = 0;

            for (int j = 0; j < 1024; ++j) {
                this.checksum = (short) (this.checksum + (this.chunkData[j] & 255));
            }

            this.packetBuffer.clear();
            this.packetBuffer.put(this.commandPrefix.getBytes());
            this.packetBuffer.put(shortToBytes(i));
            this.packetBuffer.put(this.chunkData);
            this.packetBuffer.put(shortToBytes(this.checksum));
            // Blocks until one reply has been read, which sets session.sequence and status for
            // sendChunk.
            this.session.send(this.packetBuffer.array(), i);
            this.postStatus(i + "," + this.chunkCount);
            this.sendChunk(i);
            // cancel() nulls session, so a rejected chunk also skips the finish command below.
            if (this.cancelled) {
                this.cancel();
                break;
            }
        }

        String finishCommand = "/C201/" + this.deviceId;
        if (this.session != null) {
            // With retry false no reply is awaited, and seq 1000 goes unused.
            this.session.sendPacket(finishCommand.getBytes(), false, (short) 1000);
            this.postStatus(this.context.getString(R.string.tcp_update_finish_txt));
            this.session.close();
            this.session = null;
        }

    }

    /**
     * Returns only when the upload has finished or failed.
     */
    public void startUpgrade() {
        lastRequestedSeq = 0;
        errorCode = 0;

        String stPath = null;
        try {
            if (this.useFile) {
                // The file is looked up in the app data folder named by versionTag.
                File dir = SdkApplication.instance.getDir(this.versionTag, 0);
                stPath = dir.getPath() + "/" + this.fileName;
                File file = new File(stPath);
                this.input = new FileInputStream(file);
            }

            // chunkCount is the ceiling of (size - 64) / 1024. Example: 64 + 2048 bytes gives 2
            // chunks, and 64 + 2049 bytes gives 3.
            int fileSize = this.input.available();
            if ((fileSize - 64) % 1024 == 0) {
                this.chunkCount = (fileSize - 64) / 1024;
            } else {
                this.chunkCount = (fileSize - 64) / 1024 + 1;
            }

            // the 64-byte file header carries version and model tags
            byte[] verBytes = new byte[64];
            this.input.read(verBytes);
            // Only the first 15 header bytes are compared, decoded with the platform charset.
            String verInfo = new String(verBytes, 0, 15);
            if (verInfo.contains(this.versionTag) && verInfo.contains(this.modelTag)) {
                // Blocks until the host answers with "C104" or the session is closed from another
                // thread.
                this.session.send(("/C103/" + this.deviceId).getBytes(), (short) 1000);
                // Checked again because awaitReply can also return after close() without a "C104"
                // reply.
                if (this.session.lastResponse != null && this.session.lastResponse.contains("C104")) {
                    this.sendAllChunks();
                } else {
                    this.postStatus(this.context.getString(R.string.tcp_update_fail_txt));
                    errorCode = 16;
                    this.session.close();
                }
            } else {
                this.postStatus(this.context.getString(R.string.tcp_update_fail_txt));
                this.session.close();
                errorCode = 16;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 16;
            if (this.session != null) {
                this.session.close();
                this.session = null;
            }
        } finally {
            // The stream is closed here only when this method opened it from a file.
            if (this.useFile && this.input != null) {
                try {
                    this.input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets cancelled so sendChunk and the chunk loop stop. Closing the session's sockets also
     * aborts a receive blocked in it.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.session != null) {
            this.session.close();
            this.session = null;
        }

    }
}
