package com.dalrevex.sdk.service.servicesend;

/**
 * 中断当前连接
 */

public class InteruptConnect implements IServiceSendMsg {
}
