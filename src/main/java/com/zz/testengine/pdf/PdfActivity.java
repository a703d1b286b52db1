/*
 * Loads the report page into a WebView. When the page finishes loading, the activity calls its
 * setData with every intent extra turned into a JavaScript string literal. The copy under external
 * files is preferred so that its pictures load beside it; the bundled asset is the fallback. A
 * menu item hands the WebView to PrintManager.
 */
package com.zz.testengine.pdf;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zz.testengine.R;

import org.json.JSONObject;

import java.io.File;

/**
 * Shows the ONU test report. The page is pdf.html, which ONUSettingFragment copies to
 * <externalFilesDir>/pdf beside the gauge pictures image1.jpg to image3.jpg. Once it has loaded,
 * the extras are handed to its setData(table2, table3, imageArr, OLT, ONU, info, result): all
 * PDFDataModel JSON text except result ("PASS", "FAIL" or ""). The menu prints the page, which
 * Android can save as a PDF file.
 */
public class PdfActivity extends AppCompatActivity {

    private static final int MENU_PRINT = 1;
    /**
     * The order matters: these six extras become setData's first six arguments, and
     * buildSetDataCall appends result last.
     */
    private static final String[] TABLE_EXTRAS = {"table2", "table3", "imageArr", "OLT", "ONU", "info"};

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setTitle("测试报告");
        webView = (WebView) findViewById(R.id.pdf_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // evaluateJavascript, unlike a javascript: URL, does not percent-decode the data.
                view.evaluateJavascript(buildSetDataCall(), null);
            }
        });

        // getExternalFilesDir("") is the app's external files root, so the page path is
        // <root>/pdf/pdf.html.
        File page = new File(getExternalFilesDir(""), "pdf/pdf.html");
        if (page.isFile()) {
            webView.loadUrl("file://" + page.getAbsolutePath());
        } else {
            // Without the copy the pictures cannot be found, but the tables still show.
            webView.loadUrl("file:///android_asset/pdf.html");
        }
    }

    /**
     * "setData(...)" with each extra as a JS string literal; a missing extra is passed as "".
     */
    private String buildSetDataCall() {
        StringBuilder call = new StringBuilder("setData(");
        for (String name : TABLE_EXTRAS) {
            // With table2 set to {"title":"A"} and every other extra missing, the call is
            // setData("{\"title\":\"A\"}","","","","","",""); JSONObject.quote escapes quotes,
            // backslashes and line breaks so each extra stays one literal.
            call.append(quote(getIntent().getStringExtra(name))).append(',');
        }
        call.append(quote(getIntent().getStringExtra("result"))).append(')');
        return call.toString();
    }

    private static String quote(String text) {
        return JSONObject.quote(text == null ? "" : text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PRINT, Menu.NONE, "导出PDF");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PRINT) {
            print();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void print() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = "ONU_Report";
        // API 21 and later pass the job name to the adapter; older versions have only the
        // deprecated no-argument form, hence the suppression.
        PrintDocumentAdapter adapter = Build.VERSION.SDK_INT >= 21
                ? webView.createPrintDocumentAdapter(jobName)
                : webView.createPrintDocumentAdapter();
        printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy(), while the activity is still
            // valid.
            webView.destroy();
        }
        super.onDestroy();
    }
}
