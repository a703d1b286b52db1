package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetSwitchModeReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetSwitchModeSignal;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换工作模式
 */
public class DoSwitchModeOperation extends BaseOperation {
    private int currentMode;
    private int destMode;
    private Handler uiHandler;
    private OnDoSwitchModeListener onDoSwitchModeListener;
    //原总wan配置信息
    private List<WanConfigInfo> oldWanConfigInfos;
    private WanConfigInfo mWanConfigInfo;
    private OnResultListener listener;
    private int addWanNum = 0;
    //获取总wan数量
    private int wanConfigInfoNum = 0;
    /**
     * Message what used as a delete timeout marker. It is posted before each delete and removed by
     * each delete reply.
     */
    private int TIMT_OUT_DELETE = 14;

    /**
     * Switch sequence: doSwitchModeType asks for the WAN list. saveAndClearWanInfo saves it under
     * the current mode and deletes each entry. The last delete reply sends SetSwitchModeSignal.
     * Any mode but 4 then gets WAN entries added, and listener.end() fires once every add is
     * answered.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof GetWanConfigInfoReply) {
                GetWanConfigInfoReply reply = (GetWanConfigInfoReply) msg.obj;
                if (TextUtils.isEmpty(reply.getData())) {
                    return;
                }
                saveAndClearWanInfo(reply.getData());
            }
            //保存旧的配置信息，但是要记录总数，每次删除总发消息需要及进行后的管理
            else if (msg.obj instanceof DeleteWanConfigInfoReply) {
                handler.removeMessages(TIMT_OUT_DELETE);
                DeleteWanConfigInfoReply reply = (DeleteWanConfigInfoReply) msg.obj;
                RetObject retObject = reply.getRetObject();
                // A reply without a RetObject counts as success. The count reaches zero, and the
                // switch is sent, only when every delete succeeds. A failed delete shows a toast
                // and leaves the count above zero.
                if (retObject == null || retObject.isSuccess()) {
                    --wanConfigInfoNum;
                    if (wanConfigInfoNum == 0) {
                        switchModeType();
                    }
                } else {
                    ToastUtil.getInstance().toastShowS("刪除當前WAN配置失败！");
                }
            }
            else if (msg.obj instanceof SetSwitchModeReply) {
                SetSwitchModeReply reply = (SetSwitchModeReply) msg.obj;
                if (reply.isSuccess()) {
                    // Mode 4 is left with no WAN entries, so end() fires right after the switch.
                    if (destMode == 4) {
                        if (listener != null)
                            listener.end();
                        return;
                    }
                    addWanConfig();
                } else {
                    ToastUtil.getInstance().toastShowL("切换模式失败，请退出重试！");
                    // Reports failure to uiHandler with what 10000 and the target mode in the
                    // text. listener.end() is not called on this path.
                    if (uiHandler != null)
                        uiHandler.obtainMessage(10000, "切换模式" + destMode + "失败！").sendToTarget();
                }
            }
            else if (msg.obj instanceof NewAddWanConfigInfoReply) {
                NewAddWanConfigInfoReply reply = (NewAddWanConfigInfoReply) msg.obj;
                RetObject retObject = reply.getRetObject();
                // Every add reply counts down, failed or not. end() fires only when the last of
                // addWanNum replies arrives.
                --addWanNum;
                // uiHandler gets one empty message per add reply.
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(3973);
                LogcatUtil.d("addWanNum：" + addWanNum);
                //等于0所有数据发下去，才能切换成功，不等于0说明中途出现中断，则不切换成功
                if (addWanNum == 0) {
                    if (listener != null)
                        listener.end();
                }

                //这里另加错误处理消息
                if (destMode == 2) {//创建Wan 模式  dhcp
                    if (retObject == null || !retObject.isSuccess()) {
                        ToastUtil.getInstance().toastShowS("创建wan模式dhcp失败！");
                    }
                }
                //这里的提示信息有新增的就都需要有，否则成功没有提示
                else if (destMode == 3) {//创建ADSL 模式  静态路由
                    if (retObject == null || !retObject.isSuccess()) {
                        ToastUtil.getInstance().toastShowS("创建ADSL模式 静态路由失败！");
                    }
                } else {//其他rom完美恢复模式
                    if (retObject == null || !retObject.isSuccess()) {
                        ToastUtil.getInstance().toastShowS("重新创建路由失败！");
                    }
                }

            }
            if (msg.what == TIMT_OUT_DELETE) {//超时

            }

        }
    };

    public DoSwitchModeOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public DoSwitchModeOperation(OnResultListener listener) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        this.listener = listener;
    }

    private void addWanConfig() {
        // Clears first, then adds. addWanNum is set before any add is sent because each reply
        // decrements it.
        ServiceEngine.getServiceEngine().newSendDataToService(new ClearSignal());

        //切换的模式数据为空  或者量两个模式或者DHCP模式  默认的模式
        if (destMode == 2) {
            //add  dhcp模式
            addWanNum = 1;
            // Mode 2 gets one DHCP route entry with NAT on, no VLAN and no bound ports.
            WanConfigInfo configInfo = new WanConfigInfo();
            configInfo.setRouteModel("Route");
            configInfo.setIpMode("DHCP");
            configInfo.setVlanEnable(false);
            configInfo.setNat(true);
            configInfo.setVlanId("0");
            configInfo.setVlan8021p("-1");
            configInfo.setServiceType("INTERNET");
            configInfo.setBindPort1(false);
            configInfo.setBindPort2(false);
            configInfo.setBindPort3(false);
            configInfo.setBindPort4(false);
            LogcatUtil.d("Wan模式增加的");
            addWanConfigInfo(configInfo);
        }
        else if (destMode == 3) {
            //add  静态模式
            addWanNum = 1;
            // Mode 3 gets one static route entry with a fixed address, gateway, mask and DNS.
            WanConfigInfo configInfo = new WanConfigInfo();
            configInfo.setRouteModel("Route");
            configInfo.setIpMode("Static");
            configInfo.setVlanEnable(false);
            configInfo.setNat(true);
            configInfo.setVlanId("0");
            configInfo.setVlan8021p("-1");
            configInfo.setServiceType("INTERNET");
            configInfo.setBindPort1(false);
            configInfo.setBindPort2(false);
            configInfo.setBindPort3(false);
            configInfo.setBindPort4(false);
            configInfo.setIpaddress("192.168.1.21");
            configInfo.setGate("192.168.1.1");
            configInfo.setMask("255.255.255.0");
            configInfo.setDns("192.168.1.1");
            LogcatUtil.d("Adsl模式增加的");
            addWanConfigInfo(configInfo);
        }
        //恢复该模式保存的配置信息
        else {
            // Any other mode restores the list that saveAndClearWanInfo saved when that mode was
            // last left. Only the first line of the file is parsed.
            List<String> list = FileUtil.readFileByLines(Utils.getApp().getFilesDir() + "/config/devicemode/" + destMode + ".txt");
            // A missing file or an empty list ends at once, leaving the new mode with no WAN
            // entries.
            if (list == null || list.size() <= 0) {
                if (listener != null) {
                    listener.end();
                }
                return;
            } else {
                oldWanConfigInfos = parseToWanConfigInfo(list.get(0));
                if (oldWanConfigInfos == null || oldWanConfigInfos.size() <= 0) {
                    if (listener != null) {
                        listener.end();
                    }
                    return;
                } else {
                    addWanNum = oldWanConfigInfos.size();
                    LogcatUtil.d("addWanNum：" + addWanNum);
                    for (WanConfigInfo info : oldWanConfigInfos) {
                        addWanConfigInfo(info);
                    }
                }
            }
        }
    }

    private void switchModeType() {
        ServiceEngine.getServiceEngine().sendDataToService(new SetSwitchModeSignal(destMode));
    }

    /**
     * 对wan模式的管理
     *
     * @param date
     */
    private void saveAndClearWanInfo(String date) {
        // Saves under the mode being left so that switching back to it can restore these entries.
        // A null value is written as an empty file.
        FileUtil.writeFile(Utils.getApp().getFilesDir() + "/config/devicemode/" + currentMode + ".txt",
                date != null ? date : "");

        oldWanConfigInfos = parseToWanConfigInfo(date);
        wanConfigInfoNum = oldWanConfigInfos.size();
        if (oldWanConfigInfos == null || oldWanConfigInfos.size() <= 0) {
            switchModeType();
            return;
        } else {
            // Deletes run on a worker thread, one every 500 ms, so the sleeps never block the
            // thread that handles the replies.
            new Thread(new Runnable() {
                public void run() {
                    for (WanConfigInfo info : oldWanConfigInfos) {
                        handler.sendEmptyMessageDelayed(TIMT_OUT_DELETE, 500);
                        ServiceEngine.getServiceEngine().sendDataToService(
                                new DeleteWanConfigInfoSignal(info));
                        SystemClock.sleep(500);
                    }
                }
            }).start();
        }
    }

    /**
     * 添加wan配置信息
     *
     * @param info
     */
    public void addWanConfigInfo(WanConfigInfo info) {
        final AddWanConfigInfoSignal signal = new AddWanConfigInfoSignal(info);
        ServiceEngine.getServiceEngine().newSendDataToService(signal);
    }

    /**
     * 回调数据解析
     *
     * @param data
     * @return
     */
    public static RetObject parseLine(String data) {
        // INFO "0" means success. Any other INFO is a failure carrying MESSAGE, and a missing INFO
        // is a failure with a fixed message. Exceptions come back as a failure instead of being
        // thrown.
        RetObject retObject = new RetObject();
        try {
            String info = CommonUtil.getValue("INFO", data);
            if (info == null) {
                retObject.setSuccess(false);
                retObject.setMessage("无返回内容!");
                return retObject;
            }
            if ("0".equals(info)) {
                retObject.setSuccess(true);
                return retObject;
            } else {
                retObject.setSuccess(false);
                retObject.setMessage(CommonUtil.getValue("MESSAGE", data));
                return retObject;
            }

        } catch (Exception e) {
            retObject.setMessage(e.getMessage());
            retObject.setSuccess(false);
            return retObject;
        }
    }

    /**
     * wan配置信息的解析
     *
     * @param data
     * @return
     */
    public static List<WanConfigInfo> parseToWanConfigInfo(String data) {
        // Null input gives null rather than an empty list.
        if (data == null)
            return null;
        // Entries are separated by '|'. Segments without WANNAME are skipped, such as an empty
        // trailing one.
        String[] datas = data.split("\\|");
        List<WanConfigInfo> wanConfigInfos = new ArrayList<WanConfigInfo>();
        for (String d : datas) {
            if (CommonUtil.getValue("WANNAME", d) == null)
                continue;
            WanConfigInfo wanConfigInfo = new WanConfigInfo();
            wanConfigInfo.setWanIfName(CommonUtil.getValue("WANNAME", d));
            wanConfigInfo.setRouteModel(CommonUtil.getValue("ROUTEMODE", d));
            wanConfigInfo.setIpMode(CommonUtil.getValue("IPMODE", d));
            wanConfigInfo.setServiceType(CommonUtil
                    .getValue("ROUTESERVICETYPE", d));
            wanConfigInfo.setNat(getBoolean(CommonUtil.getValue("ENABLENAT", d)));
            wanConfigInfo.setVlanEnable(getBoolean(CommonUtil.getValue(
                    "ENABLEVLAN", d)));
            wanConfigInfo.setVlanId(CommonUtil.getValue("VLANID", d));
            wanConfigInfo.setVlan8021p(CommonUtil.getValue("8021P", d));
            wanConfigInfo.setIpver(CommonUtil.getValue("IPVER", d));
            wanConfigInfo.setIpaddress(CommonUtil.getValue("IPADDRESS", d));

            wanConfigInfo.setMask(CommonUtil.getValue("MASK", d));

            wanConfigInfo.setGate(CommonUtil.getValue("NETGATE", d));

            wanConfigInfo.setDns(CommonUtil.getValue("DNS", d));

            wanConfigInfo.setBackDns(CommonUtil.getValue("BACKDNS", d));

            wanConfigInfo.setUserName(CommonUtil.getValue("USERNAME", d));

            wanConfigInfo.setPassword(CommonUtil.getValue("PASSWORD", d));
            wanConfigInfo.setServerName(CommonUtil.getValue("SERVERNAME", d));

            // PORTMAP is a bit mask read highest first: 13 = 8+4+1 binds ports 4, 3 and 1. A
            // missing or non-numeric value leaves all bind flags as they were.
            String portmap = CommonUtil.getValue("PORTMAP", d);
            try {
                int i = Integer.valueOf(portmap.toString());
                if (i >= 8) {
                    wanConfigInfo.setBindPort4(true);
                    i = i - 8;
                }
                if (i >= 4) {
                    wanConfigInfo.setBindPort3(true);
                    i = i - 4;
                }
                if (i >= 2) {
                    wanConfigInfo.setBindPort2(true);
                    i = i - 2;
                }
                if (i >= 1) {
                    wanConfigInfo.setBindPort1(true);

                }
            } catch (Exception e) {
            }
            wanConfigInfos.add(wanConfigInfo);
        }
        return wanConfigInfos;
    }

    /**
     * Only the exact string "1" is true. Null and any other text are false.
     */
    private static boolean getBoolean(String value) {
        if ("1".equals(value)) {
            return true;
        } else
            return false;

    }

    @Override
    public void close() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * 切换模式
     *
     * @param src
     * @param dest
     */
    public void doSwitchModeType(int src, int dest, Handler uiHandler) {

        currentMode = src;
        destMode = dest;
        this.uiHandler = uiHandler;
        // The same mode returns without sending anything and without calling listener.end().
        if (src == dest) {
            return;
        }
        LogcatUtil.d("切换到模式：" + dest);
        ServiceEngine.getServiceEngine().sendDataToService(
                new GetWanConfigInfoSignal());

    }

    public interface OnDoSwitchModeListener {
        void fail();
    }

    public void setListener(OnDoSwitchModeListener onDoSwitchModeListener) {
        this.onDoSwitchModeListener = onDoSwitchModeListener;
    }
}
