package com.velravia.evalet.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.velravia.evalet.RequestUrl;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.JifenHomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.WalletYuEActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.TUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EWebView extends WebView {
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Prefix that every mapped web pattern begins with: one of three subdomain labels, the site
     * domain, then /m/ and one to ten digits. Matching uses find, so the prefix may appear
     * anywhere in the URL, after any scheme.
     */
    private static String urlBasePattern = "(m|m-test|m-test02){1}\\.demo-valet\\.example/m/\\d{1,10}";
    //    url正则, 需要跳转的页面Activity
    private static LinkedHashMap<String, Class<? extends Activity>> urlMapping;

    static {
        urlMapping = new LinkedHashMap<String, Class<? extends Activity>>();
        urlMapping.put("app://myBalance", WalletYuEActivity.class);
        urlMapping.put(urlBasePattern + "/login\\.html", LoginActivity.class);
        urlMapping.put(urlBasePattern + "/hv/login", LoginActivity.class);

        urlMapping.put(urlBasePattern + "/uc/myCoupon", CouponActivity.class);
        urlMapping.put(urlBasePattern + "/uc/myMessage", NotificationActivity.class);
        urlMapping.put(urlBasePattern + "/uc/myOrderList", OrderRecodeActivity.class);
        urlMapping.put(urlBasePattern + "/homePage", HomeActivity.class);
        urlMapping.put(urlBasePattern + "/uc/score/index\\.html", JifenHomeActivity.class);
    }

    public EWebView(Context context) {
        super(context);

        // Both constructors share init, so settings, clients and the JS bridge are set however the
        // view is created.
        init(context);
    }

    public EWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * 绑定过滤监听器,可以过滤URL的重定向
     *
     * @param urlFilterListener
     */
    public void bindUrlFilterListener(EWebViewUrlFilterListener urlFilterListener) {
        // Only one filter listener is held; a later bind replaces the earlier one, and null turns
        // filtering off.
        this.urlFilterListener = urlFilterListener;
    }

    /**
     * 绑定 {@link BaseActivity}
     * 主要用于在跳转页面后，关闭此Activity
     *
     * @param baseActivity
     */
    public void bindBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        // The bridge was registered in init before any activity was bound, so it is handed the
        // activity here as well.
        if (javaScriptInterface != null)
            javaScriptInterface.setActivity(this.baseActivity);
    }

    private BaseActivity baseActivity;

    private boolean doUrlMappingTest(String url) {
        LogUtil.d("测试页面:" + url);

        // An empty URL counts as consumed, so callers neither load nor report it.
        if (TextUtils.isEmpty(url))
            return true;

        if (url.startsWith("app://"))
            if (doAppUriIntercept(url))
                return true;

            Class<? extends Activity> targetCls = null;
            for (Map.Entry<String, Class<? extends Activity>> entry : urlMapping.entrySet()) {
                Matcher matcher = Pattern.compile(entry.getKey()).matcher(url);
                if (matcher.find()) {
                    targetCls = entry.getValue();
                    LogUtil.d("url: " + url);
                    LogUtil.d("找到匹配项:" + matcher.group());
                    LogUtil.d("目标页面:" + targetCls);
                    break;
                }
            }

            // 如果找到目标页面
        if (targetCls != null) {
            Uri uri = Uri.parse(url);
            // Null when the URL has no redirect parameter; it is still passed to the listener and
            // into the intent extra.
            String redirectUrl = uri.getQueryParameter("redirect");
            // 判断，由外部控制
            if (urlFilterListener != null && urlFilterListener.onIntercepted(url, targetCls, redirectUrl))
                return true;
            //判断token是否存在自动登录
            if (checkAndDoLogin(targetCls, redirectUrl))
                return true;
            Intent intent = new Intent(getContext(), targetCls);
            LogUtil.d("成功之后会跳转至页面:" + redirectUrl);
            intent.putExtra("key_inetnt_redirect", redirectUrl);
            getContext().startActivity(intent);

            // The host page is closed after leaving it, except when it is a HomeActivity, which is
            // kept open.
            if (baseActivity != null && !(baseActivity instanceof HomeActivity))
                baseActivity.finish();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles a link once native mapping declines it: network URLs on hosts outside OWN_DOMAINS
     * open in the system browser, so they never run beside the JS bridge, and everything else (own
     * hosts, file: and other schemes) is loaded here through loadUrl, which adds the session
     * header for own hosts.
     */
    private void shouldOverrideUrl(String url) {
        if (!doUrlMappingTest(url)) {
            if (URLUtil.isNetworkUrl(url) && !isOwnHost(url)) {
                // 外站网页交给系统浏览器打开，不在带 JS 接口的本页中打开
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // A failure to start, such as no app able to handle the link, is only logged
                    // and the page stays as it is.
                    LogUtil.d("EWebViewException", "EWebView 打开外站链接异常" + e.getMessage() + e);
                }
            } else {
                loadUrl(url);
            }
        }
    }

    /**
     * true 表示需要忽略掉
     */
    private boolean mInterceptResult;

    private boolean doAppUriIntercept(String uri) {
        if (baseActivity == null)
            return false;

        mInterceptResult = false;
        if (uri.startsWith("app://valetHome")) {
            Intent intent = new Intent(baseActivity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseActivity.startActivity(intent);
            mInterceptResult = true;
        } else if (uri.startsWith("app://mallHome")) {//商城
            baseActivity.startToHtmlActivity(H5UrlBox.getStringData(getContext(), "H5_MALL_INDEX"), true, false);
            mInterceptResult = true;
        } else if (uri.startsWith("app://airportValet")) {//机场代客泊车
            // The stored channel and extras are blanked first; in the trip-in-progress branch they
            // stay blank, otherwise they are overwritten below.
            sUtil.setDeliveryChannel(getContext(), "");
            sUtil.setExtra1(getContext(), "");
            sUtil.setExtra2(getContext(), "");
            LogUtil.LogAllCat("uri=" + uri);

            // A trip with a route in progress sends the user to the trip H5 page instead of
            // starting a new booking.
            if (VariableData.getInstance().getTripInfo() != null && VariableData.getInstance().getTripInfo().isHaveRoute()) {
                TUtil.s(getContext(), "您尚在行程中");
                Intent intent = new Intent(getContext(), ActionableBrowserActivity.class);
                // If a browser activity is already in the task, CLEAR_TOP brings it forward and
                // closes those above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("intent_key_url", (H5UrlBox.getStringData(getContext(), "H5_TRIP_INDEX")));
                intent.putExtras(bundle);
                getContext().startActivity(intent);
                mInterceptResult = true;
            } else {
                mDeliveryChannel = "";
                mExtra1 = "";
                mExtra2 = "";
                HashMap<String, String> paramMap = prepareParamMap(uri);

                // 没有查询参数时 paramMap 为 null
                if (paramMap != null) {
                    if (paramMap.get("deliveryChannel") != null) {
                        mDeliveryChannel = paramMap.get("deliveryChannel");
                    }
                    if (paramMap.get("extra1") != null) {
                        mExtra1 = paramMap.get("extra1");
                    }
                    if (paramMap.get("extra2") != null) {
                        mExtra2 = paramMap.get("extra2");
                    }
                }
                Intent intent = new Intent(baseActivity, BookAirValetActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The booking page gets these values only through SUtil, as the intent carries no
                // extras.
                sUtil.setDeliveryChannel(getContext(), mDeliveryChannel);
                sUtil.setExtra1(getContext(), mExtra1);
                sUtil.setExtra2(getContext(), mExtra2);
                baseActivity.startActivity(intent);
                // Global flag marking that the booking was started from this command.
                VariableData.getInstance().setAirportValet(true);
                mInterceptResult = true;
            }
        } else {
            mInterceptResult = false;
        }

        if (mInterceptResult && !(baseActivity instanceof HomeActivity)) {
            baseActivity.finish();
        }

        return mInterceptResult;
    }
    private String mDeliveryChannel = "";
    private String mExtra1 = "";
    private String mExtra2 = "";
    /**
     * Page title saved in onPageFinished (empty when the page had none) and reused by
     * checkAndDoLogin for its placeholder page.
     */
    protected String title;

    protected HashMap<String, String> prepareParamMap(String url) {
        HashMap<String, String> queryMap = null;
        int qIndex = url.indexOf("?");
        if (!TextUtils.isEmpty(url) && qIndex > 0) {
            queryMap = new HashMap<String, String>();
            String subUrl = url.substring(url.indexOf("?") + 1);
            String qArray[] = subUrl.split("&");
            for (String q : qArray) {
                int i = q.indexOf("=");
                if (i != -1) {
                    queryMap.put(q.substring(0, i), q.substring(i + 1));
                }
            }
        }
        return queryMap;
    }


    /**
     * Returns true, after replacing the page with a blank one that carries only the saved title,
     * when the target is LoginActivity and a token is stored, so the login page is neither shown
     * nor opened. With no token, or any other target, it returns false and doUrlMappingTest opens
     * the activity.
     */
    private boolean checkAndDoLogin(Class<? extends Activity> targetCls, String redirect) {
        LogUtil.d("EWebView,尝试自动登");
        if (targetCls != null && LoginActivity.class.getCanonicalName().equals(targetCls.getCanonicalName())) {

            if (TextUtils.isEmpty(sUtil.getToken(getContext()))) return false;

            LogUtil.d("EWebView,尝试自动登录，清空页面");
            loadDataWithBaseURL(null, "<title>" + title + "</title>" + "&nbsp;&nbsp;","text/html", "utf-8", null);
            return true;
        }
        return false;
    }

    private ProgressBar pbWebView;

    /**
     * The bar is shown and advanced by onProgressChanged and hidden at 100 percent or when a real
     * page finishes; null leaves progress unshown.
     */
    public void setWebViewProgressBar(ProgressBar progressBar) {
        this.pbWebView = progressBar;
    }

    /*********************************************
     * 加载页面的回调接口
     *********************************************/
    private EWebViewLoadListener viewLoadListener;

    public void setViewLoadListener(EWebViewLoadListener viewLoadListener) {
        this.viewLoadListener = viewLoadListener;
    }

    /**
     * 页面加载监听器
     */
    public static interface EWebViewLoadListener {
        /**
         * 页面加载完成后触发
         *
         * @param url
         */
        void onLoadFinish(String url);

        /**
         * WebView进度加载完毕后触发
         *
         * @param webView
         */
        void onProgressCompelete(WebView webView);

        /**
         * title变换时触发
         *
         * @param newTitle
         */
        void onReceivedTitle(WebView webView, String newTitle);
    }

    /**
     * True when the last finished or history-recorded URL equals the one most recently given to
     * loadPageUrl; starts true before any load.
     */
    public boolean isLastPage(){
        return isLast;
    }

    /**
     * 页面URL过滤监听器
     */
    public static interface EWebViewUrlFilterListener {
        /**
         * @param targetUrl   目标URL,这个URL可能不是最终页面
         * @param targetClass 与URL匹配的客户端页面
         * @param redirect    返回时的页面
         * @return 是否消费这个事件
         */
        boolean onIntercepted(String targetUrl, Class targetClass, String redirect);
    }

    private EWebViewUrlFilterListener urlFilterListener;

    /**
     * Last URL passed to loadPageUrl after host preparation; used for isLast, for reloading when
     * about:blank is requested, and as the address handed to the delayed error page.
     */
    private String tagetUrlString = "";
    private boolean isLast = true;

    private SUtil sUtil = SUtil.getInstance();
    /*********************************************
     * 初始化WebView
     *********************************************/
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void init(final Context context) {
        /*
         * 打开wevView中JavaScript的支持
         */
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Private app directory, used as the path where geolocation permissions are stored.
        String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);

        //设置 缓存模式
        if (NetStateUtil.isNetworkConnected(context)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        /*
         * 给WebView设置WebViewClient
         */

        setWebViewClient(new WebViewClient() {

                             @Override
                             public void doUpdateVisitedHistory  (WebView view, String url, boolean isReload){

                                 // Both this callback and onPageFinished recompute isLast, so
                                 // history updates from in-page navigation also count.
                                 String tempTagetUrl = tagetUrlString;

                                 LogUtil.d("EWebView", "doUpdateVisitedHistory-->tempTagetUrl==" + tempTagetUrl);
                                 LogUtil.d("EWebView", "doUpdateVisitedHistory-->tempUrl==" + url);
                                 isLast = tempTagetUrl.equals(url);
                                 LogUtil.d("EWebView", "doUpdateVisitedHistory-->isLast==" + isLast);

                                 if (viewLoadListener != null) {
                                     // onLoadFinish can fire again from onPageFinished for the
                                     // same URL.
                                     viewLoadListener.onLoadFinish(url);

                                 }
                                 super.doUpdateVisitedHistory(view, url, isReload);
                             }

            // Every navigation is taken over by returning true: tel: links are handed to the
            // system with ACTION_VIEW, about:blank reloads the recorded target, and anything else
            // goes through native mapping and then the system browser or loadUrl with headers.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("EWebView", "shouldOverrideUrlLoading-->url=" + url);
                    if (url.startsWith("tel:")) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.d("EWebViewException", "EWebView 拨打电话异常" + e.getMessage() + e);
                        }
                    } else if ("about:blank".equals(url)) {
                        loadPageUrl(tagetUrlString);
                    } else {
                        // 静默刷新或者跳转页面
                        shouldOverrideUrl(url);
                    }
                    return true;
                }

                // A blank page is read as a load failure: the first about:blank schedules the
                // error page one second later, and the flag set right after posting lets the
                // delayed task show it only if no real page finished in between. A real page
                // clears the flag, hides the progress bar, stores the title, and reports finish
                // and title only when native mapping does not take the URL.
                @Override
                public void onPageFinished (WebView view, String url){
                    super.onPageFinished(view, url);
                    String tempTagetUrl = tagetUrlString;
                    LogUtil.d("EWebView", "onPageFinished-->tempTagetUrl==" + tempTagetUrl);
                    LogUtil.d("EWebView", "onPageFinished-->tempUrl==" + url);
                    isLast = tempTagetUrl.equals(url);
                    LogUtil.d("EWebView", "onPageFinished-->isLast==" + isLast);
                    if ("about:blank".equals(url)) {
                        if (!shouldShowErrorPage) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    // Rechecked at run time because a real page finishing within
                                    // the second clears the flag and so skips the error page.
                                    if (shouldShowErrorPage) {
                                        boolean hasNet = NetStateUtil.isNetworkConnected(context);
                                        try {
                                            // The target URL is encoded into the error page query
                                            // together with Y or N for the current connectivity.
                                            view.loadUrl("file:///android_asset/html/error.html?loadUrl=" + URLEncoder.encode(tagetUrlString, "utf-8") + "&isOkNetwork=" + (hasNet ? "Y" : "N"));
                                        } catch (UnsupportedEncodingException e) {
                                            LogUtil.d("EWebViewException", "UnsupportedEncodingException" + e.getMessage() + e);
                                        }
                                    }
                                }
                            };
                            postDelayed(r, 1000);

                        }
                        // A second about:blank in a row keeps the flag true without posting
                        // another task.
                        shouldShowErrorPage = true;
                    } else {
                        shouldShowErrorPage = false;
                        if (pbWebView != null) {
                            pbWebView.setVisibility(View.GONE);
                        }

                        title = view.getTitle();
                        if (title == null) {
                            title = "";
                        }

                        //判断URL，用于控制页面跳转
                        if (!doUrlMappingTest(url)) {
                            if (viewLoadListener != null) {
                                viewLoadListener.onLoadFinish(url);
                                viewLoadListener.onReceivedTitle(view, title);
                            }
                        }

                    }
                }

                // This error callback swaps in the local error page at once with the failing URL
                // and connectivity state; unlike the about:blank path there is no delay.
                @Override
                public void onReceivedError (WebView view,int errorCode, String
                description, String failingUrl){
                    LogUtil.d("EWebView", "onReceivedError-->errorCode=" + errorCode + ",description=" + description + "failingUrl=" + failingUrl);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    boolean hasNet = NetStateUtil.isNetworkConnected(context);
                    try {
                        view.loadUrl("file:///android_asset/html/error.html?loadUrl=" + URLEncoder.encode(failingUrl, "utf-8") + "&isOkNetwork=" + (hasNet ? "Y" : "N"));
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.d("EWebViewException", "UnsupportedEncodingException" + e.getMessage() + e);
                    }
                }

                @Override
                public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
                    LogUtil.d("EWebView", "onReceivedSslError-->primaryError=" + error.getPrimaryError() + ";url=" + error.getUrl());
                    // The load is cancelled on any certificate error; the error is only logged.
                    handler.cancel();
                }
            }

        );

        setWebChromeClient(new

                                   WebChromeClient() {
                                       @Override
                                       public void onProgressChanged(WebView view, int newProgress) {
                                           super.onProgressChanged(view, newProgress);
                                           // With no bar set this returns early, so
                                           // onProgressCompelete is never reported in that case.
                                           if (pbWebView == null) {
                                               return;
                                           }
                                           // At 100 the bar hides and onProgressCompelete fires;
                                           // below that the bar is made visible and set to the new
                                           // value.
                                           if (newProgress == 100) {
                                               pbWebView.setVisibility(View.GONE);
                                               if (viewLoadListener != null) {
                                                   viewLoadListener.onProgressCompelete(view);
                                               }
                                           } else {
                                               if (pbWebView.getVisibility() != View.VISIBLE) {
                                                   pbWebView.setVisibility(View.VISIBLE);
                                               }
                                               pbWebView.setProgress(newProgress);
                                           }
                                       }

                                       @Override
                                       public void onReceivedTitle(WebView view, String title) {
                                           super.onReceivedTitle(view, title);
                                           if (viewLoadListener != null) {
                                               viewLoadListener.onReceivedTitle(view, title);
                                           }
                                       }

                                       @Override
                                       public void onGeolocationPermissionsShowPrompt(String origin,
                                                                                      GeolocationPermissions.Callback callback) {
                                           // Grants location to every requesting origin for this
                                           // request without keeping the grant.
                                           callback.invoke(origin, true, false);
                                       }

                                       // Bridges the array callback to the single-Uri chooser: one
                                       // picked Uri is wrapped in a one-element array and no pick
                                       // passes null. Returning false when no activity is bound
                                       // leaves the request to WebView's default handling.
                                       @Override
                                       public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                                                        FileChooserParams fileChooserParams) {
                                           if (baseActivity == null) return false;
                                           openFileChooser(new ValueCallback<Uri>() {
                                               @Override
                                               public void onReceiveValue(Uri uri) {
                                                   filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                                               }
                                           });
                                           return true;
                                       }

                                       // These openFileChooser overloads override nothing in
                                       // WebChromeClient; older WebView versions look them up by
                                       // name. Each stores the callback for onFileChoosed and
                                       // starts a picker, for images or, in the two-argument form,
                                       // any type, whose result returns to the activity under
                                       // FILECHOOSER_RESULTCODE.
                                       public void openFileChooser(ValueCallback<Uri> valueCallback) {
                                           if (baseActivity == null) return;
                                           mUploadMessage = valueCallback;
                                           Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                           i.addCategory(Intent.CATEGORY_OPENABLE);
                                           i.setType("image/*");
                                           baseActivity.startActivityForResult(
                                                   Intent.createChooser(i, "File Chooser"),
                                                   FILECHOOSER_RESULTCODE);
                                       }

                                       public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                                           if (baseActivity == null) return;
                                           mUploadMessage = valueCallback;
                                           Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                           i.addCategory(Intent.CATEGORY_OPENABLE);
                                           i.setType("*/*");
                                           baseActivity.startActivityForResult(
                                                   Intent.createChooser(i, "File Browser"),
                                                   FILECHOOSER_RESULTCODE);
                                       }

                                       public void openFileChooser(ValueCallback<Uri> valueCallback,
                                                                   String acceptType, String capture) {
                                           if (baseActivity == null) return;
                                           mUploadMessage = valueCallback;
                                           Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                           i.addCategory(Intent.CATEGORY_OPENABLE);
                                           i.setType("image/*");
                                           baseActivity.startActivityForResult(
                                                   Intent.createChooser(i, "File Chooser"),
                                                   FILECHOOSER_RESULTCODE);
                                       }
                                   }

        );

        // Registered under a fixed name before any activity is bound; bindBaseActivity supplies
        // the activity later.
        registJavaScriptInterface(javaScriptInterface);


        // Remote debugging of page contents is turned on only when LogUtil reports debug mode, on
        // KitKat or later.
        if (LogUtil.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


    }

    /**
     * JavascriptInterface通过反射机制,在JS中Window中创建对象的方法,以方法名为前缀,如下面的
     * addJavascriptInterface(Object, "wei")在JS中CreateWindow中window.wei
     */
    private BaseJavaScriptInterface javaScriptInterface = new BaseJavaScriptInterface();
    public Activity activity = MySpinJavaScriptHandler.getActivity();

    /**
     * registJavaScriptInterface is the path used in this class; it removes any earlier object
     * under the same name before adding.
     */
    @Override
    @Deprecated
    public void addJavascriptInterface(Object object, String name) {
        // 隐藏该方法
        super.addJavascriptInterface(object, name);
    }

    /**
     * Removing first means registering twice under one name leaves only the new object.
     */
    @SuppressLint("NewApi")
    public void registJavaScriptInterface(BaseJavaScriptInterface bjsi, String name) {
        getSettings().setJavaScriptEnabled(true);
        removeJavascriptInterface(name);
        super.addJavascriptInterface(bjsi, name);
    }

    public void registJavaScriptInterface(BaseJavaScriptInterface bjsi) {

        registJavaScriptInterface(bjsi, "edaiboAppJsApi");
        bjsi.setActivity(baseActivity);
    }

    private ValueCallback<Uri> mUploadMessage;

    /**
     * Delivers the picked Uri, or null when the intent or its data is absent such as after a
     * cancel, to the pending chooser callback, then clears it so a later call does nothing. The
     * host activity must forward its FILECHOOSER_RESULTCODE result here.
     */
    public void onFileChoosed(Intent intent) {
        if (mUploadMessage == null)
            return;

        Uri result = intent == null ? null : intent.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;

    }

    /**
     * 覆写了WebView的loadUrl(String urlString)
     * 对本站页面通过请求头Edaibo附加了用户ID、token和版本号，让服务器端做判断
     *
     * @param urlString
     */
    @Override
    public void loadUrl(String urlString) {
        // Host preparation runs first so the own-host test sees the final URL. The header carries
        // user ID, token, a fixed client value and the app version code, and is added only for own
        // hosts so these values do not go to other sites.
        urlString = RequestUrl.prepareHostPath(urlString, getContext());

        Map<String, String> extraHeaders = new HashMap<String, String>();

        if (isOwnHost(urlString)) {
            long userId = sUtil.getUserId(getContext());
            String token = sUtil.getToken(getContext());
            extraHeaders.put("Edaibo", "u=" + userId + ";t=" + token + ";c=2;v=" + SUtil.getVersionCode(getContext()));
        }

        super.loadUrl(urlString, extraHeaders);

    }

    // The domains of the app's own pages: the H5 table's and the ones the code names.
    private static final String[] OWN_DOMAINS = {"valet-service.example", "demo-valet.example",
            "parking-app.example", "valet.example", "evalet.example", "carservice.example"};

    /**
     * Matches the host exactly or as a subdomain: m.x.valet.example is own, badvalet.example is
     * not, because the suffix must start with a dot. URLs without a host, such as file: or app:,
     * are not own.
     */
    private static boolean isOwnHost(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        for (String domain : OWN_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) return true;
        }
        return false;
    }

    /**
     * Passes through without host preparation or the session header; only the one-argument loadUrl
     * adds them.
     */
    @Override
    public void loadUrl(String url, java.util.Map<String, String> additionalHttpHeaders) {

        super.loadUrl(url, additionalHttpHeaders);
    }

    public void loadPageUrl(String url) {
        url = RequestUrl.prepareHostPath(url, getContext());
        LogUtil.d("EWebView-url==" + url);
        if (StringUtils.isNotEmpty(url)) {
            if (url.startsWith("app://")) {
                if (doAppUriIntercept(url)) {
                    return;
                }
            }

            loadUrl(url);
            if (url.equals(getUrl())) {
                super.reload();
            }

                tagetUrlString = url;


        }
    }

    /**
     * Set after a blank page finishes and cleared by any real page; read by the delayed error-page
     * task.
     */
    private boolean shouldShowErrorPage = false;
}
