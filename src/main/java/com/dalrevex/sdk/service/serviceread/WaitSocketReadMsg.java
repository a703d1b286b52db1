package com.dalrevex.sdk.service.serviceread;

/**
 * socket等待
 */
public class WaitSocketReadMsg implements IServiceReadMsg {
}
