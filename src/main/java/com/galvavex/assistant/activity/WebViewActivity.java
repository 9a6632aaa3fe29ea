/*
 * Shows web content in a pull-to-refresh WebView. That content is either the url_webview page,
 * loaded with an appinfo header built from the app session, or, when no url is given, HTML fetched
 * from the chart endpoint using the chat_form and chat_field extras. A JavaScript bridge lets the
 * page close the screen or set its title; its calls are handed to handler2 to run on the UI
 * thread. The back button walks the WebView history before finishing. The share button opens a
 * share panel built from pageTitle, shareContent and url.
 */
package com.galvavex.assistant.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.BaseWebChromeClient;
import com.galvavex.assistant.utils.DefaultWebChromeClient;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.utils.WebChromeClientAboveFive;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview)
public class WebViewActivity extends BaseActivity {

    /**
     * Extra keys and their matching values. EXTRA_FROM equal to VIEW_CASE_FROM makes a page-driven
     * close reopen a case screen. EXTRA_COMPLETE_URL equal to COMPLETE_URL_VALUE stops the appid
     * parameter from being appended.
     */
    public static final String EXTRA_FROM = "from";
    public static final String VIEW_CASE_FROM = "ViewCaseActivity";
    public static final String EXTRA_COMPLETE_URL = "complete_url";
    public static final String COMPLETE_URL_VALUE = "complete_url";

    @ViewInject(R.id.web)
    PullToRefreshWebView webView;
    /**
     * Sent with every loadUrl call, refreshes included; onCreate fills its single appinfo entry.
     */
    private HashMap<String, String> requestHeaders = new HashMap<String, String>();
    private BaseResponse response;
    /**
     * Carries the raw data string of the chart response from parseBody to handleResponse, which
     * loads it as HTML.
     */
    private String responseData;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    /**
     * chatForm and chatField are only used when url is empty; url may gain an appid parameter in
     * onCreate and is reused for refresh and sharing.
     */
    private String chatForm, chatField, url;
    private String titleId;
    /**
     * Read from the finished page only when no title_id extra was given, so it stays null
     * otherwise; it is also the share title.
     */
    private String pageTitle;
    /**
     * Set only by the page through form_title_function.
     */
    private String webTitle;
    private String shareContent;
    /**
     * Kept so onActivityResult can forward results to it.
     */
    private BaseWebChromeClient chromeClient;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        goBack2();
    }

    @Override
    protected void goBack2() {
        //若导航记录为空,则退出该Activity,否则返回上一导航
        if (webView.getRefreshableView().canGoBack()) {
            webView.getRefreshableView().goBack();
        } else {
            // clearCache(true) also removes the WebView's disk cache; handler2's close path runs
            // the same teardown.
            webView.getRefreshableView().clearCache(true);
            webView.removeAllViews();
            webView.invalidate();
            finish();
        }
    }

    @ViewInject(R.id.btn_left)
    private ImageButton backButton;
    @ViewInject(R.id.btn_right)
    private ImageButton shareButton;

    @SuppressWarnings({"deprecation", "WrongConstant", "SetJavaScriptEnabled"})
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra is optional, and a missing one reads as null.
        chatForm = getIntent().getStringExtra("chat_form");
        chatField = getIntent().getStringExtra("chat_field");
        url = getIntent().getStringExtra("url_webview");
        titleId = getIntent().getStringExtra("title_id");
        String jump_status = getIntent().getStringExtra("jump_status");
        shareContent = getIntent().getStringExtra("share_content");

        backButton.setVisibility(View.VISIBLE);
        // The share button stays hidden unless jump_status is exactly "1".
        shareButton.setVisibility(View.GONE);
        titleView.setText(titleId);
        if (TextUtils.equals("1", jump_status)) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setImageResource(R.mipmap.icon_share);
        }
        WebSettings webSettings = webView.getRefreshableView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);//可以用插件
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setAppCacheEnabled(true);//开启应用缓存
        webSettings.setDomStorageEnabled(true);//设置可以使用localStorage
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
        webSettings.setSavePassword(false);

        // Turns off the pull gesture; the listener set below reloads url with the same headers if
        // a refresh is started.
        webView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 移除系统注入的 JS 接口
        webView.getRefreshableView().removeJavascriptInterface("searchBoxJavaBridge_");
        webView.getRefreshableView().removeJavascriptInterface("accessibility");
        webView.getRefreshableView().removeJavascriptInterface("accessibilityTraversal");
        // Pages reach the bridge under the name JsInterface, and only its @JavascriptInterface
        // methods are exposed.
        webView.getRefreshableView().addJavascriptInterface(new CodeBoyJsInterface(), "JsInterface");

        webView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default lets links load inside this WebView, which builds the
                // history that goBack2 walks.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load, history steps included, closes the dialog and any refresh
                // indicator.
                dismissLoading();
                if (webView != null) {
                    webView.onRefreshComplete();
                }
                // The page title replaces the header only when no title_id extra was given.
                if (TextUtils.isEmpty(titleId)) {
                    pageTitle = view.getTitle();//获取h5的titile
                    titleView.setText(pageTitle);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webView != null) {
                    webView.onRefreshComplete();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the load, so a page with a certificate error never displays.
                handler.cancel();// Android默认的处理方式
            }
        });
        // The chrome client is picked by the first character of the system version. For example,
        // "4.4.2" gives DefaultWebChromeClient, while "5.1" or "10" gives
        // WebChromeClientAboveFive.
        String versionName = ScreenUtils.getSystemVersion(this);
        if (versionName.startsWith("4") || versionName.startsWith("3") || versionName.startsWith("2")) {
            chromeClient = new DefaultWebChromeClient(this);
        } else {
            chromeClient = new WebChromeClientAboveFive(this);
        }
        webView.getRefreshableView().setWebChromeClient(chromeClient);
        sendBroadcast(new Intent("read_month_report"));
        GalvaVexApp app = GalvaVexApp.getInstance();
        JSONObject appinfo = new JSONObject();
        try {
            // The header carries token, database name, app version and device id as one JSON
            // string, with appid fixed to android.
            appinfo.put("token", app.getToken());
            appinfo.put("dbname", app.getDbName());
            appinfo.put("appid", "android");
            appinfo.put("version", app.getVersionName());
            appinfo.put("device_token", app.getDeviceId2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestHeaders.put("appinfo", appinfo.toString());

        // With a url the page loads directly; otherwise the HTML comes from the chart request.
        if (!TextUtils.isEmpty(url)) {
            String completeUrl = getIntent().getStringExtra(EXTRA_COMPLETE_URL);
            if (!COMPLETE_URL_VALUE.equals(completeUrl)) {
                // Example: "page?a=1" becomes "page?a=1&appid=android", while "page" becomes
                // "page?appid=android".
                if (url.contains("?")) {
                    url += ("&appid=android");
                } else {
                    url += ("?appid=android");
                }
            }
            ( webView.getRefreshableView()).loadUrl(url, requestHeaders);
        } else {
            registerUpdateReceiver();
        }

        webView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {

                ( webView.getRefreshableView()).loadUrl(url, requestHeaders);
            }
        });
        // The timer closes the dialog after 3000 ms even if no page finishes; onPageFinished may
        // close it sooner.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLoading();
            }
        }, 3000);
        showLoading("请稍候...");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // webTitle is the title the page last reported through the bridge.
        MobclickAgent.onPageStart(webTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(webTitle);
        MobclickAgent.onPause(this);
    }

    // 请求图表数据并显示
    private void registerUpdateReceiver() {

        // Runs only when no url extra was given; chatForm and chatField become the form and field
        // query parameters.
        showLoading(getString(R.string.please_wait));
        HttpRequests.getInstance()
                .getRequest("https://api.assistant.example/chart/show_data")
                .addParams("form", chatForm)
                .addParams("field", chatField)
                .build()
                .execute(new Callback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BaseResponse) response);
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                // Runs before onResponse. It records code and message on the response field and
                // keeps the data string in responseData.
                return parseBody(response);
            }

            public BaseResponse parseBody(Response response) throws Exception {
                WebViewActivity.this.response = new BaseResponse();
                org.json.JSONObject jsonObject = new org.json.JSONObject(response.body().string());
                // optInt and optString turn missing keys into 0 and an empty string rather than
                // throwing.
                WebViewActivity.this.response.setCode(jsonObject.optInt("code"));
                WebViewActivity.this.response.setMessage(jsonObject.optString("message"));
                responseData = jsonObject.optString("data");
                return WebViewActivity.this.response;
            }

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // On failure only the dialog is closed, and the WebView stays empty.
                dismissLoading();
            }

            public void handleResponse(BaseResponse biResponse) {

                // The code is not checked: any non-empty message becomes a toast, and responseData
                // is always loaded.
                if (!TextUtils.isEmpty(biResponse.getMessage())) {
                    ToastUtils.show(getBaseContext(), biResponse.getMessage());
                }
                try {
                    // With a null base URL the HTML loads with about:blank as its origin. The end
                    // of that load closes the dialog through onPageFinished.
                    webView.getRefreshableView().loadDataWithBaseURL(null, responseData, "text/html; charset=UTF-8", "utf-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bridge methods run on a WebView thread rather than the UI thread, so they only store data
     * and post a message to handler2.
     */
    public class CodeBoyJsInterface implements Serializable {

        @JavascriptInterface
        public void form_event_function(String evtString) {
            // Only the exact string "1" closes the screen; other values are ignored.
            if (evtString != null && TextUtils.equals("1", evtString)) {
                handler2.sendEmptyMessage(closeMessage);
            }
        }

        @JavascriptInterface
        public void form_title_function(String title) {
            // Stored before the message is sent, so handleMessage reads the new title.
            webTitle = title;
            handler2.sendEmptyMessage(titleMessage);
        }
    }

    /**
     * Distinct what codes that handler2 switches on.
     */
    private final int closeMessage = 0x101;
    private final int titleMessage = 0x102;

    /**
     * Built on the thread that creates the activity, so handleMessage runs on the UI thread where
     * the views may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case closeMessage:
                    webView.getRefreshableView().clearCache(true);
                    webView.removeAllViews();
                    webView.invalidate();
                    finish();
                    // The case screen is chosen from the database extra when present, otherwise
                    // from the current database. ViewCaseActivityNew is used when the matching
                    // ScreenUtils check returns true.
                    if (VIEW_CASE_FROM.equals(getIntent().getStringExtra(EXTRA_FROM))) {
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("database")))
                        {
                            if (ScreenUtils.isNewCaseDatabase(getIntent().getStringExtra("database"))) {
                                startActivity(new Intent(activity, ViewCaseActivityNew.class));
                            } else {
                                startActivity(new Intent(activity, ViewCaseActivity.class));
                            }
                        } else {

                            if (ScreenUtils.isCurrentNewCaseDatabase())
                            {
                                startActivity(new Intent(activity, ViewCaseActivityNew.class));
                            } else {
                                startActivity(new Intent(activity, ViewCaseActivity.class));
                            }
                        }
                    }
                    // Raises the follow-up patient refresh flag on every page-driven close,
                    // whatever EXTRA_FROM was.
                    UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientFrag(true);
                    break;
                case titleMessage:
                    titleView.setText(webTitle);
                    break;
                default:
                    break;
            }
        }

    };

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnShare(View v) {
        // Turns on the share library's logging and toast tips and gives it a progress dialog to
        // show while sharing.
        Log.LOG = true;
        Config.IsToastTip = true;
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在分享...");

        Config.dialog = dialog;

        UMImage image = new UMImage(WebViewActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // The panel offers exactly these two targets.
        SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[2];
        shareMedias[0] = SHARE_MEDIA.WEIXIN;
        shareMedias[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
        // Shares url as it stands after onCreate, appid parameter included; the title is null when
        // a title_id extra was given.
        new ShareAction(this).setDisplayList(shareMedias)
                .withText(shareContent)
                .withTitle(pageTitle)
                .withTargetUrl(url)
                .withMedia(image)
                .setListenerList(shareListener)
                .setCallback(shareListener)
                .open();
    }

    //自定义回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each of the three outcomes only shows a toast.
            ToastUtils.show(activity, " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(activity, " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(activity, " 分享取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes first to the chrome client and then to the share API; neither call
        // filters on requestCode here.
        if (null != chromeClient) {
            chromeClient.onActivityResult(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(WebViewActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
