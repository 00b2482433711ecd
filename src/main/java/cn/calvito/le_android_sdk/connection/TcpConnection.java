/*
 * Keeps one TCP link to a gateway on port 6002. A ConnectThread opens the socket, publishes the
 * gateway as the application's current gateway, sends an opening request and then stays in
 * readLoop, passing each chunk it reads to DeviceManager. Status goes back to the owner's Handler
 * as message codes 992, 993, 995 and 996. A second Handler tracks liveness: each send arms its
 * timers, each read resets the miss count, and read errors post message 2 to choose between one
 * reconnect and a disconnect. The connected flag, reconnectPending and the streams are shared
 * between the connecting thread and that handler's thread.
 */
package cn.calvito.le_android_sdk.connection;

import android.os.Handler;
import android.os.Message;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.ConnectionManager;
import cn.calvito.le_android_sdk.command.DeviceManager;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnection {
    private GatewayInfo gatewayInfo;
    /**
     * ConnectThread sets this true once the streams exist. readLoop keeps reading, and the
     * heartbeat keeps sending, only while it is true.
     */
    public boolean connected;
    public boolean connecting;
    /**
     * Recorded by close; when it is true, readLoop ends without posting 996 or clearing the device
     * lists.
     */
    private boolean closedByUser;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private ConnectThread connectThread;
    private Handler callbackHandler;
    /**
     * Set on each successful connect and each read, and cleared when message 2 uses it, so one
     * read error leads to at most one reconnect until new data or a new connection sets it again.
     */
    private boolean reconnectPending;
    private final int STATE_DISCONNECTED = 0;
    private final int STATE_CONNECTING = 1;
    private final int STATE_CONNECTED = 2;
    /**
     * Counts message 1 timeouts since the last successful read; readLoop resets it to 0.
     */
    private int heartbeatCount = 0;
    public int maxHeartbeatCount = 100;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object, and that thread must have a looper.
     */
    private Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Message 0 is posted 20 s after the last send: it sends a "/C102/1" packet for
                // the current gateway and waits 3.2 s for a reply through message 1.
                case 0:
                    this.removeMessages(1);
                    if (connected && SdkApplication.getInstance().currentGateway != null) {
                        byte[] buf = AesPacketHelper.buildPacket(SdkApplication.getInstance().currentGateway, "/C102/1");
                        ConnectionManager.getInstance().sendData(buf, "");
                        this.removeMessages(1);
                        this.sendEmptyMessageDelayed(1, 3200L);
                    }
                    break;
                case 1:
                    // Example with the default limit of 100: the first miss (count 1, odd) reposts
                    // message 0 at once, sending another packet; the second miss (count 2, even)
                    // posts 993 and sends 1000 zero bytes.
                    ++heartbeatCount;
                    if (heartbeatCount < maxHeartbeatCount) {
                        if (heartbeatCount % 2 == 0) {
                            TcpConnection.this.getCallbackHandler().sendEmptyMessage(993);
                            byte[] buf = new byte[1000];
                            ConnectionManager.getInstance().sendData(buf, "");
                        } else {
                            heartbeatHandler.removeCallbacksAndMessages(null);
                            heartbeatHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // At 100 misses the owner gets 993 and all pending heartbeat messages are
                        // dropped, so the timers stay idle until send arms them again.
                        if (TcpConnection.this.getCallbackHandler() != null) {
                            TcpConnection.this.getCallbackHandler().sendEmptyMessage(993);
                        }

                        if (heartbeatHandler != null) {
                            heartbeatHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    break;
                case 2:
                    // readLoop posts message 2 after a timed-out or reset read. With the flag set,
                    // the link is redialled once; otherwise it is closed and 996 is reported.
                    if (reconnectPending) {
                        reconnectPending = false;
                        connect();
                    } else {
                        disconnect();
                        if (callbackHandler != null) {
                            callbackHandler.sendEmptyMessage(996);
                        }
                    }
            }
        }
    };

    /**
     * Runs on ConnectThread once the streams are open. currentGateway is set first so the 995
     * message carries it, and lists left from any earlier gateway are cleared before the "/C150/1"
     * request goes out.
     */
    private void onConnected() {
        Message msg = this.callbackHandler.obtainMessage();
        msg.what = 995;
        //保存当前连接的网关信息
        SdkApplication.getInstance().currentGateway = gatewayInfo;
        msg.obj = SdkApplication.getInstance().currentGateway;
        this.callbackHandler.sendMessage(msg);
        SdkApplication.getInstance().clearDeviceLists();
        this.send(AesPacketHelper.buildPacket(SdkApplication.getInstance().currentGateway, "/C150/1"));
    }

    public Handler getCallbackHandler() {
        return this.callbackHandler;
    }

    /**
     * Stops the heartbeat, flags a running ConnectThread so it drops a socket that connects later,
     * and closes the streams. Closing the input stream also ends a blocked read in readLoop with
     * an exception.
     */
    public void close(boolean byUser) {
        if (this.heartbeatHandler != null) {
            this.heartbeatHandler.removeCallbacksAndMessages(null);
        }

        if (this.connectThread != null) {
            this.connectThread.cancelled = true;
        }

        this.closedByUser = byUser;
        this.connected = false;
        this.closeStreams();
        this.connectThread = null;
    }

    /**
     * Every successful write rearms both timers, message 0 after 20 s and message 1 after 3.2 s,
     * so steady traffic postpones the heartbeat. A failed write or a missing stream reports 996
     * and disconnects.
     */
    public void send(byte[] data) {
        if (this.outputStream != null) {
            try {
                this.outputStream.write(data);
                this.outputStream.flush();
                this.heartbeatHandler.removeMessages(0);
                this.heartbeatHandler.sendEmptyMessageDelayed(0, 20000L);
                this.heartbeatHandler.removeMessages(1);
                this.heartbeatHandler.sendEmptyMessageDelayed(1, 3200L);
            } catch (Exception e) {
                this.callbackHandler.sendEmptyMessage(996);
                this.disconnect();
            }
        } else {
            this.callbackHandler.sendEmptyMessage(996);
            this.disconnect();
        }

    }

    public GatewayInfo getGatewayInfo() {
        return this.gatewayInfo;
    }

    public TcpConnection(GatewayInfo gateway, Handler handler) {
        this.gatewayInfo = gateway;
        this.callbackHandler = handler;
        // Creation time in milliseconds, used to tag this instance's log lines.
        this.logPrefix = String.valueOf(System.currentTimeMillis()) + ":";
    }

    /**
     * Each call starts a new ConnectThread to port 6002 of the gateway IP. The result arrives on
     * the callback handler as 995 on success or 992 on failure.
     */
    public void connect() {
        this.connecting = true;
        this.connectThread = new ConnectThread(this.gatewayInfo.getIp(), 6002);
        this.connectThread.start();
    }

    private void readLoop() {
        try {
            byte[] bytes = new byte[4096];

            while (this.connected) {
                // Blocks on the connecting thread. Every return of read, including end of stream,
                // clears the application's waitingForResponse flag.
                int length = this.inputStream.read(bytes);
                if (SdkApplication.getInstance().waitingForResponse) {
                    SdkApplication.getInstance().waitingForResponse = false;
                }

                // A read of at least one byte proves the link is alive: the miss count is reset,
                // the pending message 1 is cancelled, and the flag is set so a later read error
                // may reconnect.
                if (length != -1) {
                    this.reconnectPending = true;
                    this.heartbeatCount = 0;

                    if (this.heartbeatHandler != null) {
                        this.heartbeatHandler.removeMessages(1);
                    }

                    // The 4096-byte buffer is reused, so only the bytes actually read are copied
                    // out before they are handed on.
                    byte[] newBuffer = new byte[length];
                    System.arraycopy(bytes, 0, newBuffer, 0, length);
                    DeviceManager.getInstance().handleRawData(newBuffer);
                } else {
                    this.connected = false;

                    if (!this.closedByUser) {
                        this.callbackHandler.sendEmptyMessage(996);

                        if (this.heartbeatHandler != null) {
                            this.heartbeatHandler.removeCallbacksAndMessages(null);
                        }

                        SdkApplication.getInstance().clearDeviceLists();
                    }

                    LogUtil2.logError(this.logPrefix + "close res");
                    this.disconnect();
                }
            }
        } catch (Exception e) {
            // Timeouts and resets close the streams and leave the choice between reconnect and
            // disconnect to message 2, without reporting 996 here.
            if (e.getMessage() != null && e.getMessage().contains("Connection timed out")) {
                this.closeStreams();

                if (this.heartbeatHandler != null) {
                    this.heartbeatHandler.sendEmptyMessage(2);
                }

                return;
            }

            if (e.getMessage() != null && e.getMessage().contains("Connection reset by peer")) {
                this.closeStreams();

                if (this.heartbeatHandler != null) {
                    this.heartbeatHandler.sendEmptyMessage(2);
                }

                return;
            }

            // Any other failure reports 996 and clears the device lists, unless close was called
            // with byUser set to true.
            if (!this.closedByUser) {
                this.callbackHandler.sendEmptyMessage(996);

                if (this.heartbeatHandler != null) {
                    this.heartbeatHandler.removeCallbacksAndMessages(null);
                }

                SdkApplication.getInstance().clearDeviceLists();
            }

            this.disconnect();
            this.connected = false;
        } finally {
            // Runs on every exit; closeStreams sets each stream to null after closing it, so later
            // calls do nothing.
            this.closeStreams();
        }

    }

    /**
     * Synchronized, so the reading thread and the handler thread can't close the same streams at
     * the same time.
     */
    private synchronized void closeStreams() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }

            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        this.close(false);
    }

    private String logPrefix;

    /**
     * Dials the gateway and, on success, becomes the reading thread for the whole life of the
     * connection.
     */
    public class ConnectThread extends Thread {
        private String host = null;
        private int port = 0;
        public boolean cancelled;

        public ConnectThread(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                Socket socket = new Socket();
                // The connect timeout is 3000 ms; a timeout throws SocketTimeoutException and is
                // reported as 992.
                socket.connect(socketAddress, 3000);

                // cancelled is checked only here, after the connect returns, so a close during the
                // dial drops the new socket.
                if (cancelled) {
                    socket.close();
                    connecting = false;
                    return;
                }

                inputStream = new DataInputStream(socket.getInputStream());
                outputStream = new DataOutputStream(socket.getOutputStream());
                connecting = false;
                connected = true;
                // A fresh link allows one reconnect on its first read error.
                reconnectPending = true;
                onConnected();
                readLoop();
            } catch (SocketTimeoutException e) {
                connecting = false;
                connected = false;

                if (getCallbackHandler() != null) {
                    closeStreams();
                    getCallbackHandler().sendEmptyMessage(992);
                }
            } catch (ConnectException e) {
                connecting = false;
                connected = false;

                if (getCallbackHandler() != null) {
                    getCallbackHandler().sendEmptyMessage(992);
                }
            } catch (Exception e) {
                e.printStackTrace();
                connecting = false;
                connected = false;

                if (getCallbackHandler() != null) {
                    getCallbackHandler().sendEmptyMessage(992);
                }
            }

        }
    }
}
