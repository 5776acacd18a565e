/*
 * Hosts an EWebView that loads the URL from the launching intent and registers a JavaScript bridge
 * through which the page records an order id and chat details and shows or hides the bottom panel.
 * onCreate runs initViews, addListener and bindData in that order, because bindData loads the page
 * into the web view that initViews attached. onResume reads a stored force-reload flag, which
 * BaseActivity.startToHtmlActivity can set, loads the saved URL without cache, and then clears the
 * flag. Back navigation goes through the web history and finishes the activity when the view
 * reports isLastPage or cannot go back; onLoadFinish uses the same test to choose between the
 * close and refresh buttons.
 */
package com.velravia.evalet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.BaseJavaScriptInterface;
import com.velravia.evalet.widget.EWebView;

public class ActionableBrowserActivity extends BaseActivity implements EWebView.EWebViewUrlFilterListener {
	public final static String TAG = "Request_ActionableBrowserActivity";

	/**
	 * Extra key read by bindData for the page address; BaseActivity.startToHtmlActivity writes it.
	 */
	public final static String INTENT_KEY_URL = "intent_key_url";
	public final static String INTENT_KEY_TITLE = "intent_key_title";

	/** 操作类型 */
	public static final String INTENT_KEY_ACTION = "intent_key_action";
	/** 商城跳支付 */
	public static final String TYPE_ACTION_PAY = "type_action_pay";
	/** 商城跳详情 */
	public static final String TYPE_ACTION_ORDER_DETAIL = "type_action_order_detail";
	/** 商城跳融云 */
	public static final String TYPE_ACTION_CHAT = "type_action_chat";


	private TextView mTvHeaderCenter;
	private EWebView mWebViewLinkHtml;	// 显示
    private Button mBtnClose;
    private ImageView mIvRefresh;
	private ProgressBar mPbWebView;

    private String mUrlString;
    /**
     * Set by the page through setEvaluationInfo and passed to EvaluateActivity when the evaluate
     * button is tapped; null until the page calls the bridge.
     */
    private String mBizorderId;
    /**
     * Built by setRongcloudWorkerInfo from the numeric worker id plus a suffix, e.g. 42 becomes
     * "42_DESIGNATOR".
     */
    private String mRongWorkerId; // 设计师融云id
    private String mRongWorkerName; // 设计师name
    private String mRongWorkerDesPhoto;  // 设计师详情图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_browser);

		initViews();
		addListener();
		bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume already runs on the main thread, so runOnUiThread executes this runnable at
        // once instead of queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The default of false means no reload happens unless some caller stored the flag.
                boolean isNeedReload = SUtil.getForceReloadFlag(ActionableBrowserActivity.this, false);
                if (isNeedReload) {
                    String url = SUtil.getReloadUrl(ActionableBrowserActivity.this);
                    if (!TextUtils.isEmpty(url)) {
                        // 需要强制刷新
                        mWebViewLinkHtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        mWebViewLinkHtml.loadPageUrl(SUtil.getReloadUrl(ActionableBrowserActivity.this));
                    }
                }
                // The flag is cleared whether or not a URL was found, so one stored request causes
                // at most one forced reload.
                SUtil.setForceReloadFlag(ActionableBrowserActivity.this, false);
            }
        });
    }

    private void initViews(){
		mWebViewLinkHtml = (EWebView) ViewFindUtils.find(this, R.id.webView_linkhtml);
		mTvHeaderCenter = (TextView)ViewFindUtils.find(this,R.id.tv_header_center);
        mBtnClose = (Button) ViewFindUtils.find(this, R.id.btn_close);
        mIvRefresh = (ImageView) ViewFindUtils.find(this,R.id.iv_refresh);

		// The progress bar, the activity and the bridge are attached before bindData loads the
		// first page, so the first load already has them.
		mPbWebView = (ProgressBar) findViewById(R.id.pb_wb);
		mWebViewLinkHtml.setWebViewProgressBar(mPbWebView);
		mWebViewLinkHtml.bindBaseActivity(this);
		mWebViewLinkHtml.registJavaScriptInterface(new EvaletJsBridge());
	}

    private void bindData(){
        Bundle bundle = getIntent().getExtras();

        // 获取url
		if(bundle.containsKey(INTENT_KEY_URL)){
			this.mUrlString = getIntent().getStringExtra(INTENT_KEY_URL);
		}

		// 加载url
		mWebViewLinkHtml.loadPageUrl(mUrlString);

		// The bottom panel starts hidden; only the bridge methods make it visible again.
		findViewById(R.id.ll_bottom_panel).setVisibility(View.GONE);
	}

    @Override
    public void onBackPressed() {
        back();
    }

    private void back(){
        // Closes the screen only when there is no web history left to go back through; otherwise
        // it steps back one page.
        if(mWebViewLinkHtml.isLastPage() || !mWebViewLinkHtml.canGoBack()){
            // 退至网页顶端时，直接关闭webview activity
            Message msg = new Message();
            msg.what = 9999;
            mHandler.sendMessage(msg);

            finish();
        }else{
			mWebViewLinkHtml.goBack();
		}
	}
    /**
     * 绑定监控器
     */
    private void addListener(){
    	mWebViewLinkHtml.bindUrlFilterListener(this);

		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});

        // 关闭按钮
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 刷新
        mIvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebViewLinkHtml.reload();
            }
        });

        // loadfinish监听
        mWebViewLinkHtml.setViewLoadListener(new EWebView.EWebViewLoadListener() {
            @Override
            public void onLoadFinish(String url) {
                LogUtil.d("onLoadFinish-->" + url);
                // This is the negation of the test in back(): close shows while there is history
                // to go back through, and refresh shows on the first page.
                if(!mWebViewLinkHtml.isLastPage() && mWebViewLinkHtml.canGoBack()) {
                    mBtnClose.setVisibility(View.VISIBLE);

                    mIvRefresh.setVisibility(View.GONE);
                } else {
                    mBtnClose.setVisibility(View.GONE);

                    mIvRefresh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressCompelete(WebView view) {

            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored, so the header keeps the last non-empty title.
                if (!TextUtils.isEmpty(title)) {
                    mTvHeaderCenter.setText(title);
                }
            }
        });

        findViewById(R.id.btn_go_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActionableBrowserActivity.this, EvaluateActivity.class);
                // If the page never called setEvaluationInfo, this extra is null. Finishing
                // afterwards takes the browser off the back stack.
                intent.putExtra("key_inetnt_order_id", mBizorderId);
                startActivity(intent);

                finish();
            }
        });
	}

    protected void onDestroy() {
        super.onDestroy();

        // Cancels the network requests that were queued under this activity's TAG.
        MyRequest.getInstance(getApplicationContext(),TAG).cancelRequests(TAG);

        // Child views are removed before destroy() releases the web view.
        mWebViewLinkHtml.removeAllViews();
        mWebViewLinkHtml.destroy();
    }

	/**
	 * Returns false for every URL, whatever the callback class or method name.
	 */
	public boolean onIntercepted(String url, Class jsCallbackClass,
			String methodName) {
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results never reach the web view. Only request code FILECHOOSER_RESULTCODE is passed to
		// onFileChoosed.
		if (resultCode!=RESULT_OK){
			return;
		}
		if (requestCode==EWebView.FILECHOOSER_RESULTCODE){
			//拍照返回			
			mWebViewLinkHtml.onFileChoosed(data);
		}
	};

	protected class EvaletJsBridge extends BaseJavaScriptInterface {
		@JavascriptInterface
		public void setEvaluationInfo(String orderId, final String evaluation){
			// Assigned on the bridge thread and read later on the UI thread when the evaluate
			// button is clicked.
			mBizorderId = orderId;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.ll_pay_panel).setVisibility(View.GONE);

					// INIT 时，显示“跳转评价”
					if("INIT".equals(evaluation)){
						findViewById(R.id.ll_bottom_panel).setVisibility(View.VISIBLE);

						findViewById(R.id.btn_go_evaluate).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll_bottom_panel).setVisibility(View.GONE);
					}
				}
			});

		}

        @JavascriptInterface
        public void setRongcloudWorkerInfo(long workerId, String workerName, String workerPhoto, long userId){
            // Both long arguments are accepted, but only workerId is used.
            mRongWorkerId = workerId + "_DESIGNATOR";
            mRongWorkerName = workerName;
            // Appending "" turns a null photo into the string "null".
            mRongWorkerDesPhoto = workerPhoto + "";
            // Shows the bottom panel without the evaluate button or the pay panel, unlike the INIT
            // case of setEvaluationInfo, which shows the button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ll_pay_panel).setVisibility(View.GONE);
                    findViewById(R.id.btn_go_evaluate).setVisibility(View.GONE);

                    findViewById(R.id.ll_bottom_panel).setVisibility(View.VISIBLE);
                }
            });
        }

		@JavascriptInterface
		public void errorReload(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// reload touches the WebView, so it is posted to the UI thread and not run on
					// the bridge thread.
					mWebViewLinkHtml.reload();
				}
			});
		}
	}

}
