package com.dalrevex.sdk.service.signal.cmd;

/**
 * Never written to the device: NewSocketClient.addSignal takes it as an order to drop the
 * buffered reply text and forget the current command.
 */
public class ClearSignal extends BaseSignal {
}
