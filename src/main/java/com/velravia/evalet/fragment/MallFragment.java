/*
 * Hosts the mall web page in a fragment. The URL comes from the "intent_key_url" argument or, when
 * that is empty, from the stored H5 mall index entry, and it loads with the cache cleared once the
 * view is built. Page script can call showBottomMenu to toggle the bottom bar of the host
 * HomeActivity and this fragment's back and home header buttons. Back presses and the header back
 * icon step through the web history, the home button reloads the start URL, and onResume reloads a
 * stored URL without cache when a force-reload flag is set.
 */
package com.velravia.evalet.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.RomUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.BaseJavaScriptInterface;
import com.velravia.evalet.widget.EWebView;

/**
 * 商城web容器
 */
public class MallFragment extends BaseFragment {

	private TextView tv_header_center;
	private EWebView webView_linkhtml;
	private ProgressBar pbWebView;
	private Button btn_backHome;
	private ImageView iv_header_left;
	private String urlString;

	public MallFragment() {
		super();

	}

	/** 网页可后退时先后退 */
	@Override
	public boolean onBackPressed() {
		// Returning false lets the host handle back once the web history is at its first page.
		if (webView_linkhtml.isLastPage()) {
			return false;
		} else {
			webView_linkhtml.goBack();
			return true;
		}
	}

	public static MallFragment newInstance(Bundle bund) {
		MallFragment fragment = new MallFragment();
		if (bund != null) {
			fragment.setArguments(bund);
		}
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate:" + this.getClass().getCanonicalName());
		// An empty argument falls back to the default mall URL, the same as a missing key.
		if (getArguments() != null && getArguments().containsKey("intent_key_url")) {
			urlString = getArguments().getString("intent_key_url");
		}
		if (TextUtils.isEmpty(urlString)) {
			urlString = H5UrlBox.getStringData(mFragmentActivity, "H5_MALL_INDEX");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContentView = inflater.inflate(R.layout.fragment_mall, null);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initView(mContentView);
		bindData();
		addListener();

		// Clearing the cache first makes the start page load from the network.
		webView_linkhtml.clearCache(true);
		webView_linkhtml.loadPageUrl(urlString);

		return mContentView;
	}

	private void initView(View parent) {
		iv_header_left = ViewFindUtils.find(parent, R.id.iv_header_left);
		// The back icon starts hidden until page script asks for the head menu.
		iv_header_left.setVisibility(View.GONE);

		tv_header_center = ViewFindUtils.find(parent, R.id.tv_header_center);

		btn_backHome = ViewFindUtils.find(parent, R.id.btn_backHome);

		webView_linkhtml = ViewFindUtils.find(parent, R.id.webView_linkhtml);
		webView_linkhtml.bindBaseActivity(getBaseActivity());
		pbWebView = (ProgressBar) ViewFindUtils.find(parent, R.id.pb_wb);
		webView_linkhtml.registJavaScriptInterface(new BaseJavaScriptInterface() {
			@JavascriptInterface
			public void showBottomMenu(boolean isShowBottomMenu, boolean isShowHeadMenu) {
				// getActivity can return null once the fragment is detached; the bottom bar is
				// toggled only when the host is a HomeActivity.
				FragmentActivity activity = getActivity();
				if (activity != null) {
					if (activity instanceof HomeActivity) {
						if (isShowBottomMenu) {
							((HomeActivity) activity).showBottomMenu();
						} else {
							((HomeActivity) activity).hideBottomMenu();
						}
					}
				}	
				// Header button changes are routed through a post to the web view.
				showMallHeadMenu(isShowHeadMenu);
			}
		});
		webView_linkhtml.setWebViewProgressBar(pbWebView);
		adjustStatusBar(parent);
	}
	/**
	 * 显示或隐藏商城顶部菜单
	 */
	private void showMallHeadMenu(final boolean showMallHeadMenu) {
		// Posting runs the visibility change on the UI thread, because JavaScript bridge calls
		// arrive on a WebView background thread.
		webView_linkhtml.post(new Runnable() {

			@Override
			public void run() {
				if (!showMallHeadMenu) {
					btn_backHome.setVisibility(View.GONE);
					iv_header_left.setVisibility(View.GONE);
				} else {
					btn_backHome.setVisibility(View.VISIBLE);
					iv_header_left.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void adjustStatusBar(View parent) {
		// On devices with a navigation bar the placeholder keeps its layout height.
		if (RomUtil.hasDeviceHasNavigationBar(getActivity())) {
			return;
		}
		// Before KitKat the placeholder height is set to 0.
		int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? RomUtil
				.getStatusBarHeight(getActivity()) : 0;
		View statusBarPlaceHolder = ViewFindUtils.find(parent, R.id.statusBarPlaceHolder);
		ViewGroup.LayoutParams layoutParams = statusBarPlaceHolder.getLayoutParams();
		layoutParams.height = statusBarHeight;
	}

	private void bindData() {
		btn_backHome.setText("返回首页");
	}

	private void addListener() {
		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing at the first page; onBackPressed reports that case to the host
				// instead.
				if (webView_linkhtml.isLastPage()) {
					return;
				}
				webView_linkhtml.goBack();
			}
		});

		btn_backHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the start URL chosen in onCreate.
				if (!TextUtils.isEmpty(urlString)) {
					webView_linkhtml.loadPageUrl(urlString);
				}
			}
		});

		webView_linkhtml.setViewLoadListener(new EWebView.EWebViewLoadListener() {

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				// An empty page title leaves the previous header text in place.
				if (!TextUtils.isEmpty(title)) {
					tv_header_center.setText(title);
				}
			}

			@Override
			public void onProgressCompelete(WebView view) {

			}

			@Override
			public void onLoadFinish(String url) {
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Reloads only when the flag is true and a reload URL is stored; the no-cache mode
				// then stays set for later loads.
				if(SUtil.getForceReloadFlag(getActivity(), false) && !TextUtils.isEmpty(SUtil.getReloadUrl(getActivity()))) {
					webView_linkhtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					webView_linkhtml.loadPageUrl(SUtil.getReloadUrl(getActivity()));
				}
				// The flag is cleared on every resume, so a flag set without a URL is dropped.
				SUtil.setForceReloadFlag(getActivity(), false);
			}
		});
	}
}
