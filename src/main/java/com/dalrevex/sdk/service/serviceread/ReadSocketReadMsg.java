package com.dalrevex.sdk.service.serviceread;

/**
 * socket读取
 */
public class ReadSocketReadMsg implements IServiceReadMsg {
}
