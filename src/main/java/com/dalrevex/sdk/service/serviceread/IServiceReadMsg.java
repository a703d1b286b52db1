package com.dalrevex.sdk.service.serviceread;

/**
 * 发往服务的消息：信号、telnet 信号和控制消息
 */
public interface IServiceReadMsg {
}
