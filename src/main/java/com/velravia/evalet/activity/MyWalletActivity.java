/*
 * Wallet overview screen that shows the balance, points, red-packet count and coupon count, and
 * links each row to its own detail activity. onCreate binds the views, attaches click listeners,
 * then sends one wallet-info request. The reply reaches MyWalletHandler as a Message: success
 * fills the four text views, and failure shows the Volley error message.
 */
package com.velravia.evalet.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.entity.WalletInfoData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.ViewFindUtils;

public class MyWalletActivity extends BaseActivity {
	/**
	 * This activity's own dialog, created in initView and passed to getWalletInfo.
	 */
	private ProgressDialog mProgressDialog;
	private TextView tv_header_center;
	private ImageView iv_header_left;
	private View rll_yue;
	private View rll_jifen;
	private View rll_hongbao;
	private View rll_kaquan;
	private TextView tv_yue;
	private TextView tv_jifen;
	private TextView tv_hongbao;
	private TextView tv_kaquan;
	/**
	 * Receives GET_WALLET_INFO_OK or GET_WALLET_INFO_FAIL from the wallet request.
	 */
	private Handler mHandler = new MyWalletHandler();
	/** 请求标识 */
	public static final String TAG = "Request_MyWalletActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
		addListener();
		bindData();
	}

	private void initView() {
		mProgressDialog = new ProgressDialog(this);
		// Touching outside the dialog does not dismiss it while the request runs.
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		tv_header_center = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
		iv_header_left = (ImageView) ViewFindUtils.find(this, R.id.iv_header_left);
		rll_yue = ViewFindUtils.find(this, R.id.rll_yue);
		rll_jifen = ViewFindUtils.find(this, R.id.rll_jifen);
		rll_hongbao = ViewFindUtils.find(this, R.id.rll_hongbao);
		rll_kaquan = ViewFindUtils.find(this, R.id.rll_kaquan);
		tv_yue = (TextView) ViewFindUtils.find(this, R.id.tv_yue);
		tv_jifen = (TextView) ViewFindUtils.find(this, R.id.tv_jifen);
		tv_hongbao = (TextView) ViewFindUtils.find(this, R.id.tv_hongbao);
		tv_kaquan = (TextView) ViewFindUtils.find(this, R.id.tv_kaquan);
	}

	private void addListener() {
		// 返回
		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backClick();
			}
		});
		// 我的余额
		rll_yue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The four rows each open a separate activity with the same second argument,
				// false.
				startActivity(WalletYuEActivity.class, false);
			}
		});
		// 积分
		rll_jifen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(JifenHomeActivity.class, false);
			}
		});
		// 红包
		rll_hongbao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(HongBaoActivity.class, false);
			}
		});
		// 我的优惠券
		rll_kaquan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(CouponActivity.class, false);
			}
		});
	}

	private void backClick() {
		finish();
	}

	private void bindData() {
		// Runs after initView, because the header view and progress dialog must already exist when
		// the request is sent.
		tv_header_center.setText("我的钱包");
		//网络请求我的钱包信息
		RequestFactory.getWalletInfo(this, mProgressDialog, mHandler, TAG);
	}

	/**
	 * 对按了系统回退按钮或处理与退出按钮的情况，响应相应的动作。
	 */
	@Override
	public void onBackPressed() {
		// The system back key and the header arrow both just finish the screen.
		backClick();
	}

	private class MyWalletHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.GET_WALLET_INFO_OK://获取钱包信息请求成功
				if (msg.obj instanceof WalletInfoData) {
					WalletInfoData walletInfoData = (WalletInfoData) msg.obj;
					// The balance gets a full-width yen/yuan sign as prefix, and the counts get
					// the 分, 个 and 张 suffixes.
					tv_yue.setText("\uffe5" + walletInfoData.getBalance());
					tv_jifen.setText(walletInfoData.getScore()+"分");
					tv_hongbao.setText(walletInfoData.getRedbagNum()+"个");
					tv_kaquan.setText(walletInfoData.getCouponNum()+"张");
				}
				break;
			case Constants.GET_WALLET_INFO_FAIL://获取钱包信息请求失败
				if (msg.obj instanceof VolleyError) {
					toast(((VolleyError)msg.obj).getMessage());
				}
				break;
			}
		}

	}

}
