/*
 * Fetches the routing table through the service engine and renders it as an HTML table in a
 * WebView. Start sends one get-route signal with newSendDataToService. The NewGetRouteReply that
 * arrives in mhandler is split into lines, and each inner line is split on runs of spaces into
 * cells. Messages with other codes load their text into the WebView directly. The handler is
 * registered in onCreate and removed in both onDestroy and onDetachedFromWindow.
 */
package com.zz.testengine.module.onutest.lantest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.news.NewGetRouteReply;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;
import com.zz.testengine.BaseActivity;
import com.zz.testengine.R;
import com.dalrevex.sdk.constant.CmdMessage;

public class RouteTestActivity extends BaseActivity {
    private final int ERROR_MESSAGE = -1;
    private final int FORCESTOP_MESSAGE = 0;
    private final int NORMAL_MESSAGE = 1;
    private WebView etData = null;// 命令返回信息
    /**
     * Prefix removed, along with END, from 10001 text before it is shown.
     */
    private final String IGNORE = "CMD:" + CmdMessage.MSG_ROUTE_GET.getValue() + ",";// 回显数据忽略的关键字符串
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_routetest);
        ServiceEngine.getServiceEngine().addHandler(mhandler);
        etData = (WebView)findViewById(R.id.etData);
        etData.getSettings().setDefaultTextEncodingName("UTF -8");
        Button btn = (Button) findViewById(R.id.start);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startCommandThread();
            }

        });
        btn = (Button) findViewById(R.id.quit);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }
    @Override
    protected void doQuit(){
        finish();
    }
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if ((msg.obj instanceof NewGetRouteReply)) {
                    String route = ((NewGetRouteReply) msg.obj).getData();
                    // Splits the reply on newlines; with fewer than three lines the loop adds no
                    // rows and an empty table is loaded.
                    String[] all = route.split("\\n");
                    // 首行与末行不是路由表数据，跳过
                    StringBuilder builder = new StringBuilder();
                    builder.append("<table align=\"value\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse:collapse;\">");
                    // For the lines [first, a, b, last], i runs from 1 to 2 and two rows are
                    // emitted.
                    for(int i = 1; i < all.length - 1; i++){
                        builder.append("<tr>");
                        // Trimming, turning each run of spaces into '|' and then splitting gives
                        // one cell per column; "a   b c" becomes the cells a, b and c.
                        String[] row = all[i].trim().replaceAll(" +", "|").split("\\|");
                        for(String str:row){
                            // Each cell is padded with a space on both sides and wrapped in a
                            // centered, padded div.
                            builder.append("<td align=\"center\"><div style=\"padding:2px;\"><small>" + " " + str + " " + "<small></div></td>");
                        }
                        builder.append("</tr>");
                    }
                    builder.append("</table>");
                    // The finished table replaces whatever the WebView was showing.
                    etData.loadData(builder.toString(), "text/html; charset=UTF-8", null);

                }
                // Runs for every message after the type check; each matching code loads msg.obj's
                // text as HTML and replaces the page.
                switch (msg.what) {
                    case ERROR_MESSAGE:
                        etData.loadData(msg.obj.toString(), "text/html; charset=UTF-8", null);
                        break;
                    case NORMAL_MESSAGE:
                        etData.loadData(msg.obj.toString(), "text/html; charset=UTF-8", null);
                        break;
                    case FORCESTOP_MESSAGE:

                        break;
                    case 10000:
                        etData.loadData(msg.obj.toString(), "text/html; charset=UTF-8", null);
                        break;
                    case 10001:
                        // 10001 text has IGNORE and END stripped; the appended newline has no
                        // visible effect once rendered as HTML.
                        etData.loadData(msg.obj.toString().replace(IGNORE, "").replace("END", "") + "\n", "text/html; charset=UTF-8", null);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
    private void startCommandThread() {
        // Only this request is sent and no polling thread is started, so a single reply draws the
        // table.
        ServiceEngine.getServiceEngine().newSendDataToService(new GetRouteSignal());
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the handler here as well, so replies stop once the window is detached;
        // onDestroy removes it again.
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }

}
