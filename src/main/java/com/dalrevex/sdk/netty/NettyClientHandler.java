/*
 * Relays the Netty events of one connection to a NettyClientListener: connect, close, each decoded
 * string and errors. An error also closes the channel, shows a disconnect toast and exits through
 * ActivityUtils.
 */
package com.dalrevex.sdk.netty;

import com.blankj.utilcode.util.ToastUtils;
import com.dalrevex.sdk.R;
import com.dalrevex.sdk.util.ActivityUtils;
import com.dalrevex.sdk.util.LogcatUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NettyClientHandler extends ChannelInboundHandlerAdapter {
    private NettyClientListener listener;

    public NettyClientHandler(NettyClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        LogcatUtil.d("连接成功");
        // connectSuccess runs 500 ms later on its own thread; shutdown right after scheduling
        // still lets that delayed task run, since a ScheduledThreadPoolExecutor keeps delayed
        // tasks after shutdown by default.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                listener.connectSuccess();
            }
        }, 500, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        LogcatUtil.d("连接关闭");
        listener.interuptConnect();
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        super.channelRead(ctx, msg);
        // The cast holds because the StringDecoder ahead of this handler turns each read into a
        // String.
        String str = (String) msg;
        LogcatUtil.d(str);
        listener.sendMsg(str);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Closing an active channel also fires channelInactive, so the listener gets
        // interuptConnect as well as exception.
        ctx.close();
        LogcatUtil.d("连接异常：" + cause.getMessage() + "\n" +cause.getStackTrace());
        cause.printStackTrace();
        ToastUtils.showLong(R.string.public_disconnect);
        ActivityUtils.getActivityUtils().exit();
        listener.exception();
    }
}
