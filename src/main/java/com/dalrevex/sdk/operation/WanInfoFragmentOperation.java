/*
 * start() only posts startRunnable, so the request, the replies and both time-outs all run on the
 * handler's thread and share its fields without locks. The status reply builds a fresh WanInfo and
 * queues each routed PPPoE WAN, asking one dial question per WAN. Each dial reply fills the head
 * of that queue, and show() follows when the queue empties or pppoeTimeOut clears it. A refresh
 * counts as running while waitStatus is set or the queue is not empty. close() stops everything
 * and unregisters the handler.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrevex.sdk.pojo.PppoeStatusObject;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.GetPPPoeStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One refresh of the WAN status table per start(): the WAN list (CMD:29), then the dial state of
 * each routed PPPoE WAN (CMD:31), then show(WanInfo). end() is called instead when the device
 * does not answer. start() may be called from any thread; a call while a refresh is still
 * running is ignored. The listener is called on the thread that built the operation.
 */
public class WanInfoFragmentOperation extends BaseOperation {
    /**
     * Each stage gets its own 6 s: first the list, then all the dial states together.
     */
    private static final long TIME_OUT = 6000;
    // shown where a value does not apply or is not known
    private static final String NONE = "/";

    private OnWanInfoFragmentListener listener;
    private boolean waitStatus = false;
    /**
     * Rebuilt by every status reply; the dial states are written into its entries in place before
     * it is shown.
     */
    private WanInfo wanInfo;
    // PPPoE WANs whose dial state was asked for, in the order asked; the replies carry no WAN
    // name, so they are matched by order
    private LinkedList<ConnectWanInfo> pppoeWans = new LinkedList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The queued request is answered as NewGetWanStatusReply (the GetWanStatusReply made
            // from the same text is left alone).
            if (msg.obj instanceof NewGetWanStatusReply) {
                if (!waitStatus) {
                    return;
                }
                // Cleared, and the time-out removed, so the reply is parsed once and a late one is
                // ignored.
                waitStatus = false;
                handler.removeCallbacks(statusTimeOut);
                parseStatus(((NewGetWanStatusReply) msg.obj).data);
            } else if (msg.obj instanceof GetPPPoeStatusReply) {
                if (pppoeWans.isEmpty()) {
                    return;
                }
                // Replies fill the WANs first in, first out. With A (PPPoE), B (bridge) and C
                // (PPPoE) the queue is [A, C]: the first reply sets A, the second sets C, then the
                // table is shown.
                ConnectWanInfo info = pppoeWans.poll();
                setPppoeStatus(info, ((GetPPPoeStatusReply) msg.obj).pppoeStatusObject);
                if (pppoeWans.isEmpty()) {
                    handler.removeCallbacks(pppoeTimeOut);
                    show();
                }
            }
        }
    };

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitStatus || !pppoeWans.isEmpty()) {
                return;
            }
            waitStatus = true;
            ServiceEngine.getServiceEngine().newSendDataToService(new GetWanStatusSignal());
            handler.postDelayed(statusTimeOut, TIME_OUT);
        }
    };

    private Runnable statusTimeOut = new Runnable() {
        @Override
        public void run() {
            // No table is shown on this path; only end() is reported.
            waitStatus = false;
            if (listener != null) {
                listener.end();
            }
        }
    };

    // Dial states that did not come back stay NONE; the table is shown anyway.
    private Runnable pppoeTimeOut = new Runnable() {
        @Override
        public void run() {
            // Emptying the queue makes late dial replies be ignored and lets the next start()
            // through.
            pppoeWans.clear();
            show();
        }
    };

    public WanInfoFragmentOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start() {
        handler.post(startRunnable);
    }

    /**
     * Records are '|'-separated, each "WANNAME:..,STATUS:..,IPADDRESS:..,DNS:..,ROUTEMODE:..,
     * IPMODE:..,VLANID:..[,VOIPSTATUS:..]"; records without WANNAME are skipped.
     */
    private void parseStatus(String data) {
        // Empty or null data gives a WanInfo with an empty list, which is shown at once.
        wanInfo = new WanInfo();
        List<ConnectWanInfo> infos = new ArrayList<>();
        wanInfo.setConnectWanInfos(infos);
        if (!TextUtils.isEmpty(data)) {
            for (String value : data.split("\\|")) {
                String wanName = CommonUtil.getValue("WANNAME", value);
                if (wanName == null) {
                    continue;
                }
                String routeMode = CommonUtil.getValue("ROUTEMODE", value);
                String ipMode = CommonUtil.getValue("IPMODE", value);
                ConnectWanInfo info = new ConnectWanInfo();
                info.setDesc(wanName);
                info.setConnStatus(orDefault(CommonUtil.getValue("STATUS", value), ""));
                info.setIpaddress(orDefault(CommonUtil.getValue("IPADDRESS", value), "0.0.0.0"));
                info.setDns(CommonUtil.getValue("DNS", value));
                info.setIpModel(ipMode);
                info.setRealRouteModel(routeMode);
                // the table's "地址获取方法" column, worded as GetWanStatusOperation does
                boolean bridge = "Bridge".equalsIgnoreCase(routeMode);
                // ROUTEMODE "Route" with IPMODE "DHCP" gives "路由DHCP", and without IPMODE just
                // "路由"; "bridge" in any letter case gives the bridge text.
                info.setRouteModel(bridge ? "桥接(bridge)" : "路由" + orDefault(ipMode, ""));
                info.setVlanId(orDefault(CommonUtil.getValue("VLANID", value), "0"));
                info.setVoipStatus(orDefault(CommonUtil.getValue("VOIPSTATUS", value), NONE));
                info.setPppoeStatus(NONE);
                infos.add(info);
                // Bridge WANs never get a dial question, even with IPMODE pppoe.
                if (!bridge && "pppoe".equalsIgnoreCase(ipMode)) {
                    pppoeWans.add(info);
                    ServiceEngine.getServiceEngine().sendDataToService(new GetPPPoeStatusSignal(wanName));
                }
            }
        }
        if (pppoeWans.isEmpty()) {
            show();
        } else {
            // The time-out is set only after all the dial questions are out.
            handler.postDelayed(pppoeTimeOut, TIME_OUT);
        }
    }

    private void setPppoeStatus(ConnectWanInfo info, PppoeStatusObject status) {
        // A reply without a status object still uses up its queue slot but leaves the WAN at NONE.
        if (status == null) {
            return;
        }
        if (status.isSuccess()) {
            // A successful dial shows as connected only if the WAN's STATUS is "up", and as not
            // connected otherwise.
            info.setPppoeStatus("up".equalsIgnoreCase(info.getConnStatus()) ? "已连接" : "未连接");
        } else if (!TextUtils.isEmpty(status.getErrorCode())) {
            // e.g. "691" for a wrong account or password
            info.setPppoeStatus(status.getErrorCode());
        } else {
            info.setPppoeStatus("未连接");
        }
    }

    private void show() {
        if (listener != null) {
            listener.show(wanInfo);
        }
    }

    private static String orDefault(String value, String defaultValue) {
        // Only null is replaced; an empty string is kept.
        return value == null ? defaultValue : value;
    }

    @Override
    public void close() {
        super.close();
        waitStatus = false;
        pppoeWans.clear();
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setListener(OnWanInfoFragmentListener listener) {
        this.listener = listener;
    }

    public interface OnWanInfoFragmentListener {
        void show(WanInfo wanInfo);

        void end();
    }
}
