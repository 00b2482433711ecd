/*
 * Runs gateway discovery on the local network and reports the gathered lists. Creating the
 * singleton starts a UDP server on a cached thread pool. start() broadcasts time-sync commands in
 * three packet forms and queues the HTTP fetch. On non-cloud setups it also queues a pass that
 * applies stored keys, then arms a two-second timeout. When the timeout fires, running drops to
 * false and the listener receives gatewayList, localGatewayList and remoteGatewayList from
 * SdkApplication. GatewayNotifier shares the Handler set here and posts per-gateway updates only
 * while running is false.
 */
package cn.calvito.le_android_sdk.gateway;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import cn.calvito.le_android_sdk.listener.GatewayListener;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.le_android_sdk.udp.UdpServer;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.GatewayKey;
import cn.calvito.sdk.MyAES.GatewayKeyDao;

import io.netty.buffer.Unpooled;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayManager {
    public static GatewayManager instance;
    /**
     * True from start() until the timeout message arrives. GatewayNotifier reads it to hold back
     * single-gateway messages during a scan.
     */
    public boolean running = false;

    private Context context;
    private Handler handler;
    private Handler timeoutHandler;
    private GatewayListener listener;
    private ExecutorService executor;

    /**
     * Set when a broadcast was due but no channel existed. The next successful onStarted clears it
     * and sends the discovery burst.
     */
    public boolean pendingReconnect = false;

    private GatewayManager() {
        // Handler() binds to the calling thread's Looper, so the first getInstance call must run
        // on a thread that has one, such as the main thread.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                running = false;
                if (listener != null) {
                    listener.onGatewaysLoaded(SdkApplication.instance.gatewayList,
                            SdkApplication.instance.localGatewayList, SdkApplication.instance.remoteGatewayList);
                }

                // If the UDP server still has no channel after the scan window, another start is
                // attempted, and onStarted then sends the burst.
                if (UdpServer.getInstance().serverChannel == null) {
                    pendingReconnect = true;
                    connectChannel();
                }
            }
        };
        context = SdkApplication.instance.getApplicationContext();
        executor = Executors.newCachedThreadPool();

        connectChannel();
    }

    /**
     * Created on first use and kept until release() clears it.
     */
    public static GatewayManager getInstance() {
        if (instance == null) {
            instance = new GatewayManager();
        }
        return instance;
    }

    private void postMessage(int state, int arg1, GatewayInfo saveinfo) {
        // Messages are dropped silently until setHandler has been called.
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = state;
        message.arg1 = arg1;
        message.obj = saveinfo;
        handler.sendMessage(message);
    }

    public static void release() {
        UdpServer.closeChannels();
        if (instance != null) {
            // shutdown lets queued and running tasks finish but accepts no new ones. Clearing both
            // singletons makes the next getInstance build a fresh manager and UDP server.
            instance.executor.shutdown();
            instance.timeoutHandler.removeCallbacksAndMessages(null);
            instance = null;
            GatewayNotifier.instance = null;
        }
    }

    private void applyStoredKeys() {
        // Runs only when the account key passes AesPacketHelper.checkAccountKey; otherwise nothing
        // is changed or posted.
        if (AesPacketHelper.checkAccountKey(SdkApplication.instance, SdkApplication.instance.getAccountKey())) {
            synchronized (SdkApplication.getInstance().localGatewayList) {
                ArrayList<GatewayKey> keyList = GatewayKeyDao.getInstance(context).queryAll();
                ArrayList<GatewayInfo> mLisKey = new ArrayList<>();
                for (int i = 0; i < SdkApplication.getInstance().localGatewayList.size(); i++) {
                    if (keyList != null) {
                        for (GatewayKey key : keyList) {
                            // A local gateway matches when its id contains the stored key's
                            // gateway id, and the first matching key wins.
                            if (SdkApplication.getInstance().localGatewayList.get(i).getId().contains(key.getGatewayID())) {
                                SdkApplication.getInstance().localGatewayList.get(i).newKey = key.getKey();
                                SdkApplication.getInstance().localGatewayList.get(i).newIv = key.getIv();
                                SdkApplication.getInstance().localGatewayList.get(i).isBind = true;
                                SdkApplication.getInstance().localGatewayList.get(i).setMode(3);
                                mLisKey.add(SdkApplication.getInstance().localGatewayList.get(i));
                                break;
                            }
                        }
                    }
                }
                // Matched entries are saved and then removed in one step after the loop, so the
                // index i stays valid while scanning.
                if (mLisKey.size() > 0) {
                    for (GatewayInfo info : mLisKey) {
                        SdkApplication.getInstance().saveGateway(info);
                    }
                    SdkApplication.getInstance().localGatewayList.removeAll(mLisKey);
                }
            }
            // Posts what 0 and arg1 2 with no object, even when no key matched.
            postMessage(0, 2, null);
        }
    }

    private void connectChannel() {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                UdpServer.getInstance().startServer(new UdpServer.ServerCallback() {
                    @Override
                    public void onStarted() {
                        LogUtil2.logError("c ok");
                        if (pendingReconnect) {
                            pendingReconnect = false;
                            // This is the same burst as in start(): raw, then V2, then the default
                            // packet twice, with pauses of 20 ms and 250 ms.
                            UdpServer.getInstance().sendPacket(CommandBuilder.build(0), ServerConfig.broadcastAddress);
                            UdpServer.getInstance().sendPacket(CommandBuilder.build(2), ServerConfig.broadcastAddress);
                            SystemClock.sleep(20);
                            UdpServer.getInstance().sendPacket(CommandBuilder.build(1), ServerConfig.broadcastAddress);
                            SystemClock.sleep(250);
                            UdpServer.getInstance().sendPacket(CommandBuilder.build(1), ServerConfig.broadcastAddress);
                        }
                    }

                    @Override
                    public void onError(final String message) {
                        // Toasts are posted through the Handler so the Toast is made on that
                        // Handler's thread. They are shown only while the app is in the
                        // foreground.
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (SdkApplication.getInstance().inForeground) {
                                    Toast.makeText(SdkApplication.getInstance(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        // The same Handler also receives GatewayNotifier's per-gateway messages.
        GatewayNotifier.getInstance().setHandler(handler);
    }

    public void start(GatewayListener listener, boolean silent) {
        this.listener = listener;
        running = true;

        if (silent) {
            // Silent starts call clearGatewayLists before anything else is queued.
            SdkApplication.instance.clearGatewayLists();
        }

        if (!SdkApplication.useIoteServer) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    applyStoredKeys();
                }
            });
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (UdpServer.getInstance().serverChannel != null) {
                    // Only the first send's return value is checked. -2 shows "No Network", -1 or
                    // -3 shows "Network Error", and any other value shows nothing.
                    int result = UdpServer.getInstance().sendPacket(CommandBuilder.build(0), ServerConfig.broadcastAddress);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(2), ServerConfig.broadcastAddress);
                    SystemClock.sleep(20);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(1), ServerConfig.broadcastAddress);
                    SystemClock.sleep(250);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(1), ServerConfig.broadcastAddress);

                    if (result == -2) {
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (SdkApplication.getInstance().inForeground) {
                                    Toast.makeText(SdkApplication.getInstance(), "No Network", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else if (result == -1 || result == -3) {
                        if (handler == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (SdkApplication.getInstance().inForeground) {
                                    Toast.makeText(SdkApplication.getInstance(), "Network Error", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                } else {
                    LogUtil2.logError("channel == null");
                    // The burst is then sent from onStarted once the server comes up.
                    pendingReconnect = true;
                }
            }
        });
        GatewayFetcher.fetchGateways(executor);
        // Any earlier timeout is dropped first, so repeated start calls leave a single report two
        // seconds after the last call.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.sendEmptyMessageDelayed(0, 2 * 1000);
    }

    public void sendData(byte[] bytes, String ip) {
        try {
            // The packet goes straight to the gateway's IP on port 4002.
            DatagramPacket packet = new DatagramPacket(Unpooled.wrappedBuffer(bytes), new InetSocketAddress(ip, 4002));
            // sync blocks the calling thread until the write completes; an interrupt is only
            // printed.
            UdpServer.getInstance().serverChannel.writeAndFlush(packet).sync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void refreshGateways() {
        // Reloads the HTTP gateway list without a broadcast or a new timeout.
        GatewayFetcher.fetchGateways(executor);
    }
}
