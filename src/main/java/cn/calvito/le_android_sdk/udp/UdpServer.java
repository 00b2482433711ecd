/*
 * Owns one lazily created Netty UDP channel bound to local port 4003, with broadcast and address
 * reuse enabled and a single UdpHandler in its pipeline. startServer blocks its caller until the
 * channel closes, so it belongs on a background thread. sendPacket writes to port 4002 of a given
 * address through the same channel. closeChannels shuts down the event loop and forgets the
 * channel.
 */
package cn.calvito.le_android_sdk.udp;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;

import java.net.InetSocketAddress;

public class UdpServer {

    public Channel serverChannel;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UdpServer instance;
    private NioEventLoopGroup workerGroup;

    public static UdpServer getInstance() {
        if (instance == null) {
            instance = new UdpServer();
        }

        return instance;
    }

    /**
     * Shutting down the worker group closes the channels registered on it, which ends the
     * closeFuture wait in startServer. Both fields are set to null, so sendPacket then returns -1.
     */
    public static void closeChannels() {
        LogUtil2.logError("clo port 1" + (instance == null));
        if (instance != null) {
            if (instance.workerGroup != null) {
                instance.workerGroup.shutdownGracefully();
                LogUtil2.logError("clo port 3");
                instance.workerGroup = null;
            }

            if (instance.serverChannel != null) {
                LogUtil2.logError("clo port 2");
                instance.serverChannel.closeFuture();
                instance.serverChannel = null;
            }

        }
    }

    /**
     * Blocks until the datagram is written. Returns 0 on success, -1 when no channel is bound, -2
     * when the failure message contains "Network is unreachable", and -3 for any other failure.
     * Example: calling it before startServer binds returns -1.
     */
    public int sendPacket(byte[] buffer, String ip) {
        if (this.serverChannel != null) {
            LogUtil2.logError("s u");

            try {
                this.serverChannel.writeAndFlush(new io.netty.channel.socket.DatagramPacket(Unpooled.wrappedBuffer(buffer), new InetSocketAddress(ip, 4002))).sync();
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
        io.netty.bootstrap.Bootstrap bootstrap = new io.netty.bootstrap.Bootstrap();
        workerGroup = new NioEventLoopGroup();
        bootstrap.group(workerGroup).channel(io.netty.channel.socket.nio.NioDatagramChannel.class)
                .option(ChannelOption.SO_REUSEADDR, Boolean.valueOf(true)).option(ChannelOption.SO_BROADCAST, Boolean.valueOf(true))
                .handler(new ChannelInitializer<io.netty.channel.socket.nio.NioDatagramChannel>() {
            @Override
            protected void initChannel(io.netty.channel.socket.nio.NioDatagramChannel ch) {
                ch.pipeline().addLast(new ChannelHandler[]{new UdpHandler()});
            }
        });

        try {
            // onStarted runs on the calling thread as soon as the bind succeeds, before the call
            // blocks on the close future.
            this.serverChannel = bootstrap.bind(4003).sync().channel();
            callback.onStarted();
            this.serverChannel.closeFuture().await();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed bind or start releases the event-loop threads before the error is reported.
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
                workerGroup = null;
            }
            // Bind failures report "error 4003" and other failures report "error 4004", but only
            // while the app is in the foreground; in the background the error is only printed.
            if (e.getMessage() != null && (e.getMessage().contains("bind failed") || e.getMessage().contains("already in use"))) {
                if (SdkApplication.inForeground) {
                    callback.onError("error 4003");
                }
            } else if (SdkApplication.inForeground && SdkApplication.inForeground) {
                callback.onError("error 4004");
            }
        }
    }

    public interface ServerCallback {
        void onStarted();

        void onError(String error);
    }


}
