package com.zz.testengine.module.highspeedtest.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.AppTsOperAct;
import com.dalrevex.sdk.service.replys.CanNotConnectServerReply;
import com.dalrevex.sdk.service.replys.DatabaseExceptionReply;
import com.dalrevex.sdk.service.replys.GetDownIndexParamReply;
import com.dalrevex.sdk.service.replys.HighSpeedResultReply;
import com.dalrevex.sdk.service.replys.PushDownResultReply;
import com.dalrevex.sdk.service.replys.PushServerQualityReply;
import com.dalrevex.sdk.service.replys.PushTsNodesReply;
import com.dalrevex.sdk.service.replys.StopHighSpeedTestReply;
import com.dalrevex.sdk.service.signal.CatQh;
import com.dalrevex.sdk.service.signal.DeleteFileSignal;
import com.dalrevex.sdk.service.signal.ext.HighSpeedTestSignal;
import com.dalrevex.sdk.service.signal.ext.StopSpeedTestSignal;
import com.dalrevex.sdk.util.JsonHelper;
import com.dalrevex.sdk.util.LogcatUtil;
import com.orhanobut.logger.Logger;
import com.dalrevex.sdk.Utils;
import com.zz.testengine.bean.DownSession;
import com.zz.testengine.bean.GetDownIndexParam;
import com.zz.testengine.bean.NodeNetInfo;
import com.zz.testengine.bean.NormalSpeedResultDTO;
import com.zz.testengine.bean.PushDownResult;
import com.zz.testengine.bean.PushServerQualityDTO;
import com.zz.testengine.bean.PushTsNodeDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpeedTestPersenter implements SpeedTestContract.Persenter {
    private SpeedTestContract.View view;
    private ProgressDialog progressDialog;
    private Context mContext;

    private int min;
    private int max;
    private int avg;

    private List<Integer> list = new ArrayList<>();


    private int num = 0;
    private PushDownResult pushDownResult = new PushDownResult();
    private int catNum = 0;
    private int catType = 0;
    private boolean isReading = false;

    /**
     * All replies arrive here on the looper of the thread that built the presenter. The branch is
     * chosen by the type of obj, and the what codes are checked afterwards in every case. The
     * SystemClock.sleep calls below block this thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof DatabaseExceptionReply) {
                if (progressDialog != null)
                    progressDialog.setMessage("数据库访问异常！请重新测试！");
            } else if (msg.obj instanceof CanNotConnectServerReply) {
                if (progressDialog != null)
                    progressDialog.setMessage("无法连接服务器，请重新测试！");
            } else if (msg.obj instanceof PushTsNodesReply) {
                PushTsNodesReply obj = (PushTsNodesReply) msg.obj;
                // A type of -1 means "the current stage", so catType is used in its place. catType
                // is set to 1 to 4 as each stage starts.
                if (obj.type == -1) {
                    obj.type = catType;
                }
                ServiceEngine.getServiceEngine().sendDataToService(new CatQh(obj.type));
            } else if (msg.obj instanceof AppTsOperAct) {
                AppTsOperAct obj = (AppTsOperAct) msg.obj;
                try {
                    PushTsNodeDTO pushTsNodeDTO = JsonHelper.getJsonHelper().fromJson(obj.data, PushTsNodeDTO.class);
                    NodeNetInfo serverInfo = new NodeNetInfo(pushTsNodeDTO.data.nodeSession);
                    for (PushTsNodeDTO.ServerInfo serverdto : pushTsNodeDTO.data.serverInfos) {
                        NodeNetInfo.ServerInfo mServerInfo = new NodeNetInfo.ServerInfo(serverdto);
                        serverInfo.serverInfo.add(mServerInfo);
                    }
                    progressDialog.setMessage("获取测速节点成功！正在上报节点网络质量！");
                    catNum = 0;
                    catType = 2;
                    // The DeleteFileSignal carries the same stage number as the request that
                    // follows 300 ms later. The same request is then handed to CountDownUtil.
                    ServiceEngine.getServiceEngine().sendDataToService(new DeleteFileSignal(2));
                    SystemClock.sleep(300);
                    ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.pushServerQuality(JsonHelper.getJsonHelper().toJson(serverInfo)));
                    CountDownUtil.getCountDownUtil().addTimer(2, HighSpeedTestSignal.pushServerQuality(JsonHelper.getJsonHelper().toJson(serverInfo)));
                } catch (Exception e) {
                    LogcatUtil.d("错误一：" + obj.data);
                    // catNum counts parse failures of the current reply. Each failure resends
                    // CatQh for this stage after 1 s, except when catNum is 3, where the dialog
                    // shows the error and nothing is resent. Each branch resets catNum to 0 after
                    // a successful parse.
                    if (catNum == 3) {
                        if (progressDialog != null)
                            progressDialog.setMessage("错误一：解析数据有误，请退出重新测试！");
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogcatUtil.d("CatQh1");
                                ServiceEngine.getServiceEngine().sendDataToService(new CatQh(1));
                            }
                        }, 1000);
                    }
                    catNum++;
                }
            } else if (msg.obj instanceof PushServerQualityReply) {
                PushServerQualityReply obj = (PushServerQualityReply) msg.obj;
                try {
                    PushServerQualityDTO pushServerQualityDTO = JsonHelper.getJsonHelper().fromJson(obj.data, PushServerQualityDTO.class);
                    DownSession downSession1 = new DownSession(pushServerQualityDTO.data.downSession);
                    ServiceEngine.getServiceEngine().sendDataToService(new DeleteFileSignal(3));
                    SystemClock.sleep(300);
                    ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.getDownIndexParam(JsonHelper.getJsonHelper().toJson(downSession1)));
                    //添加定时器
                    CountDownUtil.getCountDownUtil().addTimer(3, HighSpeedTestSignal.getDownIndexParam(JsonHelper.getJsonHelper().toJson(downSession1)));
                    catType = 3;
                    progressDialog.setMessage("上报节点网络质量成功！获取下行测速参数接口！");
                    catNum = 0;
                } catch (Exception e) {
                    LogcatUtil.d("错误二：" + obj.data);
                    if (catNum == 3) {
                        if (progressDialog != null)
                            progressDialog.setMessage("错误二：解析数据有误，请退出重新测试！");
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogcatUtil.d("CatQh2");
                                ServiceEngine.getServiceEngine().sendDataToService(new CatQh(2));
                            }
                        }, 1000);
                    }
                    catNum++;
                }
            } else if (msg.obj instanceof GetDownIndexParamReply) {
                GetDownIndexParamReply obj = (GetDownIndexParamReply) msg.obj;
                try {
                    GetDownIndexParam getDownIndexParam = JsonHelper.getJsonHelper().fromJson(obj.data, GetDownIndexParam.class);
                    catNum = 0;
                    if (obj != null) {
                        // Runs once the download parameters are parsed, before the HTTP test
                        // starts.
                        CountDownUtil.getCountDownUtil().close();
                        String url = getDownIndexParam.data.downAddress;
                        ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.startHighSpeedHTTPTest(url, "256", getDownIndexParam.data.thredNum));
                        // The previous run's samples are emptied and replaced before the new test
                        // reports results.
                        if (pushDownResult.downResults != null) {
                            pushDownResult.downResults.clear();
                        }
                        pushDownResult.downResults = new ArrayList<>();
                        pushDownResult.downSession = getDownIndexParam.data.downSession;
                    }
                } catch (Exception e) {
                    LogcatUtil.d("错误三：" + obj.data);
                    if (catNum == 3) {
                        if (progressDialog != null)
                            progressDialog.setMessage("错误三：解析数据有误，请退出重新测试！");
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogcatUtil.d("CatQh3");
                                ServiceEngine.getServiceEngine().sendDataToService(new CatQh(3));
                            }
                        }, 1000);
                    }
                    catNum++;
                }
            } else if (msg.obj instanceof HighSpeedResultReply) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // num counts HighSpeedResultReply messages. Replies 1 to 15 are handled here, and
                // the 16th stops the test. num is reset only when pushDownResult sends data.
                if (num != 15) {
                    // A 5 s watchdog is re-armed on every reply. If no reply arrives in time, what
                    // 324 calls pushDownResult.
                    handler.removeMessages(324);
                    handler.sendEmptyMessageDelayed(324, 5000);
                    num++;
                    HighSpeedResultReply reply = (HighSpeedResultReply) msg.obj;
                    try {
                        String currentSpeed = reply.currentSpeed;
                        // This keeps the text before "Mbps", so "93.5 Mbps" becomes "93.5". A
                        // missing "Mbps" or a null speed throws, and the catch below only logs it.
                        reply.currentSpeed = currentSpeed.substring(0, currentSpeed.indexOf("Mbps")).trim();
                        view.showSpeed(reply.currentSpeed);
                        // Replies 1 to 5 are only shown. Replies 6 to 15 are stored, so at most 10
                        // samples are kept.
                        if (num < 6)//前5次不保存
                            return;
                        // Mbps / 8 * 1,000,000, so 80 Mbps gives 10,000,000. Dividing by 8 always
                        // ends in a finite decimal, so divide needs no scale. intValue truncates,
                        // and above about 17,179 Mbps the value leaves int range and intValue
                        // keeps only the low-order bits.
                        BigDecimal bigDecimal = new BigDecimal(reply.currentSpeed).divide(new BigDecimal(8)).multiply(new BigDecimal(1000000));
                        int i1 = bigDecimal.intValue();
                        list.add(i1);
                        int i = 0;
                        int sum = 0;
                        // min, max and avg are recomputed over all stored samples, so each
                        // DownResult holds running totals, and i ends equal to list.size(). For
                        // samples 10,000,000 and 12,500,000 the result is min 10,000,000, max
                        // 12,500,000, avg 11,250,000. Integer division truncates avg.
                        max = min = list.get(0);
                        for (Integer integer : list) {
                            i++;
                            if (integer > max) {
                                max = integer;
                            }
                            if (integer < min) {
                                min = integer;
                            }
                            sum += integer;
                        }
                        avg = sum / list.size();
                        PushDownResult.DownResult downResult = new PushDownResult.DownResult(min, max, avg, i);

                        pushDownResult.downResults.add(downResult);
                    } catch (Exception e) {
                        LogcatUtil.d(e);
                    }
                } else {
                    // After the 15th sample, the watchdog is cancelled and the results are sent
                    // 500 ms later on this handler's thread.
                    ServiceEngine.getServiceEngine().sendDataToService(new StopSpeedTestSignal());
                    handler.removeMessages(324);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pushDownResult();
                        }
                    }, 500);
                }
            } else if (msg.obj instanceof StopHighSpeedTestReply) {
                pushDownResult();
            } else if (msg.obj instanceof PushDownResultReply) {
                isReading = false;
                PushDownResultReply obj = (PushDownResultReply) msg.obj;
                try {
                    NormalSpeedResultDTO resultDTO = JsonHelper.getJsonHelper().fromJson(obj.data, NormalSpeedResultDTO.class);
                    view.showData(resultDTO);
                    CountDownUtil.getCountDownUtil().close();
                    catNum = 0;
                } catch (Exception e) {
                    LogcatUtil.d("错误四：" + obj.data);
                    if (catNum == 3) {
                        if (progressDialog != null)
                            progressDialog.setMessage("错误四：解析数据有误，请退出重新测试！");
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogcatUtil.d("CatQh4");
                                ServiceEngine.getServiceEngine().sendDataToService(new CatQh(4));
                            }
                        }, 1000);
                    }
                    catNum++;
                }
            }
            // Message 324 carries no obj, so it reaches only this check.
            if (msg.what == 324) {
                pushDownResult();
            }
            if (msg.what == 1234) {
                view.stopSpeed();
            } else if (msg.what == 1233) {
                LogcatUtil.e("数据解析有误！请退出重测！");
            } else if (msg.what == 1111) {
                // The timer is added here because 1111 is sent from the upload thread in
                // pushDownResult.
                CountDownUtil.getCountDownUtil().addTimer(4, HighSpeedTestSignal.pushDownResultCat());
            }
        }
    };

    public SpeedTestPersenter(SpeedTestContract.View view) {
        this.view = view;
        this.view.setPersenter(this);
        // view must also be a Context, or this cast throws ClassCastException.
        mContext = (Context) view;
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * nextInt(900) % 401 lies in 0..400, so the result is 500..900. Values 500..597 are hit three
     * times as often as... rather, 1.5 times as often as 598..900, which are each hit twice in 900
     * draws while 500..597 are hit three times.
     */
    private int random() {
        Random random = new Random();
        int i = random.nextInt(900);
        return i % 401 + 500;
    }

    @Override
    public void set(GetDownIndexParam getDownIndexParam) {

    }

    @Override
    public void start() {
        catNum = 0;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("正在获取测速节点，请耐心等待！");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled otherwise. This button only unregisters the handler.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "停止测速", new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceEngine.getServiceEngine().removeHandler(handler);
                    }
                });
        progressDialog.show();
        ServiceEngine.getServiceEngine().addHandler(handler);
        // This is stage 1: delete file 1, wait 300 ms, request the nodes, then give the same
        // request to CountDownUtil.
        ServiceEngine.getServiceEngine().sendDataToService(new DeleteFileSignal(1));
        SystemClock.sleep(300);
        ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.getNodes(Utils.os, Utils.model, Utils.userId, Utils.mac));
        CountDownUtil.getCountDownUtil().addTimer(1, HighSpeedTestSignal.getNodes(Utils.os, Utils.model, Utils.userId, Utils.mac));
        list.clear();
        catType = 1;
    }

    @Override
    public void detach() {

    }

    @Override
    public void close() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * With no stored samples this only logs num and returns, so num is kept.
     */
    private void pushDownResult() {
        if (pushDownResult.downResults.size() == 0) {
            Logger.d("测速次数：" + num);
            return;
        }
        num = 0;
        pushDownResult.mac = Utils.mac;
        String json = JsonHelper.getJsonHelper().toJson(pushDownResult);
        pushDownResult.downResults.clear();
        // The JSON is sent in two halves. For a length of 101, i is 50, the first part is
        // characters 0..49 and the second is 50..100 (51 characters).
        int i = json.length() / 2;
        final String substring = json.substring(0, i);
        final String substring1 = json.substring(i, json.length());
        // Message 1234 makes the view stop its speed display.
        handler.sendEmptyMessage(1234);
        catType = 4;
        // The halves are sent 2 s apart off the handler thread. Then come file 4 deletion, a 300
        // ms wait and the result request, and 1111 registers its timer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.pushDownResultEcho1(substring));
                SystemClock.sleep(2000);
                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.pushDownResultEcho2(substring1));
                SystemClock.sleep(2000);
                ServiceEngine.getServiceEngine().sendDataToService(new DeleteFileSignal(4));
                SystemClock.sleep(300);
                ServiceEngine.getServiceEngine().sendDataToService(HighSpeedTestSignal.pushDownResultCat());
                handler.sendEmptyMessage(1111);
            }
        }).start();
    }
}
