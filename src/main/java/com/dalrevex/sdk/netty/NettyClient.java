/*
 * Opens one TCP connection to the device at Const.SERVERPORT with Netty and sends commands over
 * it. run builds the channel, whose pipeline turns incoming bytes into UTF-8 strings for
 * NettyClientHandler and outgoing byte arrays into buffers, then holds its caller's thread until
 * the channel closes. The channel field set by run is what isActive, both sendData methods,
 * closeConnection and disConnect act on, so they do nothing before run has connected.
 */
package com.dalrevex.sdk.netty;

import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.SpeedLogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.codec.string.StringDecoder;

import java.net.ConnectException;
import java.nio.charset.Charset;

public class NettyClient {
    /**
     * Null until a connect succeeds, which lets run's catch tell a failed connect from an error
     * that came later on a live channel.
     */
    private ChannelFuture channelFuture;
    private Channel channel;
    private NettyClientHandler nettyClientHandler;
    private NettyClientListener listener;

    public NettyClient(NettyClientListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the channel closes or the connect fails, then shuts the event loop down, so it
     * must not run on the UI thread. A failed connect or a ConnectException reaches the listener;
     * other failures are only logged.
     */
    public void run(String IP) throws Exception {
        EventLoopGroup worker = new NioEventLoopGroup();
        // Created before the bootstrap so that the initializer below adds this one handler
        // instance to the channel's pipeline.
        nettyClientHandler = new NettyClientHandler(listener);
        try {
            Bootstrap boot = new Bootstrap();
            boot.group(worker);
            boot.channel(NioSocketChannel.class);
            boot.option(ChannelOption.SO_KEEPALIVE, true);
            boot.option(ChannelOption.TCP_NODELAY, true);
            boot.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000);
            // There is no framing: a reply is parsed per read, so a read takes all that has come
            // (the default buffer shrinks after small replies and would cut longer ones).
            boot.option(ChannelOption.RCVBUF_ALLOCATOR, new FixedRecvByteBufAllocator(64 * 1024));
            boot.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    ch.pipeline().addLast("decoder", new StringDecoder(Charset.forName("UTF-8")));
                    ch.pipeline().addLast(nettyClientHandler);
                    ch.pipeline().addLast("encoder", new ByteArrayEncoder());
                }
            });
            // sync rethrows a failed connect, including the 3000 ms connect timeout, into the
            // catch below before channelFuture is assigned.
            channelFuture = boot.connect(IP, Const.SERVERPORT).sync();
            channel = channelFuture.channel();
            channel.closeFuture().sync();
        } catch (Exception e) {
            System.out.println(">>>>>>连接失败");
            LogcatUtil.d(e.getMessage());
            e.printStackTrace();
            if (e instanceof ConnectException || channelFuture == null) {
                if (listener != null) {
                    listener.connectFaile(e);
                }
            }
        } finally {
            // Waits until the event loop has stopped, so no Netty thread of this run is left when
            // run returns.
            worker.shutdownGracefully().sync();
        }
    }

    public void closeConnection() {

        // Setting channel to null right after close makes isActive and sendData treat the client
        // as unconnected at once, without waiting for the close to finish.
        if (channel != null && channel.isOpen()) {
            channel.close();
            channel = null;
        }
    }

    public void disConnect() {
        // Unlike closeConnection, this keeps the channel reference; isActive turns false once the
        // disconnect completes.
        if (channel != null && channel.isActive()) {
            LogcatUtil.d("主动断开");
            channel.disconnect();
        }

    }


    public boolean isActive() {
        if (channel != null && channel.isActive()) {
            return true;
        }

        return false;
    }

    /**
     * Writes str as bytes in the platform default charset and blocks until the write finishes; a
     * failed write is only logged and the caller is not told.
     */
    public void sendData(String str) {
        if (!isActive()) {
            return;
        }
        LogcatUtil.d(str);
        SpeedLogUtil.getSpeedLogUtil().write("发送的数据：" + str);
        try {
            ChannelFuture channelFuture = channel.writeAndFlush(str.getBytes());
            channelFuture.sync().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    channelFuture.channel();
                    channelFuture.isSuccess();
                }

            });

        } catch (Exception e) {
            LogcatUtil.d(e.getMessage() + "\n" + str.getClass().getName());
        }
    }

    /**
     * Returns as soon as the write is queued; its outcome is not reported to the caller.
     */
    public void sendData(byte[] bytes) {
        if (!isActive()) {
            return;
        }
        ChannelFuture channelFuture = channel.writeAndFlush(bytes);
        channelFuture.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                channelFuture.isSuccess();
            }
        });
    }

    /**
     * Waits, without reacting to interrupts, on the connect future of the last run.
     */
    public void wait2() {
        channelFuture.awaitUninterruptibly();
    }

    public void read() {
        channel.read();
    }



}
