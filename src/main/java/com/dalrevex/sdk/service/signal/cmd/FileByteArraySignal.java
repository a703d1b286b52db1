/*
 * Wraps one byte chunk of the image upload and hands itself to ServiceEngine while being
 * constructed, so creating an instance is what sends it.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.service.ServiceEngine;

/**
 * One chunk (at most 1024 bytes) of an ONU image, sent between DownloadImageStartSignal and
 * DownloadImageEndSignal. NettyClientManager writes getFile() as raw bytes; getSignal() is not
 * used for it.
 */
public class FileByteArraySignal extends BaseSignal {
    private byte[] file;

    /**
     * Sends itself: the upgrade loop builds one per chunk and keeps no reference. The chunk is
     * copied because the caller reuses its read buffer for the next chunk.
     */
    public FileByteArraySignal(byte[] file) {
        // The clone happens before the send, so the queued signal owns its bytes; a null array
        // throws here, before anything is sent.
        this.file = file.clone();
        ServiceEngine.getServiceEngine().sendDataToService(this);
    }

    public byte[] getFile() {
        return file;
    }
}
