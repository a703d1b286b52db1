/*
 * Turns the CMD:9 reply into an XPonInfo by pulling KEY:value fields with CommonUtil.getValue and
 * mapping numeric codes to display labels. When ponType is 2, the connection and LOID status
 * labels come from fixed code sets; otherwise they come from OnuDict lookups. Counter and error
 * fields are copied as text, and the optical and electrical readings get unit suffixes.
 * getxPonInfo returns null unless a reply with a non-empty RECEIVEDBM field was parsed.
 */
package com.dalrevex.sdk.service.replys.news;

import android.text.TextUtils;

import com.dalrevex.sdk.OnuDict;
import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.util.CommonUtil;

public class NewGetXPonInfoReply extends NewReplyBase {
    private XPonInfo xPonInfo;

    @Override
    public void initData(String msg) {
        super.initData(msg);
        timeOut = 2000;
        // A message without a newline counts as success at once and leaves xPonInfo null.
        if(!msg.contains("\n")){
            isSuccess = true;
            return;
        }
        String m = msg.trim();
        // A non-empty RECEIVEDBM value is what marks a full status reply; a CMD:9 reply with
        // INFO:0 but no reading is handled in the last branch.
        if(m.contains("CMD:9") && !TextUtils.isEmpty(CommonUtil.getValue("RECEIVEDBM",m))){
            xPonInfo = new XPonInfo();
            xPonInfo.setConnectType(CommonUtil.getValue("CONNECTTYPE",m));
            if(2 == OnuEverionment.ponType){
                try{
                    int tmp = Integer.parseInt(xPonInfo.getConnectType().trim());
                    // Codes 0, 1, 2 and 8 mean not authenticated, but code 2 is still reported as
                    // registered by the next block, so code 2 gives 已注册 with 未认证.
                    if(tmp == 0 || tmp == 1 || tmp == 2 || tmp ==8){
                        xPonInfo.setLoidStatus("未认证");
                    }else{
                        xPonInfo.setLoidStatus("认证成功");
                    }
                }catch(Exception e){
                    // A non-numeric connect type is replaced by the unregistered label; the second
                    // parse then fails on that label too and sets these same values again.
                    xPonInfo.setConnectType("未注册");
                    xPonInfo.setLoidStatus("未认证");
                }
                try{
                    // Parses the raw code again, since the block above only overwrites the connect
                    // type when its parse failed.
                    int tmp = Integer.parseInt(xPonInfo.getConnectType().trim());
                    if(tmp == 0 || tmp == 1 || tmp ==8){
                        xPonInfo.setConnectType("未注册");
                    }else{
                        xPonInfo.setConnectType("已注册");
                    }
                }catch(Exception e){
                    xPonInfo.setConnectType("未注册");
                    xPonInfo.setLoidStatus("未认证");
                }
            }else{
                try {
                    int connectType = Integer.parseInt(xPonInfo.getConnectType().trim());
                    xPonInfo.setConnectType(OnuDict.getPonStatus(connectType));
                }catch(Exception e) {}
                xPonInfo.setLoidStatus(CommonUtil.getValue("LOIDSTATUS", m));
                // Keeps the raw LOID code for the check below; it stays 0 when the field is not
                // numeric.
                int loidStatus = 0;
                try {
                    loidStatus = Integer.parseInt(xPonInfo.getLoidStatus().trim());
                    xPonInfo.setLoidStatus(OnuDict.getLoIdStatus(loidStatus));
                }catch(Exception e){

                }
                if(!"操作状态".equals(xPonInfo.getConnectType()) && loidStatus == 1){
                    //强制loid认证状态为初始状态
                    xPonInfo.setLoidStatus("初始状态");
                }
            }
            xPonInfo.setUpFecEnable(CommonUtil.getValue("UPFECENABLE",m));
            xPonInfo.setDownFecEnable(CommonUtil.getValue("DOWNFECENABLE",m));
            xPonInfo.setEncryptEnable(CommonUtil.getValue("ENCRYPTENABLE",m));
            xPonInfo.setAlarmInfo(CommonUtil.getValue("ALARMINFO",m));
            // Non-numeric alarm codes are left as the raw text.
            try{
                int alarmInfo = Integer.parseInt(xPonInfo.getAlarmInfo().trim());
                xPonInfo.setAlarmInfo(OnuDict.getAlarmInfo(alarmInfo));
            }catch(Exception e){}
            xPonInfo.setMacAddress(CommonUtil.getValue("MACADDRESS",m));
            xPonInfo.setFecMode(CommonUtil.getValue("FECMODE",m));
            xPonInfo.setFecAbility(CommonUtil.getValue("FECABILITY",m));
            xPonInfo.setByteReceived(CommonUtil.getValue("BYTERECEIVED",m));
            xPonInfo.setPacketsReceived(CommonUtil.getValue("PACKETSRECEIVED",m));
            xPonInfo.setByteDropped(CommonUtil.getValue("BYTERECEIVEDROPPED",m));
            xPonInfo.setPacketsDropped(CommonUtil.getValue("PACKETSRECEIVEDROPPED",m));
            xPonInfo.setByteSend(CommonUtil.getValue("BYTESEND",m));
            xPonInfo.setPacketSend(CommonUtil.getValue("PACKETSEND",m));
            xPonInfo.setByteSendDropped(CommonUtil.getValue("BYTESENDDROPPED",m));
            xPonInfo.setPacketSendDropped(CommonUtil.getValue("PACKETSENDDROPPED",m));
            xPonInfo.setFcsErrors(CommonUtil.getValue("FCSERRORS",m));
            xPonInfo.setCrcErrors(CommonUtil.getValue("CRCERRORS",m));
            // Units are appended unconditionally, whatever getValue returned.
            String temperature = CommonUtil.getValue("TEMPERATURE",m)+"\u2103";
            xPonInfo.setTemperature(temperature);
            String texv = CommonUtil.getValue("ELEV",m) + "V";
            xPonInfo.setEleV(texv);
            String texa = CommonUtil.getValue("ELEA",m)+"uA";
            xPonInfo.setEleA(texa);
            String tsenddBm = CommonUtil.getValue("SENDDBM",m)+"dBm";
            xPonInfo.setSenddBm(tsenddBm);
            String treceivedBm = CommonUtil.getValue("RECEIVEDBM",m)+"dBm";
            xPonInfo.setReceiveDbm(treceivedBm);
            isSuccess = true;
        }else if(m.contains("CMD:9") && m.contains("INFO:0")){
            isSuccess = true;
        }
    }
    public XPonInfo getxPonInfo(){
        return xPonInfo;
    }
}
