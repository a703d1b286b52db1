/*
 * Drives one IPTV test at a time through the shared ServiceEngine. startIptvTest resets the
 * statistics and sends the start request. The start reply arriving on handler either begins the
 * polling chain or shows a toast. Each poll reply is parsed into a JniNetModuleStruct and folded
 * into countPOJO before the listener sees it. The flags starting and isRunning are the only gate
 * on replies, so answers that arrive after a timeout, stop or restart are dropped. The constructor
 * registers the handler with ServiceEngine, and close() must be called to unregister it.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrevex.sdk.pojo.iptv.CountPOJO;
import com.dalrevex.sdk.pojo.iptv.JniNetModuleStruct;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetIPTVReply;
import com.dalrevex.sdk.service.replys.cmd.StartIPTVReply;
import com.dalrevex.sdk.service.signal.cmd.GetIPTVSignal;
import com.dalrevex.sdk.service.signal.cmd.StartIPTVSignal;
import com.dalrevex.sdk.service.signal.cmd.StopNormalSpeedIPTVSpeedTestSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

/**
 * Multicast IPTV test run by the device: startIptvTest() = CMD:47, then CMD:49 every POLL_DELAY
 * while running, stopIptvTest() = CMD:48. Each valid sample (dataValid above 0) goes to
 * getData together with the statistics of the run so far, on the thread that built the
 * operation.
 * <p>
 * A sample is "label:value" pairs separated by ',' starting at dataValid, in the order the older
 * NormalSpeedIptvTestActivity reads: dataValid, rtpPacketLost, rtpPacketJitter, tsPacketLost,
 * mdidf, tsPacketPcrInterval, tsPacketPcrJitter, bps_perSecond, destMac, sourceMac, IPTos, IPTTl,
 * sourceIP, destIP, sourcePort, destPort, rtp_pt, packetFormat, tsPacketCount, optionally followed
 * by TsSyncLoss, SyncByteError, PatError, PtsError. Labels are matched by name, so spaces, line
 * breaks and missing counters do no harm; a sample without dataValid or bps_perSecond is skipped.
 */
public class IptvTestOperation extends BaseOperation {
    /**
     * Gap between the start confirmation and the first poll, and between polls afterwards; the
     * next poll is scheduled once the previous one is sent, not when its reply comes back.
     */
    private static final long POLL_DELAY = 3000;
    /**
     * How long startIptvTest waits for the start reply before giving up with a toast.
     */
    private static final long TIME_OUT = 5000;

    private IptvTestListener iptvTestListener;
    /**
     * True only between sending the start request and its reply or timeout; a start reply that
     * arrives outside that window is ignored.
     */
    private boolean starting = false;
    /**
     * True from a successful start reply until stopIptvTest or the next startIptvTest; both the
     * poll chain and the handling of poll replies check it.
     */
    private boolean isRunning = false;
    private CountPOJO countPOJO;
    /**
     * Valid samples counted in this run; it decides whether count() seeds or updates the min/max,
     * and it divides the sums for the averages.
     */
    private int samples;
    /**
     * Running sums are kept as long so that many samples of large bps_perSecond values do not
     * overflow before the average is taken.
     */
    private long dfSum;
    private long tsSum;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof StartIPTVReply) {
                if (!starting) {
                    return;
                }
                starting = false;
                // Cancels the pending timeout so it cannot show its toast after the device has
                // answered.
                handler.removeCallbacks(startTimeOut);
                if (((StartIPTVReply) msg.obj).isSuccess) {
                    isRunning = true;
                    // The first poll is sent POLL_DELAY after confirmation; pollRunnable then
                    // reschedules itself.
                    handler.postDelayed(pollRunnable, POLL_DELAY);
                } else {
                    ToastUtil.getInstance().toastShowS("开始IPTV测试失败！");
                }
            } else if (msg.obj instanceof GetIPTVReply) {
                if (!isRunning) {
                    return;
                }
                String data = ((GetIPTVReply) msg.obj).getData();
                JniNetModuleStruct struct = parse(data);
                // Samples that fail to parse or report a dataValid of 0 or less are neither
                // counted nor passed on, so countPOJO reflects only valid samples.
                if (struct != null && struct.dataValid > 0) {
                    count(struct);
                    if (iptvTestListener != null) {
                        // countPOJO is the same object for the whole run and is updated through
                        // its setters, so a listener that keeps it also sees later samples.
                        iptvTestListener.getData(struct, countPOJO);
                    }
                }
            }
        }
    };

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                ServiceEngine.getServiceEngine().sendDataToService(new GetIPTVSignal());
                // Rescheduling only while isRunning keeps one chain alive; clearing the flag ends
                // it at the next tick even without removeCallbacks.
                handler.postDelayed(pollRunnable, POLL_DELAY);
            }
        }
    };

    private Runnable startTimeOut = new Runnable() {
        @Override
        public void run() {
            // Acts only if no reply has cleared starting, so an answered start or a stop leaves
            // the run untouched.
            if (starting) {
                starting = false;
                ToastUtil.getInstance().toastShowS("设备无响应，请重试！");
            }
        }
    };

    public IptvTestOperation() {
        // Registered at construction, so replies reach this handler until close() removes it.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Starts a new run; the statistics start again from zero.
     */
    public void startIptvTest() {
        // Clearing any earlier poll chain and timeout first stops a restart from running two
        // chains or firing an old timeout against the new run.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(startTimeOut);
        isRunning = false;
        // A new CountPOJO rather than a reset one, so a listener holding the previous run's object
        // keeps its final figures.
        countPOJO = new CountPOJO();
        samples = 0;
        dfSum = 0;
        tsSum = 0;
        // Set before the request goes out so the matching reply passes the check in handleMessage.
        starting = true;
        ServiceEngine.getServiceEngine().sendDataToService(new StartIPTVSignal());
        handler.postDelayed(startTimeOut, TIME_OUT);
    }

    public void stopIptvTest() {
        // Both flags drop first so any reply already queued on the handler is ignored; the stop
        // request is sent even if no run was active.
        starting = false;
        isRunning = false;
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(startTimeOut);
        ServiceEngine.getServiceEngine().sendDataToService(new StopNormalSpeedIPTVSpeedTestSignal());
    }

    // min/avg/max of mdidf and of the TS bandwidth, and the totals of lost and received TS packets
    private void count(JniNetModuleStruct struct) {
        // Example: mdidf 10 then 21 gives samples 2, dfSum 31, min 10, max 21 and avg 15, because
        // the division truncates.
        samples++;
        dfSum += struct.mdidf;
        tsSum += struct.bps_perSecond;
        // The first sample seeds min and max, so whatever a new CountPOJO starts with never counts
        // as a minimum or maximum.
        if (samples == 1) {
            countPOJO.setMinDF(struct.mdidf);
            countPOJO.setMaxDF(struct.mdidf);
            countPOJO.setMinTS(struct.bps_perSecond);
            countPOJO.setMaxTS(struct.bps_perSecond);
        } else {
            countPOJO.setMinDF(Math.min(countPOJO.getMinDF(), struct.mdidf));
            countPOJO.setMaxDF(Math.max(countPOJO.getMaxDF(), struct.mdidf));
            countPOJO.setMinTS(Math.min(countPOJO.getMinTS(), struct.bps_perSecond));
            countPOJO.setMaxTS(Math.max(countPOJO.getMaxTS(), struct.bps_perSecond));
        }
        countPOJO.setAvgDF((int) (dfSum / samples));
        countPOJO.setAvgTS((int) (tsSum / samples));
        // Lost and received TS packets are plain running totals across the run, not averages.
        countPOJO.setTSTotalLost(countPOJO.getTSTotalLost() + struct.tsPacketLost);
        countPOJO.tsTotalPackageCount += struct.tsPacketCount;
    }

    private static JniNetModuleStruct parse(String data) {
        // Both labels must appear somewhere in the text; otherwise the result is null, which the
        // handler treats as no sample.
        if (TextUtils.isEmpty(data) || !data.contains("dataValid") || !data.contains("bps_perSecond")) {
            return null;
        }
        // Everything before the first dataValid is dropped, along with every space and line break,
        // so "mdidf : 12" becomes "mdidf:12" and still matches.
        String text = data.substring(data.indexOf("dataValid")).replace("\r", "").replace("\n", "").replace(" ", "");
        JniNetModuleStruct struct = new JniNetModuleStruct();
        for (String item : text.split(",")) {
            int colon = item.indexOf(':');
            // Items with no colon, or starting with one, carry no label and are skipped.
            if (colon <= 0) {
                continue;
            }
            String label = item.substring(0, colon);
            // Only the first colon splits the item, so a MAC such as aa:bb:cc keeps all of its
            // colons in the value.
            String value = item.substring(colon + 1);
            // Unknown labels are ignored, and a repeated label overwrites the earlier value;
            // fields never seen keep the defaults of a new JniNetModuleStruct.
            if ("dataValid".equals(label)) struct.dataValid = toInt(value);
            else if ("rtpPacketLost".equals(label)) struct.rtpPacketLost = toInt(value);
            else if ("rtpPacketJitter".equals(label)) struct.rtpPacketJitter = toInt(value);
            else if ("tsPacketLost".equals(label)) struct.tsPacketLost = toInt(value);
            else if ("mdidf".equals(label)) struct.mdidf = toInt(value);
            else if ("tsPacketPcrInterval".equals(label)) struct.tsPacketPcrInterval = toInt(value);
            else if ("tsPacketPcrJitter".equals(label)) struct.tsPacketPcrJitter = toInt(value);
            else if ("bps_perSecond".equals(label)) struct.bps_perSecond = toInt(value);
            else if ("destMac".equals(label)) struct.destMac = value;
            else if ("sourceMac".equals(label)) struct.sourceMac = value;
            else if ("IPTos".equals(label)) struct.IPTos = value;
            else if ("IPTTl".equals(label)) struct.IPTTl = value;
            else if ("sourceIP".equals(label)) struct.sourceIP = value;
            else if ("destIP".equals(label)) struct.destIP = value;
            else if ("sourcePort".equals(label)) struct.sourcePort = value;
            else if ("destPort".equals(label)) struct.destPort = value;
            else if ("rtp_pt".equals(label)) struct.rtp_pt = value;
            else if ("packetFormat".equals(label)) struct.packetFormat = value;
            else if ("tsPacketCount".equals(label)) struct.tsPacketCount = toInt(value);
            else if ("TsSyncLoss".equals(label)) struct.TsSyncLoss = toInt(value);
            else if ("SyncByteError".equals(label)) struct.SyncByteError = toInt(value);
            else if ("PatError".equals(label)) struct.PatError = toInt(value);
            else if ("PtsError".equals(label)) struct.PtsError = toInt(value);
        }
        return struct;
    }

    // The leading integer of value ("0(延迟)" gives 0); 0 when there is none.
    private static int toInt(String value) {
        // Scans an optional leading minus and then digits; for example, "-12dB" stops at index 3
        // and parses -12.
        int end = 0;
        if (end < value.length() && value.charAt(end) == '-') {
            end++;
        }
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        try {
            // The prefix can still fail: an empty or "-"-only prefix, or digits beyond int range
            // such as 99999999999, are logged and read as 0.
            return Integer.parseInt(value.substring(0, end));
        } catch (NumberFormatException e) {
            LogcatUtil.d("IPTV数据解析错误：" + value);
            return 0;
        }
    }

    @Override
    public void close() {
        super.close();
        // A stop request is sent only if a run is starting or active.
        if (isRunning || starting) {
            stopIptvTest();
        }
        // Drops queued replies and every pending timer before the handler leaves ServiceEngine, so
        // nothing reaches a closed operation.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setIptvTestListener(IptvTestListener iptvTestListener) {
        this.iptvTestListener = iptvTestListener;
    }

    public interface IptvTestListener {
        void getData(JniNetModuleStruct jniNetModuleStruct, CountPOJO countPOJO);
    }
}
