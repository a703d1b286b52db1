package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalrevex.sdk.pojo.PppoeStatusObject;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.GetPPPoeStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the WAN list, queries PPPoE status for each routed PPPoE WAN, and reports connected PPPoE
 * WANs to the listener. There is no timeout: with no reply the listener is never called. The
 * handler binds to the Looper of the constructing thread.
 */
public class GetWanStatusOperation extends BaseOperation{
    private WanInfo wanInfo;
    private int index = 0;
    private GetWanStatusResult listener;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.obj instanceof NewGetWanStatusReply) {
                NewGetWanStatusReply reply = (NewGetWanStatusReply) msg.obj;
                // The data holds one WAN per '|'-separated entry, and each field is read by key
                // with CommonUtil.getValue. Entries without WANNAME are skipped.
                if (!TextUtils.isEmpty(reply.data)) {
                    final String[] values = reply.data.split("\\|");

                    wanInfo = new WanInfo();
                    index = 0;
                    final List<ConnectWanInfo> infos = new ArrayList<>();
                    wanInfo.setConnectWanInfos(infos);
                    // Sleeping on this worker rather than in handleMessage keeps the handler
                    // thread free to take the PPPoE replies.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (String value : values) {
                                String str_wanName = CommonUtil.getValue("WANNAME", value);
                                if (str_wanName != null) {
                                    // index counts the routed WANs that go into infos.
                                    ConnectWanInfo info = new ConnectWanInfo();
                                    info.setConnStatus(CommonUtil.getValue("STATUS", value));
                                    info.setDesc(CommonUtil.getValue("WANNAME", value));
                                    info.setIpaddress(CommonUtil.getValue("IPADDRESS", value));
                                    info.setDns(CommonUtil.getValue("DNS", value));

                                    String routemode = CommonUtil.getValue("ROUTEMODE", value);
                                    String ipmode = CommonUtil.getValue("IPMODE", value);

                                    // The bridge match is case-sensitive and the pppoe match below
                                    // is not. Bridged WANs never enter the list and are never
                                    // reported.
                                    if ("Bridge".equals(routemode)) {
                                        info.setRouteModel("桥接(bridge)");
                                    } else {
                                        // IPMODE "PPPoE" gives "路由PPPoE", and the summary later
                                        // finds PPPoE WANs by this text. A null IPMODE gives
                                        // "路由null".
                                        info.setRouteModel("路由" + CommonUtil.getValue("IPMODE", value));
                                        info.setVlanId(CommonUtil.getValue("VLANID", value));
                                        synchronized (GetWanStatusOperation.this) {
                                            index++;
                                            infos.add(info);
                                        }
                                        if ("pppoe".equalsIgnoreCase(ipmode)) {
                                            ServiceEngine.getServiceEngine().sendDataToService(new GetPPPoeStatusSignal(str_wanName));
                                            // Queries are spaced 2000 ms apart on this thread, so
                                            // three PPPoE WANs keep the loop running for about 6
                                            // s.
                                            SystemClock.sleep(2000);
                                        } else {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }else if(msg.obj instanceof GetWanStatusReply ) {
                // Parsed the same way as NewGetWanStatusReply, except that bridged entries also
                // post an empty runnable.
                GetWanStatusReply reply = (GetWanStatusReply) msg.obj;
                if (!TextUtils.isEmpty(reply.data)) {
                    final String[] values = reply.data.split("\\|");

                    wanInfo = new WanInfo();
                    index = 0;
                    final List<ConnectWanInfo> infos = new ArrayList<>();
                    wanInfo.setConnectWanInfos(infos);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (String value : values) {
                                String str_wanName = CommonUtil.getValue("WANNAME", value);
                                if (str_wanName != null) {
                                    ConnectWanInfo info = new ConnectWanInfo();
                                    info.setConnStatus(CommonUtil.getValue("STATUS", value));
                                    info.setDesc(CommonUtil.getValue("WANNAME", value));
                                    info.setIpaddress(CommonUtil.getValue("IPADDRESS", value));
                                    info.setDns(CommonUtil.getValue("DNS", value));

                                    String routemode = CommonUtil.getValue("ROUTEMODE", value);
                                    String ipmode = CommonUtil.getValue("IPMODE", value);

                                    if ("Bridge".equals(routemode)) {
                                        info.setRouteModel("桥接(bridge)");
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        info.setRouteModel("路由" + CommonUtil.getValue("IPMODE", value));
                                        info.setVlanId(CommonUtil.getValue("VLANID", value));
                                        synchronized (GetWanStatusOperation.this) {
                                            index++;
                                            infos.add(info);
                                        }
                                        if ("pppoe".equalsIgnoreCase(ipmode)) {
                                            ServiceEngine.getServiceEngine().sendDataToService(new GetPPPoeStatusSignal(str_wanName));
                                            SystemClock.sleep(2000);
                                        } else {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }else if(msg.obj instanceof GetPPPoeStatusReply){
                PppoeStatusObject pppoeStatusObject = ((GetPPPoeStatusReply) msg.obj).pppoeStatusObject;
                parsePPPoeStatus(pppoeStatusObject);
            }
        }
    };
    public GetWanStatusOperation(){
        ServiceEngine.getServiceEngine().addHandler(handler);
    }
    /**
     * myHandler is not kept; this constructor registers the internal handler just like the no-arg
     * one.
     */
    public GetWanStatusOperation(Handler myHandler){
        ServiceEngine.getServiceEngine().addHandler(handler);
    }
    public void setListener(GetWanStatusResult listener) {
        this.listener = listener;
    }

    private void parsePPPoeStatus(PppoeStatusObject pppoeStatusObject){
        synchronized (this){
            // A PPPoE reply carries no WAN name; it answers the WAN queried last, which is the
            // last in the list, as the next WAN is read 2 s after each query.
            List<ConnectWanInfo> list = wanInfo.getConnectWanInfos();
            for(ConnectWanInfo info:list){
                    if (info != list.get(list.size() - 1)) continue;
                    if(pppoeStatusObject.isSuccess()) {
                        String connStatus = info.getConnStatus();
                        if("up".equalsIgnoreCase(connStatus))
                            info.setPppoeStatus("已连接");
                        else
                        info.setPppoeStatus("未连接");
                    }
                    else {
                            // On failure the status is the error code, or an empty string when
                            // there is none.
                            StringBuilder errorStatus = new StringBuilder();
                        if(pppoeStatusObject.getErrorCode()!=null)
                            errorStatus.append(pppoeStatusObject.getErrorCode());

                        info.setPppoeStatus(errorStatus.toString());
                    }
                // The summary runs only when index equals the list size, so every PPPoE reply
                // after that point repeats it.
                if(index == wanInfo.getConnectWanInfos().size()) {
                    if((wanInfo != null && wanInfo.getConnectWanInfos() != null)) {
                        LogcatUtil.d("1");
                        for (ConnectWanInfo wanInfo1 : wanInfo.getConnectWanInfos()) {
                            LogcatUtil.d(wanInfo1.getRouteModel().toLowerCase().indexOf("PPPoE".toLowerCase())>-1);
                            // An exception while checking one WAN is swallowed, and the loop moves
                            // on to the next.
                            try {
                                if (wanInfo1.getRouteModel().toLowerCase().indexOf("PPPoE".toLowerCase()) > -1) {
                                    LogcatUtil.d(!CommonUtil.isEmpty(wanInfo1.getIpaddress()) && !"0.0.0.0".equals(wanInfo1.getIpaddress()));
                                    if (!CommonUtil.isEmpty(wanInfo1.getIpaddress()) && !"0.0.0.0".equals(wanInfo1.getIpaddress())) {
                                        listener.OnGetWanStatusResultListener(wanInfo1);
                                        ToastUtil.getInstance().toastShowS("PPPoE已经连接！");
                                        continue;
                                    } else {
                                        String connectMessage = wanInfo1.getPppoeStatus();
                                        // An empty status ends the whole summary and skips the
                                        // remaining WANs.
                                        if (TextUtils.isEmpty(connectMessage)) return;
                                        // "已连接" and "未连接" bring no toast; only error codes reach
                                        // the branches below.
                                        if (!TextUtils.isEmpty(connectMessage) && !"已连接".equals(wanInfo1.getPppoeStatus())  && !"未连接".equals(wanInfo1.getPppoeStatus())) {
                                            // 691: authentication failure
                                            if (wanInfo1.getPppoeStatus().contains("691")) {
                                                ToastUtil.getInstance().toastShowS("账号或密码错误");
                                                // Returning here skips the remaining WANs and does
                                                // not call end().
                                                return;
                                            }
                                            else {
                                                ToastUtil.getInstance().toastShowS("拨号错误！");
                                                // Other error codes call end(), and the loop
                                                // continues.
                                                if (listener != null) listener.end();
                                            }

                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public void close() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * The reply may arrive as either GetWanStatusReply or NewGetWanStatusReply; both are handled.
     */
    public void start() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetWanStatusSignal());
    }

    public interface GetWanStatusResult {
        public void OnGetWanStatusResultListener(ConnectWanInfo info);
        void  end();
    }
}
