package cn.calvito.le_android_sdk.udp;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;

import io.netty.b.al;
import io.netty.channel.ChannelHandler;
import io.netty.channel.b.d;
import io.netty.channel.e;
import io.netty.channel.o;
import io.netty.channel.q;

import java.net.InetSocketAddress;

public class UdpServer {

    public e serverChannel;
    private static UdpServer instance;
    private d workerGroup;

    public static UdpServer getInstance() {
        if (instance == null) {
            instance = new UdpServer();
        }

        return instance;
    }

    public static void closeChannels() {
        LogUtil2.logError("clo port 1" + (instance == null));
        if (instance != null) {
            if (instance.workerGroup != null) {
                instance.workerGroup.n();
                LogUtil2.logError("clo port 3");
                instance.workerGroup = null;
            }

            if (instance.serverChannel != null) {
                LogUtil2.logError("clo port 2");
                instance.serverChannel.n();
                instance.serverChannel = null;
            }

        }
    }

    public int sendPacket(byte[] buffer, String ip) {
        if (this.serverChannel != null) {
            LogUtil2.logError("s u");

            try {
                this.serverChannel.b(new io.netty.channel.socket.d(al.b(buffer), new InetSocketAddress(ip, 4002))).f();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.logError("send err :" + e.getMessage());
                if (e.getMessage() != null && e.getMessage().contains("Network is unreachable")) {
                    return -2;
                }

                return -3;
            }
        } else {
            LogUtil2.logError("s  null");
            return -1;
        }
    }

    public void startServer(ServerCallback callback) {
        LogUtil2.logError("u init");
        io.netty.a.c bootstrap = new io.netty.a.c();
        workerGroup = new d();
        ((io.netty.a.c) ((io.netty.a.c) ((io.netty.a.c) ((io.netty.a.c) bootstrap.a(workerGroup)).a(io.netty.channel.socket.a.a_2.class))
                .a(q.q, Boolean.valueOf(true))).a(q.m, Boolean.valueOf(true)))
                .a(new o<io.netty.channel.socket.a.a_2>() {
            @Override
            protected void a(io.netty.channel.socket.a.a_2 ch) {
                ch.d().a(new ChannelHandler[]{new UdpHandler()});
            }
        });

        try {
            this.serverChannel = bootstrap.a(4003).f().e();
            callback.onStarted();
            this.serverChannel.n().g();
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null && (e.getMessage().contains("bind failed") || e.getMessage().contains("already in use"))) {
                if (SdkApplication.debugMode) {
                    callback.onError("error 4003");
                }
            } else if (SdkApplication.debugMode && SdkApplication.debugMode) {
                callback.onError("error 4004");
            }
        }
    }

    public interface ServerCallback {
        void onStarted();

        void onError(String error);
    }


}
