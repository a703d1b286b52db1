/*
 * One Handler drives the upgrade: it receives the service's replies and also takes progress, end
 * and failure messages from a background SendThread. waitStart and waitEnd match each reply to the
 * step in progress, and one replyTimeOut runnable guards whichever reply is awaited. The handler
 * and SendThread share sending and, under ackLock, ackResult. Every SendThread message carries a
 * generation number, so end(), close() or a retry can orphan an older thread. Set the listener
 * before start(), and call close() when done so the handler stops getting replies.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.DownloadImageEndReply;
import com.dalrevex.sdk.service.replys.cmd.DownloadImageStartReply;
import com.dalrevex.sdk.service.replys.cmd.FileByteArrayReply;
import com.dalrevex.sdk.service.signal.cmd.DownloadImageEndSignal;
import com.dalrevex.sdk.service.signal.cmd.DownloadImageStartSignal;
import com.dalrevex.sdk.service.signal.cmd.FileByteArraySignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sends a firmware image to the device, in the steps of the older UpgradeEngineActivity:
 * DownloadImageStartSignal (CMD:25); once it is answered the file goes out as raw 1024-byte
 * FileByteArraySignal chunks, waiting after every 132 chunks for the device's FileByteArrayReply
 * (CMD:27) for up to 5 s; then DownloadImageEndSignal (CMD:26), whose reply carries the result:
 * INFO "0" the image is good and the device reboots, "7" the file did not arrive whole, "8" the
 * check failed. The first failure reported by the device is retried once from the start.
 * Listener calls come on the thread that built the operation.
 */
public class UpgradeOperation extends BaseOperation {
    /**
     * Every chunk but the last is exactly this size, since readChunk fills the buffer before
     * returning.
     */
    private static final int CHUNK_SIZE = 1024;
    /**
     * One batch is 132 × 1024 = 135,168 bytes; the thread stops after each batch until the device
     * confirms it.
     */
    private static final int CHUNKS_PER_ACK = 132;
    private static final long ACK_TIME_OUT = 5000;
    private static final long START_TIME_OUT = 10 * 1000;
    // the device checks the whole image before it answers CMD:26
    private static final long END_TIME_OUT = 60 * 1000;
    // pause between the last chunk and CMD:26, so the command does not run into the raw bytes
    private static final long END_DELAY = 1000;

    /**
     * What codes of SendThread's own messages; their obj is null, arg1 holds the percent and arg2
     * the sender's generation.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_SEND_END = 2;
    private static final int MSG_SEND_FAIL = 3;

    private OnUpgradeOperationListener listener;
    private String imgFilePath;
    /**
     * Cleared by start() and set by the first failOrRetry, so each start() gets exactly one
     * automatic retry.
     */
    private boolean retried;
    /**
     * Set just before a question is sent and cleared by its first answer or by the time-out, so
     * late or repeated answers are dropped.
     */
    private boolean waitStart = false;
    private boolean waitEnd = false;
    private volatile boolean sending = false;
    // Bumped by every new send and by end()/close(); messages of an older SendThread are dropped.
    private int generation = 0;
    private final Object ackLock = new Object();
    // the latest batch answer, null while waiting; guarded by ackLock
    private Boolean ackResult;

    /**
     * Replies are told apart by obj type first; only messages with a null obj and the current
     * generation in arg2 reach the what codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof DownloadImageStartReply) {
                if (!waitStart) {
                    return;
                }
                waitStart = false;
                handler.removeCallbacks(replyTimeOut);
                if (((DownloadImageStartReply) msg.obj).isSuccess) {
                    if (listener != null) {
                        listener.startSendFile();
                    }
                    // sending must be true before the thread starts, or its loop ends at once; the
                    // new generation makes messages of any earlier thread stale.
                    sending = true;
                    new SendThread(imgFilePath, ++generation).start();
                } else {
                    failOrRetry("设备拒绝升级");
                }
            } else if (msg.obj instanceof FileByteArrayReply) {
                // Any FileByteArrayReply is stored and wakes waitAck; SendThread clears the value
                // at the start of each batch, so an answer stored during the previous batch does
                // not count for this one.
                synchronized (ackLock) {
                    ackResult = ((FileByteArrayReply) msg.obj).upgradeSuccess;
                    ackLock.notifyAll();
                }
            } else if (msg.obj instanceof DownloadImageEndReply) {
                if (!waitEnd) {
                    return;
                }
                waitEnd = false;
                handler.removeCallbacks(replyTimeOut);
                String info = ((DownloadImageEndReply) msg.obj).info;
                if ("0".equals(info)) {
                    if (listener != null) {
                        // a retried upgrade asks for the longer wait for the reboot
                        if (retried) {
                            listener.upgradeSuccess(true);
                        } else {
                            listener.upgradeSuccess();
                        }
                    }
                } else {
                    // Any other INFO, such as "7" or "8", goes through failOrRetry and may restart
                    // the upgrade once.
                    failOrRetry(info);
                }
            } else if (msg.obj != null || msg.arg2 != generation) {
                // a reply of no interest here, or news from a cancelled SendThread
                return;
            } else if (msg.what == MSG_PROGRESS) {
                if (listener != null) {
                    listener.onUpgradeProgress(msg.arg1);
                }
            } else if (msg.what == MSG_SEND_END) {
                if (listener != null) {
                    listener.sendFileEnd();
                }
                sendEnd();
            } else if (msg.what == MSG_SEND_FAIL) {
                // The device answers CMD:26 with its own error ("7": not all of the file came).
                sendEnd();
            }
        }
    };

    // The start and the end questions are never awaited at once, so one time-out serves both.
    private Runnable replyTimeOut = new Runnable() {
        @Override
        public void run() {
            // Acts only while a reply is still awaited; unlike a device error, a missing reply is
            // reported at once without a retry.
            if (waitStart || waitEnd) {
                waitStart = false;
                waitEnd = false;
                if (listener != null) {
                    listener.upgradeFail("设备无响应");
                }
            }
        }
    };

    public UpgradeOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Starts the upgrade with the image at imgFilePath.
     */
    public void start(String imgFilePath) {
        this.imgFilePath = imgFilePath;
        retried = false;
        if (imgFilePath == null || !new File(imgFilePath).isFile()) {
            if (listener != null) {
                listener.upgradeFail("文件不存在");
            }
            return;
        }
        sendStart();
    }

    private void sendStart() {
        waitStart = true;
        ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageStartSignal());
        handler.postDelayed(replyTimeOut, START_TIME_OUT);
    }

    private void sendEnd() {
        waitEnd = true;
        ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageEndSignal());
        handler.postDelayed(replyTimeOut, END_TIME_OUT);
    }

    private void failOrRetry(String error) {
        LogcatUtil.d("升级失败：" + error);
        // The retry begins again at CMD:25 with retried left true, so a second failure reaches
        // upgradeFail.
        if (!retried) {
            retried = true;
            if (listener != null) {
                listener.retry();
            }
            sendStart();
        } else if (listener != null) {
            listener.upgradeFail(error);
        }
    }

    /**
     * Cancels the upgrade: sending stops, the device is told the download is over, and no
     * further result is reported.
     */
    public void end() {
        // Taken before cancel() clears the flags; CMD:26 is sent only if an upgrade was in
        // progress.
        boolean running = waitStart || sending || waitEnd;
        cancel();
        if (running) {
            ServiceEngine.getServiceEngine().sendDataToService(new DownloadImageEndSignal());
        }
    }

    // Stops sending and waiting; news of the cancelled run is then ignored.
    private void cancel() {
        // Messages the current SendThread posts after this point carry an old generation and are
        // dropped by the handler.
        generation++;
        sending = false;
        // Wakes a SendThread blocked in waitAck so it sees sending false and leaves.
        synchronized (ackLock) {
            ackLock.notifyAll();
        }
        waitStart = false;
        waitEnd = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void close() {
        super.close();
        cancel();
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setOnUpgradeOperationListener(OnUpgradeOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the file and sends it chunk by chunk, reporting progress in whole percent.
     */
    private class SendThread extends Thread {
        private final String path;
        private final int sendGeneration;

        SendThread(String path, int sendGeneration) {
            this.path = path;
            this.sendGeneration = sendGeneration;
        }

        @Override
        public void run() {
            File file = new File(path);
            // Taking the max with 1 keeps the percent division off zero for an empty file, which
            // then sends no chunk and goes straight to CMD:26 after END_DELAY.
            long size = Math.max(file.length(), 1);
            long sent = 0;
            int chunks = 0;
            int lastPercent = -1;
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] buf = new byte[CHUNK_SIZE];
                int read;
                while (sending && (read = readChunk(in, buf)) > 0) {
                    // True at chunk 0, 132, 264 and so on, that is, before the first chunk of each
                    // batch.
                    if (chunks % CHUNKS_PER_ACK == 0) {
                        synchronized (ackLock) {
                            ackResult = null;
                        }
                    }
                    // The signal sends itself; only the last chunk is shorter than 1024 bytes.
                    new FileByteArraySignal(read == CHUNK_SIZE ? buf : Arrays.copyOf(buf, read));
                    chunks++;
                    sent += read;
                    // Long arithmetic keeps sent * 100 from overflowing. For a 2,500-byte file the
                    // three chunks give 40, 81 and 100 percent.
                    int percent = (int) (sent * 100 / size);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(MSG_PROGRESS, percent);
                    }
                    // For 300 chunks the thread waits after chunks 132 and 264; the last 36 are
                    // covered only by the CMD:26 reply.
                    if (chunks % CHUNKS_PER_ACK == 0 && !waitAck()) {
                        LogcatUtil.d("第" + chunks + "包没有得到确认");
                        sending = false;
                        post(MSG_SEND_FAIL, 0);
                        return;
                    }
                }
                // The loop also ends when the upgrade is cancelled; then nothing is posted and no
                // CMD:26 is sent from here.
                if (!sending) {
                    return;
                }
                SystemClock.sleep(END_DELAY);
                sending = false;
                post(MSG_SEND_END, 0);
            } catch (IOException e) {
                LogcatUtil.d("传输异常" + e.getMessage());
                sending = false;
                post(MSG_SEND_FAIL, 0);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        private void post(int what, int arg1) {
            handler.obtainMessage(what, arg1, sendGeneration).sendToTarget();
        }

        // True when the device confirmed the batch within ACK_TIME_OUT.
        private boolean waitAck() {
            // A fixed deadline makes a wake-up without an answer wait only for the time that is
            // left.
            long deadline = SystemClock.uptimeMillis() + ACK_TIME_OUT;
            synchronized (ackLock) {
                while (ackResult == null && sending) {
                    long left = deadline - SystemClock.uptimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    try {
                        ackLock.wait(left);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
                // A rejected batch and no answer (time-out or cancel) both give false.
                return ackResult != null && ackResult;
            }
        }

        // Fills buf as far as the file allows; the count is below buf.length only at the end.
        private int readChunk(InputStream in, byte[] buf) throws IOException {
            int total = 0;
            while (total < buf.length) {
                int read = in.read(buf, total, buf.length - total);
                if (read < 0) {
                    break;
                }
                total += read;
            }
            return total;
        }
    }

    /**
     * Calls come in this order: startSendFile, onUpgradeProgress with rising percents, sendFileEnd
     * (only when every chunk went out), then one upgradeSuccess or upgradeFail; retry comes before
     * a restart.
     */
    public interface OnUpgradeOperationListener {
        void startSendFile();

        void onUpgradeProgress(int value);

        void sendFileEnd();

        void upgradeSuccess();

        void upgradeSuccess(boolean showLongTime);

        void upgradeFail(String error);

        void retry();
    }
}
