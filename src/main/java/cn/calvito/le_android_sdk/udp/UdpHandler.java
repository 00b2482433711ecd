package cn.calvito.le_android_sdk.udp;

import cn.calvito.le_android_sdk.gateway.CommandBuilder;

import io.netty.b.i;
import io.netty.channel.aw;
import io.netty.channel.l;
import io.netty.channel.socket.d;
import io.netty.handler.timeout.IdleState;

public class UdpHandler extends aw {

    protected void readDatagram(l channelHandlerContext, d packet) {
        String remoteIP = packet.d().getAddress().toString().substring(1);
        i byteBuf2 = packet.f().b();

        if (byteBuf2 != null && byteBuf2.g() > 0) {
            byte[] responseBytes = new byte[byteBuf2.g()];
            byteBuf2.a(responseBytes);
            PacketDispatcher.dispatch(responseBytes, remoteIP);
        }

    }

    @Override
    public void a(l ctx, Object evt) throws InterruptedException {
        super.a(ctx, evt);
        if (evt instanceof io.netty.handler.timeout.a_2) {
            io.netty.handler.timeout.a_2 e = (io.netty.handler.timeout.a_2) evt;
            if (!e.a().equals(IdleState.READER_IDLE)) {
                if (e.a().equals(IdleState.WRITER_IDLE)) {
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(2), "255.255.255.255");
                    Thread.sleep(20);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(1), "255.255.255.255");
                    Thread.sleep(250);
                    UdpServer.getInstance().sendPacket(CommandBuilder.build(1), "255.255.255.255");
                } else if (e.a().equals(IdleState.ALL_IDLE)) {
                }
            }
        }
    }

    @Override
    protected void b(l channelHandlerContext, Object o) {
        d pacet = (d) o;
        readDatagram(channelHandlerContext, pacet);
    }
}
