/*
 * Shows the member's points page: current and used points, an optional HTML "recent" line, and a
 * header image. onCreate reads whether the screen was opened from a push, sizes the header, wires
 * the rows and requests the score info. The reply reaches IntegralInfoHandler, which passes a
 * ScoreData to bindData. The detail, welfare and rule rows each open an H5 page whose URL is
 * looked up by key, or show a maintenance toast if no URL is stored. Going back from a push-opened
 * screen reopens the home screen on its mine tab before finishing.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.entity.ScoreData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

public class JifenHomeActivity extends BaseActivity {
	
	/**
	 * Tags the score request so onDestroy can cancel it with the same string.
	 */
	public static final String TAG = "Request_IntegralInfoActivity";

	private ImageView iv_header_left;
	private TextView tv_header_center;
	private ImageView img_header_right;

	private RelativeLayout rl_integral_info_bg_container;
	private ImageView iv_integral_info_bg;
	private TextView tv_integral_info_curScore;
	private TextView tv_integral_info_sumScore;
	private TextView tv_integral_info_recently;
	private LinearLayout ll_integral_info_recently;
	private TextView tv_integral_info_dividerline;
	private LinearLayout ll_integral_info_detail;
	private LinearLayout ll_integral_info_welfare;
	private LinearLayout ll_integral_info_rule;
	private ProgressDialog mProgressDialog;
	
	private ScoreData mScoreData = null;
	
	Handler mHandler = new IntegralInfoHandler();
	/**
	 * Stays false unless the launching intent carries the push extra.
	 */
	private boolean isFromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_info);
		
		initVariables();
		initViews();
		addListener();
		loadData();
	}

	private void initVariables() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The hasExtra check plus the false default means a missing extra keeps the normal back
		// behaviour.
		if (getIntent().hasExtra("key_inetnt_from_push")) {
			isFromPush = getIntent().getBooleanExtra("key_inetnt_from_push", false);
		}
	}

	private void initViews() {
		iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);
		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
		tv_header_center.setText("我的积分");
		img_header_right = ViewFindUtils.find(this, R.id.img_header_right);
		img_header_right.setVisibility(View.GONE);
		rl_integral_info_bg_container = ViewFindUtils.find(this, R.id.rl_integral_info_bg_container);
		// Header height is derived from the screen width at a fixed 75:52 ratio. Multiplying first
		// keeps the integer division from truncating the ratio. For example, a width of 1080 gives
		// 1080*52/75 = 748.
		int screeLen = getResources().getDisplayMetrics().widthPixels;
		// LinearLayout.LayoutParams is used, so the container's parent in the layout has to be a
		// LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = screeLen;
		layoutParams.height = screeLen * 52 / 75;
		rl_integral_info_bg_container.setLayoutParams(layoutParams);
		
		iv_integral_info_bg = ViewFindUtils.find(this, R.id.iv_integral_info_bg);
		tv_integral_info_curScore = ViewFindUtils.find(this, R.id.tv_integral_info_curScore);
		tv_integral_info_sumScore = ViewFindUtils.find(this, R.id.tv_integral_info_sumScore);
		tv_integral_info_recently = ViewFindUtils.find(this, R.id.tv_integral_info_recently);
		ll_integral_info_recently = ViewFindUtils.find(this, R.id.ll_integral_info_recently);
		tv_integral_info_dividerline = ViewFindUtils.find(this, R.id.tv_integral_info_dividerline);
		ll_integral_info_detail = ViewFindUtils.find(this, R.id.ll_integral_info_detail);
		ll_integral_info_welfare = ViewFindUtils.find(this, R.id.ll_integral_info_welfare);
		ll_integral_info_rule = ViewFindUtils.find(this, R.id.ll_integral_info_rule);
	}

	private void addListener() {
		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The right header image is hidden in initViews, so this reload only fires if that view is
		// made visible again.
		img_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		ll_integral_info_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing URL for the key shows the maintenance toast instead of
				// opening an empty page. The welfare and rule rows follow the same pattern with
				// their own keys.
				String url = H5UrlBox.getStringData(JifenHomeActivity.this, "H5_JIFEN_MINGXI");
				if (!TextUtils.isEmpty(url)) {
					startToHtmlActivity(url, false, false);
				} else {
					toast("升级维护中...");
				}
			}
		});
		ll_integral_info_welfare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = H5UrlBox.getStringData(JifenHomeActivity.this, "H5_JIFEN_FULI");
				if (!TextUtils.isEmpty(url)) {
					startToHtmlActivity(url, false, false);
				} else {
					toast("升级维护中...");
				}
			}
		});
		ll_integral_info_rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = H5UrlBox.getStringData(JifenHomeActivity.this, "H5_JIFEN_GUIZE");
				if (!TextUtils.isEmpty(url)) {
					startToHtmlActivity(url, false, false);
				} else {
					toast("升级维护中...");
				}
			}
		});
	}


	/**
	 * With no connection only a toast is shown; no request is sent and nothing is retried.
	 */
	private void loadData() {
		if (!NetStateUtil.isNetworkConnected(this)) {
			toast("网络异常，请检查网络！");
		} else {
			RequestFactory.getScoreInfo(this, mProgressDialog, mHandler, TAG);
		}
	}

	/**
	 * Called only with a non-null ScoreData from the handler. Production is treated as HTML, and
	 * when it is empty both the recent row and its divider are hidden so no blank gap remains.
	 */
	private void bindData(ScoreData scoreData) {
		
		tv_integral_info_curScore.setText("当前积分："+scoreData.getCurrentScore()+"分");
		tv_integral_info_sumScore.setText("累计使用："+scoreData.getUsedScore()+"分");
		if(TextUtils.isEmpty(scoreData.getProduction())){
			ll_integral_info_recently.setVisibility(View.GONE);
			tv_integral_info_dividerline.setVisibility(View.GONE);
		}else {
			ll_integral_info_recently.setVisibility(View.VISIBLE);
			tv_integral_info_dividerline.setVisibility(View.VISIBLE);
			tv_integral_info_recently.setText(Html.fromHtml(scoreData.getProduction()));
		}
		// bg_mine is passed for both drawable arguments, so the default background shows whenever
		// the remote icon is not displayed.
		RequestFactory.loadImage(scoreData.getIconUrl(), iv_integral_info_bg,R.drawable.bg_mine,R.drawable.bg_mine);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyRequest.getInstance(this, TAG).cancelRequests(TAG);
	}
	
	@Override
	public void onBackPressed() {
		// A push-opened screen has no known screen under it, so HomeActivity is brought up with
		// CLEAR_TOP on the mine tab before this one finishes.
		if (isFromPush) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("key_inetnt_home_tab", HomeActivity.TYPE_MINE);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@SuppressLint("HandlerLeak")
	private class IntegralInfoHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// A failure only toasts the error message and leaves the current values on screen. Any
			// other message is ignored.
			switch (msg.what) {
			case Constants.GET_SCORE_INFO_FAIL:
				if(msg.obj instanceof VolleyError){
					toast(((VolleyError) msg.obj).getMessage());
				}
				break;
			case Constants.GET_SCORE_INFO_OK:
				if(msg.obj instanceof ScoreData){
					// The last reply is kept in mScoreData, but the views are refreshed only
					// through bindData.
					mScoreData = (ScoreData) msg.obj;
					if(mScoreData != null){
						bindData(mScoreData);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
}
