/*
 * Wraps one Netty TCP connection to a telnet host. run connects, stores the channel and then
 * blocks the calling thread until the connection closes, so it needs its own thread. channelSend
 * appends CRLF and writes only while the channel is active, otherwise it drops the line silently.
 * Incoming data passes through the pipeline that TelnetClientInitializer builds with the listener.
 * close ends the connection, which lets run return and shut down its event loop group.
 */
package com.dalrevex.sdk.telnet;

import com.dalrevex.sdk.util.LogcatUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ConnectException;

public class TelnetClient {

    private final String host;
    private final int port;
    private TelentClientListener listener;
    private Channel ch;

    public TelnetClient(TelentClientListener listener, String host, int port) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    public void channelSend(String msg) {
        LogcatUtil.i(msg);
        if (isActive()) {
            ch.writeAndFlush(msg + "\r\n");
        }
    }

    public boolean isActive() {
        Channel ch = this.ch;
        return ch != null && ch.isActive();
    }

    public void run() throws Exception {

        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                    .handler(new TelnetClientInitializer(listener));

            ChannelFuture f = b.connect(host, port).sync();
            ch = f.channel();
            f.channel().closeFuture().sync();
        } catch (Exception e) {
            e.printStackTrace();
            // A refused connection, or any failure before a channel was stored, is reported to the
            // listener as a connect timeout; errors after connecting are only printed.
            if (e instanceof ConnectException || ch == null) {
                if (listener!=null){
                    listener.connectTimeOut();
                }
            }
        } finally {
            group.shutdownGracefully();
        }
    }

    public void close() {
        Channel ch = this.ch;
        if (ch != null && ch.isActive()) {
            LogcatUtil.d("关闭");
            this.ch.close();
        }
    }
}
