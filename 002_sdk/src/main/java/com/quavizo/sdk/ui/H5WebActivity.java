/*
 * Shows a web page inside an SDK screen whose framing depends on the integer "type" extra, and
 * reports user cancellation to a shared static callback. The static goToWebActivity overloads
 * store the callback and start the activity. onCreate then reads the type, binds the views, sizes
 * the window and builds the URL in setWebViewParam, and starts loading in webViewSetting.
 * WebChromeHandler and WebViewHandler keep the progress bar, loading dialog, error page and
 * floating window in step with page loading, using a 5 second timeout runnable. onDestroy tears
 * down the WebView and clears the static callback and activity references.
 */
package com.quavizo.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavizo.sdk.adapter.KefuAdapter;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.SDKCallBack;
import com.quavizo.sdk.model.SdkManager;
import com.quavizo.sdk.platform.ZqSDKApi;
import com.quavizo.sdk.ui.expand.ExpandableLayoutListView;
import com.quavizo.sdk.utils.DisplayUtils;
import com.quavizo.sdk.utils.NetworkUtils;
import com.quavizo.sdk.utils.ResourceUtils;
import com.quavizo.sdk.utils.logger.SdkLogger;

import java.util.regex.Pattern;

public class H5WebActivity extends Activity implements View.OnClickListener {

    public static final int requestCode = 0x9001;
    public static final int resultCode_login = 0x9002;
    public static final int resultCode_pay = 0x9003;
    public static final int resultCode_wechat_pay = 0x9004;
    public static final int resultCode_exit = 0x9005;
    private static final String AlipayH5Field = "alipay.com";
    private WebView webView;
    private LoadingDialog progressDialog;
    private ProgressBar progressBar;
    private ImageView ivBack;
    private TextView idTvTitle;
    private ImageView idIvQuestion;
    private FrameLayout layoutWebTitle;
    private ImageView ivNoNetwork;
    private FrameLayout flErrorPage;
    private View flTitle1;
    private View flTitle2;
    private View llClosePage;
    private ExpandableLayoutListView expandableLayoutListView;
    private TextView tvTitle2;
    private LinearLayout rootView;

    private String url;
    private int type = 0;
    /**
     * Static so the launch methods can set it before an instance exists; onDestroy resets it to
     * null, and the JavaScript bridge receives it when it is created.
     */
    public static SDKCallBack sdkCallBack;
    public static Activity activity;
    private Handler mHandler = new Handler();
    private String kefuInfo;

    /**
     * Uses type 0, which leaves the page full screen, locked to portrait, with the second title
     * bar.
     */
    public static void goToWebActivity(Activity context, String url, SDKCallBack sdkCallBack) {
        goToWebActivity(context, url, 0, sdkCallBack);
    }

    public static void goToWebActivity(Activity context, String url, int type) {
        goToWebActivity(context, url, type, null);
    }

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK because the caller may not be an Activity. No result is
     * delivered, and the static callback is left as it was.
     */
    public static void goToWebActivity(Context context, String url, int type) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passes a title for the second title bar and uses the caller's request code. It does not
     * touch the static callback, so any earlier value stays in place.
     */
    public static void goToWebActivity(Activity context, String url, int type, int resultRequestCode, String title) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivityForResult(intent, resultRequestCode);
    }

    public static void goToWebActivity(Activity context, String url, int type, SDKCallBack sdkCallBack) {
        H5WebActivity.sdkCallBack = sdkCallBack;
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates with the fixed requestCode. Note that the six-argument overload takes the request
     * code before the type.
     */
    public static void goToWebActivity(Activity context, String url, int type, String kefuInfo, SDKCallBack sdkCallBack) {
        goToWebActivity(context, url, requestCode, type, kefuInfo, sdkCallBack);
    }

    public static void goToWebActivity(Activity context, String url, int resultRequestCode, int type, String kefuInfo, SDKCallBack sdkCallBack) {
        H5WebActivity.sdkCallBack = sdkCallBack;
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        // Read by setListView to fill the help list; it is null when the extra is absent.
        intent.putExtra("kefuInfo", kefuInfo);
        context.startActivityForResult(intent, resultRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and all view ids are looked up by name at runtime through ResourceUtils
        // rather than through R constants.
        setContentView(ResourceUtils.getResourceId(this, "layout", "zq_sdk_cy_load_new_page_activity"));

        activity = this;
        // Read before initViews because initViews, setWebViewParam and the type 1 icon below all
        // branch on it.
        type = getIntent().getIntExtra("type", 0);
        initViews();

        // Must run after initViews, because it sizes views, and before webViewSetting, because it
        // builds the url field that webViewSetting loads.
        setWebViewParam();

        webViewSetting();

        // For type 1 the question button becomes a close button; onClick finishes the activity
        // instead of toggling the help list.
        if (type == 1) {
            idIvQuestion.setImageResource(ResourceUtils.getResourceId(this, "drawable", "ic_zqsdk_gray_close"));
        }

        if (ZqSDKApi.PLATFORM_A07073SY.equals(SdkManager.getInstance().getSdkTag())) {
            String titleFlag = SdkManager.getInstance().getAppConfig().getShowBanner();
            String questionFlag = SdkManager.getInstance().getAppConfig().getShowHelp();
            //如果此字段是1，则表示可用。0表示不可用
            if ("0".equals(questionFlag)) {
                idIvQuestion.setVisibility(View.GONE);
            } else {
                idIvQuestion.setVisibility(View.VISIBLE);
            }
            // A "0" banner flag hides both title bars and overrides the choice setWebViewParam
            // just made.
            if ("0".equals(titleFlag)) {
                flTitle1.setVisibility(View.GONE);
                flTitle2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Chooses a title bar, sizes the window and builds the URL. Types 1, -1, 2 and 3 get a
     * centered window with the first title bar and an orientation marker in the URL. Every other
     * type fills the screen, is locked to portrait and loads the URL unchanged.
     */
    private void setWebViewParam() {
        if (type == 1 ||
                type == -1 ||
                type == 2 ||
                type == 3) {
            //启动两个页面，一个是显示title的，一个是不显示title的
            flTitle1.setVisibility(View.VISIBLE);
            flTitle2.setVisibility(View.GONE);
        } else {
            tvTitle2.setText(getIntent().getStringExtra("title"));
            flTitle1.setVisibility(View.GONE);
            flTitle2.setVisibility(View.VISIBLE);
        }

        String orientation = "0"; //默认横屏
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // If 72dp comes to 216px on a 1080x2340 portrait screen: type 1 gets 864 wide by 1755 high
        // (3/4 of the height), and types -1, 2 and 3 get a square of 864 by 864. In landscape,
        // type 1 is screen minus 216 in both directions, while the others use the screen height
        // minus 216 for both sides, again a square.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "0";
            if (type == 1 ||
                    type == -1 ||
                    type == 2 ||
                    type == 3) {
                rootParams.height = DisplayUtils.getScreenHeight(this) - DisplayUtils.dp2px(this, 72.0F);
                if (type == 1) {
                    rootParams.width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 72.0F);
                } else {
                    rootParams.width = DisplayUtils.getScreenHeight(this) - DisplayUtils.dp2px(this, 72.0F);
                }
            }
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "1";
            if (type == 1 ||
                    type == -1 ||
                    type == 2 ||
                    type == 3) {
                if (type == 1) {
                    rootParams.height = DisplayUtils.getScreenHeight(this) * 3 / 4;
                } else {
                    rootParams.height = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 72.0F);
                }
                rootParams.width = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 72.0F);
            }
        }

        // When the orientation is neither landscape nor portrait, or the type is not windowed, the
        // params stay MATCH_PARENT and the root fills the screen.
        rootParams.gravity = Gravity.CENTER;
        rootView.setLayoutParams(rootParams);

        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Type -1 lets the page height follow its content inside the centered window.
        if (type == -1) {
            webParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        webView.setLayoutParams(webParams);
        // The error page shares the WebView's params so it covers exactly the same area.
        flErrorPage.setLayoutParams(webParams);

        if (type == 1 ||
                type == -1 ||
                type == 2 ||
                type == 3) {//启动两个页面，一个是显示title的，一个是不显示title的
            //横竖屏切换,重新设置参数
            if (type == 1) {
                // Type 1 adds the orientation as a query parameter, which assumes the URL already
                // has a query string. The other windowed types add it as a path segment. In both
                // forms onConfigurationChanged later rewrites the single digit after the marker.
                url = getIntent().getStringExtra("url") + "&orientation=" + orientation; //竖屏为1
            } else {
                url = getIntent().getStringExtra("url") + "/orientation/" + orientation; //竖屏为1
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            url = getIntent().getStringExtra("url");
        }
        SdkLogger.log("H5WebActivity url = " + url);
    }

    private void initViews() {
        progressDialog = new LoadingDialog(this);

        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "id", "cy_wv_load_page"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "id", "cy_pb_load_page"));
        progressBar.setMax(100);

        idTvTitle = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "id_tv_title"));
        idIvQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(this, "id", "id_iv_question"));
        layoutWebTitle = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "id", "layout_web_title"));
        ivNoNetwork = (ImageView) findViewById(ResourceUtils.getResourceId(this, "id", "iv_no_network"));
        flErrorPage = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "id", "fl_error_page"));
        rootView = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "id", "rootView"));
        expandableLayoutListView = (ExpandableLayoutListView) findViewById(ResourceUtils.getResourceId(this, "id", "layout_listview"));

        flTitle1 = findViewById(ResourceUtils.getResourceId(this, "id", "fl_title_1"));
        flTitle2 = findViewById(ResourceUtils.getResourceId(this, "id", "fl_title_2"));
        ivBack = (ImageView) findViewById(ResourceUtils.getResourceId(this, "id", "iv_back"));
        llClosePage = findViewById(ResourceUtils.getResourceId(this, "id", "ll_close_page"));
        tvTitle2 = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tv_title_2"));

        // Must follow the lookup of expandableLayoutListView above, which it fills.
        setListView();

        idIvQuestion.setOnClickListener(this);
        ivNoNetwork.setOnClickListener(this);

        // The back arrow steps back through the WebView history and finishes only when there is no
        // history left. It does not notify the callback, unlike the hardware back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        llClosePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 201 tells a caller started with startActivityForResult that the page
                // was closed explicitly.
                setResult(201);
                finish();
            }
        });
    }

    public void setListView() {
        kefuInfo = getIntent().getStringExtra("kefuInfo");
        KefuAdapter kefuAdapter = new KefuAdapter(this, kefuInfo);
        expandableLayoutListView.setAdapter(kefuAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // currentUrl is set only in shouldOverrideUrlLoading, so a rotation before any in-page
        // navigation reloads nothing.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        int index = currentUrl.lastIndexOf("orientation");
        if (index == -1) {
            webView.loadUrl(currentUrl);
            return;
        }
        // "orientation" is 11 characters long, so the prefix keeps the marker plus one separator
        // and the suffix skips one more character, the old digit. For example, "a/orientation/0/b"
        // becomes "a/orientation/" + "1" + "/b". This assumes exactly one separator and a
        // one-digit value.
        String prefix = currentUrl.substring(0, index + 12);
        String suffix = currentUrl.substring(index + 13, currentUrl.length());

        String orientation = "1"; //默认竖屏
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "0";
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "1";
        }

        String url = prefix + orientation + suffix;
        webView.loadUrl(url);

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ||
                newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
    }

    public void loading(int msgRes) {
        loading(getResources().getString(msgRes));
    }

    /**
     * Updates the message even when the dialog is already visible, and does nothing once the
     * activity is finishing, so the dialog is not shown on a closing window.
     */
    public void loading(String msg) {
        if (isFinishing()) return;
        progressDialog.setMessage(msg);
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * Called on every progress update below 100; the isShowing check above keeps this from
     * stacking dialogs.
     */
    public void loading() {
        loading("正在加载中...");
    }

    public void loadingComplete() {
        if (isFinishing()) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setWebViewClient(new WebViewHandler());
        webView.setDownloadListener(new DownloadHandler());
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        webSettings.setUseWideViewPort(true);//适应不同大小手机
        webSettings.setLoadWithOverviewMode(true);//适应不同手机的网页加载
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //使用缓存
        webSettings.setDomStorageEnabled(true);
        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);
        webView.loadUrl(url);
        // Runs after loadUrl, so when offline the error page and settings dialog replace the page
        // that has just started loading.
        checkNetWorkConnected();
        jsInterface = new JavaScriptinterface(this);
        jsInterface.setCallBack(sdkCallBack);
        // The bridge is registered under the name returned by getInterface(); destroyWebView
        // removes it by the same name.
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterface());

    }

    /**
     * Only acts when offline: it shows a dialog that can open the system network settings and
     * swaps the WebView for the error page. When online it leaves visibility unchanged; the
     * WebView becomes visible again when progress reaches 100.
     */
    private void checkNetWorkConnected() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // 显示错误页面
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前无网络连接")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NetworkUtils.openNetworkSettings(H5WebActivity.this);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            webView.setVisibility(View.GONE);
            flErrorPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating window stays hidden while this screen is in front; onDestroy shows it again
        // only for non-zero types.
        FloatWindowManager.getInstance(getApplicationContext()).hideFloat();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 改写物理按键——返回的逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A callback object that implements several of these interfaces receives every
            // matching cancel. The event is then passed to the default handling, which closes the
            // activity.
            if (sdkCallBack != null) {
                if (sdkCallBack instanceof LoginCallBack) {
                    ((LoginCallBack) sdkCallBack).onLoginCancel();
                }
                if (sdkCallBack instanceof PayCallBack) {
                    ((PayCallBack) sdkCallBack).onPayCancel();
                }
                if (sdkCallBack instanceof ExitCallBack) {
                    ((ExitCallBack) sdkCallBack).onCancel();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        if (type != 0) {
            FloatWindowManager.getInstance(getApplicationContext()).showFloat();
        }
        // Both statics are cleared so the next launch starts without the previous callback or
        // activity.
        sdkCallBack = null;
        activity = null;
        super.onDestroy();
    }


    /**
     * Set before teardown so WebView callbacks and the timeout runnable that are still pending
     * skip hideFloat.
     */
    private boolean isDestroyWebView = false;

    private void destroyWebView() {
        if (webView != null) {
            isDestroyWebView = true;
            // The page is blanked and the bridge removed before the view is detached and
            // destroyed. Setting webView to null makes later null checks skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeJavascriptInterface(jsInterface.getInterface());
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * True while the help list replaces the web page; flipped by the question button for types
     * other than 1.
     */
    private boolean isShow = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "id", "id_iv_question")) {
            if (type == 1) {
                if (sdkCallBack != null) {
                    if (sdkCallBack instanceof LoginCallBack) {
                        ((LoginCallBack) sdkCallBack).onLoginCancel();
                    }
                    if (sdkCallBack instanceof PayCallBack) {
                        ((PayCallBack) sdkCallBack).onPayCancel();
                    }
                    if (sdkCallBack instanceof ExitCallBack) {
                        ((ExitCallBack) sdkCallBack).onCancel();
                    }
                }
                finish();
            } else {
                isShow = !isShow;
                setLayout();
            }
        } else if (v.getId() == ResourceUtils.getResourceId(this, "id", "iv_no_network")) {
            checkNetWorkConnected();
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Hiding the list calls performClick on the no-network image, which rechecks the network and
     * reloads the page. The reload drives progress back to 100, and that makes the WebView visible
     * again.
     */
    private void setLayout() {
        if (isShow) {
            webView.setVisibility(View.GONE);
            flErrorPage.setVisibility(View.GONE);
            expandableLayoutListView.setVisibility(View.VISIBLE);
            idIvQuestion.setImageResource(ResourceUtils.getResourceId(this, "drawable", "ic_zqsdk_gray_close"));
        } else {
            ivNoNetwork.performClick();
            expandableLayoutListView.setVisibility(View.GONE);
            idIvQuestion.setImageResource(ResourceUtils.getResourceId(this, "drawable", "ic_zqsdk_question"));
        }
    }

    /**
     * Switches to the error page. It is posted 5 seconds after each progress update below 100,
     * posted at once on a load error, and posted at once when a load completes while offline.
     */
    private Runnable connectTimeout = new Runnable() {

        @Override
        public void run() {
            loadingComplete();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (H5WebActivity.this.webView != null) {
                H5WebActivity.this.webView.setVisibility(View.GONE);
            }
            if (flErrorPage != null) {
                flErrorPage.setVisibility(View.VISIBLE);
            }
            if (!isDestroyWebView) {
                FloatWindowManager.getInstance(getApplicationContext()).hideFloat();
            }
        }
    };

    class WebChromeHandler extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress update hides the floating window again unless teardown has begun.
            if (!isDestroyWebView) {
                FloatWindowManager.getInstance(getApplicationContext()).hideFloat();
            }
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                loading();
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
                // Each update below 100 posts another copy of the timeout. For example, updates at
                // 0s and 1s schedule firings at 5s and 6s, and the error page appears unless 100
                // arrives first.
                mHandler.postDelayed(connectTimeout, 5000);
            }
            if (newProgress == 100) {
                // removeCallbacks drops every pending copy of the runnable, so a completed load
                // cancels all earlier timeouts.
                mHandler.removeCallbacks(connectTimeout);
                progressBar.setVisibility(View.GONE);
                if (webView != null && NetworkUtils.isNetworkAvailable(H5WebActivity.this)) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    // A completed load without network posts the runnable instead of running it.
                    // The line below hides the error page first, and the posted runnable then
                    // shows it again.
                    mHandler.post(connectTimeout);
                }
                loadingComplete();
                flErrorPage.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that contain "http" are taken to be a raw URL and are not shown.
            if (idTvTitle != null && title != null && !title.contains("http")
                    && !title.contains("https")) {
                idTvTitle.setText(title);
            }
        }
    }

    /**
     * The last URL routed through shouldOverrideUrlLoading; onConfigurationChanged rewrites its
     * orientation digit.
     */
    private String currentUrl = "";

    class WebViewHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FloatWindowManager.getInstance(getApplicationContext()).hideFloat();
            loading();
            if (type == 1) {
                if (url.contains(AlipayH5Field)) {
                    flTitle1.setVisibility(View.GONE);
                    flTitle2.setVisibility(View.GONE);
                    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    rootView.setLayoutParams(rootParams);
                } else {
                    // This also recomputes the url field from the intent, but only the navigated
                    // URL is loaded here.
                    setWebViewParam();
                }

            }
            flErrorPage.setVisibility(View.GONE);
            currentUrl = url;

            SdkLogger.log("shouldOverrideUrlLoading---> url:" + url);

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            H5WebActivity.this.loadingComplete();
            SdkLogger.log("onReceivedError");
            // Errors share the timeout path, so they show the error page at once instead of
            // waiting 5 seconds.
            mHandler.post(connectTimeout);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SdkLogger.log("onReceivedSslError");
            // Cancelling stops the page load on any certificate error; the error page is not shown
            // here.
            handler.cancel();

        }


    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in place; the URL goes to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    JavaScriptinterface jsInterface;

    /**
     * True only for non-empty strings made entirely of characters from U+4E00 to U+9FA5. For
     * example, "中文" matches, while "中a" and "" do not.
     */
    public boolean isChz(String str) {
        String regEx = "^[\\u4e00-\\u9fa5]+$";
        return isMatch(regEx, str);
    }

    public boolean isMatch(String regex, String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Pattern.matches needs the whole string to match; isMatch returns false for null or empty
        // input before any regex runs.
        return Pattern.matches(regex, str);
    }

    public int getType() {
        return type;
    }

    /**
     * Does nothing after destroyWebView has set webView to null.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }
}
