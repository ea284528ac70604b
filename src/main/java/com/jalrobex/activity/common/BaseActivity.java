/*
 * Hosts a web-based screen: on creation it reads the app label and version, then loads five
 * comma-separated page addresses from a raw resource into public URL fields that subclasses open
 * through setWebView. setWebView configures the shared webView, keeps every link inside it through
 * ClientWebView, and wires the back and reload bars. ClientWebView updates the back bar's
 * visibility after each page. The hardware back key walks the web history before finishing, and
 * onDestroy unregisters the activity from the Mapplication registry. The toActivity helpers wrap
 * Intent launches with an optional finish of the current screen.
 */
package com.jalrobex.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalrobex.util.Mapplication;
import com.jalrobex.yiyao.cn.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class BaseActivity extends Activity {

    public static final String APP_NAME = "zcmcywd";
    public static final String RANDOM = "RANDOM_SALT_PLACEHOLDER";
    // Appended to each address readFile assigns; whatever value it holds at the moment readFile
    // runs is what ends up in the URL fields.
    public static String URL_PARAMS = "";
    public static String IMEI = null;
    public static String DPI = null;
    public static final String VER = android.os.Build.VERSION.RELEASE;
    public static final String EXPAND = null;
    public LinearLayout back;
    PackageInfo pkg;
    private LinearLayout reload;
    public ProgressWebView webView;
    private String appName = "";
    private String versionName = "";
    private String msg = "";


    // All five start empty, so init always calls readFile during onCreate of a new instance.
    public String indexUrl = "";
    public String introductionUrl = "";
    public String dynamicUrl = "";
    public String productUrl = "";
    public String messageUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once super.onCreate returns, appName, versionName and the five URL fields are already
        // filled, so a subclass can pass one of them to setWebView.
        getVersion();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Mapplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled here, and repeats fall through to the
        // default handling. Back steps through web history and finishes only when there is none
        // left. Menu and home are consumed.
        if (event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    finish();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // If any single address is still empty the whole resource is read again, which reassigns
        // all five fields.
        if ("".equals(indexUrl) || "".equals(introductionUrl) || "".equals(dynamicUrl) || "".equals(productUrl) || "".equals(messageUrl)) {
            readFile();
        }
    }

    // Needs webView assigned and the current layout to contain go_back and reload, or the calls
    // below fail with a null pointer. The back bar starts hidden until onPageFinished finds
    // history to return to.
    public void setWebView(String url) {
        webView.getSettings().setUseWideViewPort(true);//自适应屏幕
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);//这两个LoadWith使缩小成屏幕大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//适应屏幕大小

        // Without this client, followed links would leave for an external browser instead of
        // staying in webView.
        webView.setWebViewClient(new ClientWebView());
        webView.loadUrl(url);

        back = (LinearLayout) findViewById(R.id.go_back);
        reload = (LinearLayout) findViewById(R.id.reload);
        back.setOnClickListener(new ClickListener());
        reload.setOnClickListener(new ClickListener());
        back.setVisibility(LinearLayout.GONE);
    }


    // Splits the resource text on commas and assigns the first five pieces in order to index,
    // introduction, dynamic, product and message, each with URL_PARAMS appended; extra pieces are
    // ignored. For "a,b,c" productUrl and messageUrl stay empty. If reading fails, res stays
    // empty, split yields one empty piece, and indexUrl becomes URL_PARAMS alone.
    private void readFile() {
        String res = "";
        try {
            InputStream in = getResources().openRawResource(R.raw.url);
            //获取文件的字节数
            int length = in.available();

            //创建byte数组
            byte[] buffer = new byte[length];
            //将文件中的数据读入到数组中
            in.read(buffer);

            res = EncodingUtils.getString(buffer, "UTF-8");

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] str = res.split(",");
        for (int i = 0; i < str.length; i++) {
            if (i == 0) {
                indexUrl = str[i] + URL_PARAMS;
            } else if (i == 1) {
                introductionUrl = str[i] + URL_PARAMS;
            } else if (i == 2) {
                dynamicUrl = str[i] + URL_PARAMS;
            } else if (i == 3) {
                productUrl = str[i] + URL_PARAMS;
            } else if (i == 4) {
                messageUrl = str[i] + URL_PARAMS;
            }
        }
    }

    // The View parameter fits an android:onClick handler declared in a layout; it steps back
    // without checking canGoBack.
    public void goBack(View v) {
        webView.goBack();
    }

    /**
     * 获取版本
     */
    @SuppressWarnings("deprecation")
    private void getVersion() {
        // On failure appName and versionName keep their empty defaults.
        try {
            PackageInfo pkg = getPackageManager().getPackageInfo(
                    getApplication().getPackageName(), 0);
            appName = pkg.applicationInfo.loadLabel(getPackageManager())
                    .toString();
            versionName = pkg.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Any failure, including a missing metaData bundle, is caught and leaves msg unchanged.
    private void testApplicationMetaData() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);

            msg = appInfo.metaData.getString("channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Shared by both bars; it dispatches on view id, so any other view passed in is ignored.
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    webView.goBack();
                    break;
                case R.id.reload:
                    webView.reload();
                    break;
            }
        }
    }


    public class ClientWebView extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                view.loadUrl(url);
            } catch (Exception e) {
                Log.v("ClientWebView", "Exception");
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webView.canGoBack()) {
                back.setVisibility(LinearLayout.VISIBLE);
            } else {
                back.setVisibility(LinearLayout.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }


    protected void toActivity(Class<?> c) {
        toActivity(c, false);
    }

    // The new activity is requested before finish is called, so the current screen is still
    // present when the launch starts.
    protected void toActivity(Class<?> c, boolean isFinish) {
        Intent intent = new Intent(BaseActivity.this, c);
        startActivity(intent);
        if (isFinish)
            finish();
    }

    protected void toActivity(Intent intent) {
        startActivity(intent);
    }

    protected void toActivity(Intent intent, boolean isFinish) {
        startActivity(intent);
        if (isFinish)
            finish();
    }

    protected void toActivityResult(Intent intent, int RequestCode) {
        startActivityForResult(intent, RequestCode);
    }

    // Launches through another activity, so the result arrives in that activity's onActivityResult
    // rather than this one's.
    protected void toActivityResult(Activity ac, Intent intent, int RequestCode) {
        ac.startActivityForResult(intent, RequestCode);
    }
}
