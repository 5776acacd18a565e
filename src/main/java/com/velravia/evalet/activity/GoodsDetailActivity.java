/*
 * Shows the cost breakdown of one order item and lets the user choose a payment discount. The
 * order and goods ids come from the launching intent. Every onResume requests the detail through
 * RequestFactory with mHandler under TAG, so returning from PayOptionActivity refreshes the view.
 * On success the handler stores the result in mGoodsDetailData and calls bindData. bindData fills
 * the header fields, sets up the discount button and rebuilds the container with rows chosen by
 * order type. Failures appear as a toast, and onDestroy cancels requests filed under TAG.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.GoodsDetailData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DensityUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.text.DecimalFormat;

/**
 * <p>
 * Description: 订单详情页面
 */
public class GoodsDetailActivity extends BaseActivity {

	/**
	 * Extra key read in initVariables. A missing extra leaves the order id at 0.
	 */
	public static final String KEY_MORDER_ID = "key_morder_id";
	
	/**
	 * The same key is reused when forwarding the goods id to PayOptionActivity.
	 */
	public static final String KEY_GOODS_ID = "key_goods_id";

	public static final String TAG = "Request_PayOrderDetailActivity";

	/**
	 * 头部左上角 图片
	 */
	private ImageView iv_header_left;
	/**
	 * 头部 标题
	 */
	private TextView tv_header_center;
	private TextView tv_payorder_detail_name;
	private TextView tv_payorder_detail_payment;
	private Button btn_payorder_detail_choose_payop;
	private LinearLayout ll_payorder_detail_container;
	private RelativeLayout rl_payorder_detail_title;

	private ProgressDialog mProgressDialog;
	private Handler mHandler = new PayOrderDetailHandler();

	private long mOrderId;
	
	private long orderGoodsId;
	
	/**
	 * Null until the first successful response arrives. bindData and the add methods read it, so
	 * they must only run after the handler has set it.
	 */
	private GoodsDetailData mGoodsDetailData;
	
	/**
	 * Formats with two decimals and at least one integer digit: 1234 / 100.0 prints "12.34" and 5
	 * / 100.0 prints "0.05".
	 */
	private DecimalFormat df = new DecimalFormat("###0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		VariableData.getInstance().setIgnoreJPushBroadcast(true);
		
		setContentView(R.layout.activity_pay_order_detail);

		initVariables();

		initViews();

		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume, not only in onCreate, shows fresh discount state after
		// PayOptionActivity closes.
		loadData();
	}

	private void initVariables() {
		// Both ids default to 0 when their extras are missing, and the request is then sent with
		// 0.
		mOrderId = getIntent().getLongExtra(KEY_MORDER_ID, 0);
		
		orderGoodsId = getIntent().getLongExtra(KEY_GOODS_ID, 0);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initViews() {

		// 找对象，并初始化
		iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);

		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
		
		tv_header_center.setText("订单详情");

		tv_payorder_detail_name = ViewFindUtils.find(this,
				R.id.tv_payorder_detail_name);// 商品名称
		tv_payorder_detail_payment = ViewFindUtils.find(this,
				R.id.tv_payorder_detail_payment);// 实际付款
		btn_payorder_detail_choose_payop = ViewFindUtils.find(this,
				R.id.btn_payorder_detail_choose_payop);
		ll_payorder_detail_container = ViewFindUtils.find(this,
				R.id.ll_payorder_detail_container);
		rl_payorder_detail_title = ViewFindUtils.find(this,
				R.id.rl_payorder_detail_title);
	}

	private void addListener() {

		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_payorder_detail_choose_payop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						PayOptionActivity.class);
				// Only the goods id is forwarded; the order id is not passed on.
				intent.putExtra(KEY_GOODS_ID, orderGoodsId);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		RequestFactory.getOrderGoodsDetail(this, mProgressDialog, mHandler, TAG,
				mOrderId, orderGoodsId);
	}

	private void bindData() {
		rl_payorder_detail_title.setVisibility(View.VISIBLE);
		tv_payorder_detail_name.setText(mGoodsDetailData.getGoodsName() + "：");
		// Dividing by 100.0 gives df a fractional value, e.g. 2550 prints as ￥25.50.
		tv_payorder_detail_payment.setText("￥"
				+ df.format(mGoodsDetailData.getPayment() / 100.0));

		// The button appears only for discountable items. Its label depends on whether a discount
		// above 0 is already applied.
		if (mGoodsDetailData.isDiscountable()) {
			btn_payorder_detail_choose_payop.setVisibility(View.VISIBLE);
			if (mGoodsDetailData.getDiscount() > 0) {
				btn_payorder_detail_choose_payop
						.setText(R.string.label_checked_discount);
			} else {
				btn_payorder_detail_choose_payop
						.setText(R.string.label_check_discount);
			}
		} else {
			btn_payorder_detail_choose_payop.setVisibility(View.GONE);
		}

		ll_payorder_detail_container.setVisibility(View.VISIBLE);
		// bindData runs again on every resume, so the old rows are removed first; otherwise each
		// reload would append another set.
		ll_payorder_detail_container.removeAllViews();

		// equals is called on the literals, so a null or unknown order type falls through to the
		// maintenance rows.
		if ("VALET".equals(mGoodsDetailData.getOrderType())//代客泊车订单
				|| "PARK".equals(mGoodsDetailData.getOrderType())) {//自驾泊车订单
			addValetAndParkData();
		} else if ("TRANSFER".equals(mGoodsDetailData.getOrderType())) {

			addTransferData();
		} else {
			addMaintenanceData();
		}
	}

	// 代客泊车订单，自驾泊车订单
	private void addValetAndParkData() {
		// All rows share one LayoutParams object, which gives each a 12dp bottom margin converted
		// to pixels.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = DensityUtil.dip2px(this, 12);

		// Nine rows in a fixed order, so each index below must match the text it receives.
		TextView[] textViews = new TextView[9];
		for (int i = 0; i < textViews.length; i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(layoutParams);
			textViews[i] = textView;
			ll_payorder_detail_container.addView(textView);
		}

		textViews[0].setText("接车时间：" + mGoodsDetailData.getStartTimeDisplay());
		textViews[1].setText("取车时间：" + mGoodsDetailData.getStopTimeDisplay());
		textViews[2].setText("服务时长：" + mGoodsDetailData.getServiceTimeDisplay());
		// The two parking fees are added before dividing by 100 and are not passed through df,
		// unlike the payment row.
		textViews[3]
				.setText("停车费用："
						+ (mGoodsDetailData.getValetParkFee() + mGoodsDetailData
								.getParkToValetFee()) / 100 + "元");
		textViews[4].setText("过路费用："
				+ mGoodsDetailData.getTotalServiceFeeDisplay() + "元");
		textViews[5].setText("优惠抵扣：" + mGoodsDetailData.getDiscountDisplay());
		textViews[6].setText("实际应付："
				+ df.format(mGoodsDetailData.getPayment() / 100.0) + "元");
		textViews[7].setText("订  单  号：" + mGoodsDetailData.getOrderNo());
		textViews[8].setText("泊车地点："+ mGoodsDetailData.getValetPointName());
		// The toll row is filled but hidden when the total service fee is zero or less.
		if(mGoodsDetailData.getTotalServiceFee() <= 0){
			textViews[4].setVisibility(View.GONE);
		}
	}

	// 代驾订单
	private void addTransferData() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = DensityUtil.dip2px(this, 12);

		// Transfer orders show five rows with no amount-payable row, and the fee shown is the cost
		// price.
		TextView[] textViews = new TextView[5];
		for (int i = 0; i < textViews.length; i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(layoutParams);
			textViews[i] = textView;
			ll_payorder_detail_container.addView(textView);
		}

		textViews[0].setText("起始地点：" + mGoodsDetailData.getXferFromValet());
		textViews[1].setText("交车地点：" + mGoodsDetailData.getXferToValet());
		textViews[2].setText("服务费用："
				+ df.format(mGoodsDetailData.getCostPrice() / 100.0) + "元");
		textViews[3]
				.setText("优惠抵扣：" + mGoodsDetailData.getDiscountDisplay());
		textViews[4].setText("订  单  号：" + mGoodsDetailData.getOrderNo());
	}

	// 保养订单
	private void addMaintenanceData() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = DensityUtil.dip2px(this, 12);

		// These rows are also used for any order type that bindData does not match.
		TextView[] textViews = new TextView[5];
		for (int i = 0; i < textViews.length; i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(layoutParams);
			textViews[i] = textView;
			ll_payorder_detail_container.addView(textView);
		}

		textViews[0].setText("实施地点："
				+ mGoodsDetailData.getShopName());
		textViews[1].setText("服务费用："
				+ df.format(mGoodsDetailData.getCostPrice() / 100.0) + "元");
		textViews[2]
				.setText("优惠抵扣：" + mGoodsDetailData.getDiscountDisplay());
		textViews[3].setText("实际应付："
				+ df.format(mGoodsDetailData.getPayment() / 100.0) + "元");
		textViews[4].setText("订  单  号：" + mGoodsDetailData.getOrderNo());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests under TAG, the same tag given to getOrderGoodsDetail.
		MyRequest.getInstance(getApplicationContext(),
				GoodsDetailActivity.TAG).cancelRequests(
				GoodsDetailActivity.TAG);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("HandlerLeak")
	private final class PayOrderDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.GET_GOODS_DETAIL_OK://获取订单商品详情成功
				// A result of any other type is ignored, and the screen keeps whatever rows it
				// already shows.
				if (msg.obj instanceof GoodsDetailData) {
					mGoodsDetailData = (GoodsDetailData) msg.obj;
					if(null != mGoodsDetailData){
						bindData();
					}
				}
				break;
				
				
			case Constants.GET_GOODS_DETAIL_FAIL://获取失败

				if (msg.obj instanceof VolleyError) {
					VolleyError error = (VolleyError) msg.obj;
					// Only the error message is shown, and any previously bound content stays on
					// screen.
					toast(error.getMessage());
				}
				break;
			default:
				break;
			}

		}
	}

}
