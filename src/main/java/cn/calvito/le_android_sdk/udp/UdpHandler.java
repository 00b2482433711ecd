/*
 * Receives each UDP datagram on a Netty channel, copies its readable bytes and the sender's dotted
 * IP, and hands both to PacketDispatcher. On a writer-idle event it broadcasts command 2 and then
 * command 1 twice to the configured broadcast address, pausing 20 ms and then 250 ms between
 * sends.
 */
package cn.calvito.le_android_sdk.udp;

import cn.calvito.le_android_sdk.gateway.CommandBuilder;
import cn.calvito.le_android_sdk.common.ServerConfig;

import io.netty.buffer.ByteBuf;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.timeout.IdleState;

public class UdpHandler extends SimpleChannelInboundHandler<Object> {

    protected void readDatagram(ChannelHandlerContext channelHandlerContext, DatagramPacket packet) {
        // InetAddress.toString gives "/a.b.c.d" when no host name is attached, so dropping the
        // first character leaves the address string that PacketDispatcher compares with the
        // current gateway's IP.
        String remoteIP = packet.sender().getAddress().toString().substring(1);
        ByteBuf content = packet.content();

        // Empty datagrams are dropped before dispatch.
        if (content != null && content.readableBytes() > 0) {
            byte[] responseBytes = new byte[content.readableBytes()];
            content.readBytes(responseBytes);
            PacketDispatcher.dispatch(responseBytes, remoteIP);
        }

    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Passes the event on down the pipeline before acting on it.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof io.netty.handler.timeout.IdleStateEvent) {
            io.netty.handler.timeout.IdleStateEvent e = (io.netty.handler.timeout.IdleStateEvent) evt;
            if (!e.state().equals(IdleState.READER_IDLE)) {
                if (e.state().equals(IdleState.WRITER_IDLE)) {
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(2), ServerConfig.broadcastAddress);
                    // The sleeps run on the channel's event-loop thread, so reads on that loop
                    // wait about 270 ms.
                    Thread.sleep(20);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(1), ServerConfig.broadcastAddress);
                    Thread.sleep(250);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(1), ServerConfig.broadcastAddress);
                } else if (e.state().equals(IdleState.ALL_IDLE)) {
                }
            }
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) {
        // UdpServer binds a datagram channel with only this handler, so messages arrive as
        // DatagramPacket.
        DatagramPacket pacet = (DatagramPacket) o;
        readDatagram(channelHandlerContext, pacet);
    }
}
