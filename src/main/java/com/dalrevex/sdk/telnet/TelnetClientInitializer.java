/*
 * Builds the Netty pipeline for each Telnet channel. Incoming bytes are cut at line ends, decoded
 * as UTF-8 and passed to the listener; outgoing Strings are encoded as UTF-8 by the only outbound
 * handler. The last handler turns channel events into listener calls: becoming active calls
 * connectSuccess, each line calls sendMsg, and closing calls interuptConnect, all on the channel's
 * event-loop thread.
 */
package com.dalrevex.sdk.telnet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.Charset;

/**
 * Text in both directions. Received text is handed on a whole line at a time, without its line
 * end, as NewTelnetClient.parse expects, however the TCP reads split it.
 */
public class TelnetClientInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * Longest line the decoder holds, 65536 bytes; a longer one is dropped and reported to
     * exceptionCaught, which closes the channel.
     */
    private static final int MAX_LINE = 64 * 1024;
    private final TelentClientListener listener;

    public TelnetClientInitializer(TelentClientListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        // Must come before the StringDecoder, so a UTF-8 character split across two reads is
        // decoded whole. Text after the last line end, such as a prompt waiting for input, stays
        // buffered until a line end follows.
        ch.pipeline().addLast("lines", new LineBasedFrameDecoder(MAX_LINE));
        ch.pipeline().addLast("decoder", new StringDecoder(Charset.forName("UTF-8")));
        ch.pipeline().addLast("encoder", new StringEncoder(Charset.forName("UTF-8")));
        ch.pipeline().addLast(new SimpleChannelInboundHandler<String>() {
            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                super.channelActive(ctx);
                listener.connectSuccess();
            }

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, String msg) {
                listener.sendMsg(msg);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                listener.interuptConnect();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                // Closing fires channelInactive, so any failure ends in interuptConnect.
                cause.printStackTrace();
                ctx.close();
            }
        });
    }
}
