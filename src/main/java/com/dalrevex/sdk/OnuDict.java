/*
 * Translates integer status codes reported by the ONU into display labels, one static switch per
 * code family, with no shared state. Each method returns a fixed string for each of its listed
 * codes and 未知 for any other value, negatives included, so callers never receive null.
 */
package com.dalrevex.sdk;

public class OnuDict {

    /**
     * Remote-connection state: codes 0 to 2 cover no request, an interrupted connection and a
     * successful connection started by ITMS.
     */
    public static String getITMSCONNECTTYPE(int result){
        switch (result){
            case 0:
                return "未收到远程连接请求";
            case 1:
                return "ITMS发起的远程连接过程中断";
            case 2:
                return "ITMS发起的远程连接过程成功";
            default:
                return "未知";
        }
    }

    /**
     * Report state for codes 0 to 8: codes 0 through 5 each give a reason nothing was reported, 6
     * and 7 are an interrupted or unanswered report, and 8 is success.
     */
    public static String getINFOREPORT(int result){
        switch (result){
            case 0:
                return "未上报（家庭网关正在启动）";
            case 1:
                return "未上报（无ACS配置参数）";
            case 2:
                return "未上报（无管理通道DNS信息）";
            case 3:
                return "未上报（ACS域名解析失败）";
            case 4:
                return "未上报（无远程管理WAN连接）";
            case 5:
                return "未上报（远程管理WAN连接未生效）";
            case 6:
                return "上报过程中断";
            case 7:
                return "上报无回应";
            case 8:
                return "上报成功";
            default:
                return "未知";
        }
    }
    /**
     * Service-configuration state for codes 0 to 3, where 0 means a remote configuration is still
     * being received.
     */
    public static String getSERVICECONFIGTYPE(int result){
        switch (result){
            case 0:
                return "正在接受ITMS发起的远程业务配置";
            case 1:
                return "业务配置成功";
            case 2:
                return "业务配置失败";
            case 3:
                return "未收到远程业务配置";
            default:
                return "未知";
        }
    }

    /**
     * Maps the same codes to the same labels as getAlarmInfo: 0 gives NONE and 1 to 4 give LOS,
     * LOF, SF and SD.
     */
    public static String getConnectType(int result){
        switch (result){
            case 0:
                return "NONE";
            case 1:
                return "LOS";
            case 2:
                return "LOF";
            case 3:
                return "SF";
            case 4:
                return "SD";
            default:
                return "未知";
        }
    }
    public static String getAlarmInfo(int result){
        switch (result){
            case 0:
                return "NONE";
            case 1:
                return "LOS";
            case 2:
                return "LOF";
            case 3:
                return "SF";
            case 4:
                return "SD";
            default:
                return "未知";
        }
    }

    /**
     * Codes start at 1 here, so 0 falls to the default; for example 5 gives the operation state
     * and 0 gives 未知.
     */
    public static String getPonStatus(int result){
        switch (result){
            case 1:
                return "初始化状态";
            case 2:
                return "待命状态";
            case 3:
                return "序列码状态";
            case 4:
                return "测距状态";
            case 5:
                return "操作状态";
            case 6:
                return "POPUP-status";
            case 7:
                return "紧急停止状态";

            default:
                return "未知";

        }
    }
    /**
     * LOID authentication result for codes 0 to 4, running from the initial state through success
     * to a missing LOID, a wrong password, or a LOID already authenticated by another ONU.
     */
    public static String getLoIdStatus(int result){
        switch (result){
            case 0:
                return "初始状态";
            case 1:
                return "认证成功";
            case 2:
                return "LOID不存在";
            case 3:
                return "LOID存在，但是 password错误";
            case 4:
                return "LOID冲突，即已有该 LOID的 ONU认证成功";
            default:
                return "未知";
        }

    }
}
