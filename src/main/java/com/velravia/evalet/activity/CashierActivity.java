/*
 * Payment-method screen that shows the goods title and forwards the mall pay params from the
 * launching Intent to WXPayEntryActivity, marked as an Alipay or a WeChat payment. The WeChat
 * option first checks that the WeChat app is installed. When the pay screen returns OK with an
 * order status, a paid order opens the returned url and any other status opens the mall index page
 * in the HTML activity.
 */
package com.velravia.evalet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CashierActivity extends BaseActivity {
	public static final String TAG = "Request_CashierActivity";
	private static final int requestCode_pay = 100;

	private TextView tv_header_center;
	private TextView tv_goods_desc;
	private ImageView iv_header_left;

	/**
	 * Null unless the launching Intent carries key_inetnt_mall_pay_params; it is forwarded
	 * unchanged to either payment type.
	 */
	protected String payParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier);

		initView();
		addListener();
		bindData();

	}


	private void initView() {
		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
		tv_goods_desc = ViewFindUtils.find(this, R.id.tv_goods_desc);

		iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);
	}

	private void addListener() {
		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backClick();
			}
		});

		findViewById(R.id.ll_pay_alipay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-enabled at the end of the same click, since startActivityForResult returns
				// without waiting for the pay screen.
				v.setEnabled(false);
				
				Intent intent = new Intent(CashierActivity.this, WXPayEntryActivity.class);
				intent.putExtra("key_inetnt_pay_type", "type_pay_ali");
				intent.putExtra("key_inetnt_pay_channel", "type_pay_channel_mall");
				intent.putExtra("key_inetnt_mall_pay_params", payParams);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, requestCode_pay);
				v.setEnabled(true);
				
			}
		});

		findViewById(R.id.ll_pay_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				IWXAPI api = WXAPIFactory.createWXAPI(CashierActivity.this,
						"WX_APP_ID_PLACEHOLDER");
				// Without WeChat installed, no pay screen is started.
				if (!api.isWXAppInstalled()) {
					toast("您尚未安装微信客户端，请选择其他支付方式");
					return;
				}
				Intent intent = new Intent(CashierActivity.this, WXPayEntryActivity.class);
				intent.putExtra("key_inetnt_pay_type", "type_pay_weixin");
				intent.putExtra("key_inetnt_pay_channel", "type_pay_channel_mall");
				intent.putExtra("key_inetnt_mall_pay_params", payParams);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, requestCode_pay);
				
				v.setEnabled(true);
			}
		});
	}

	private void backClick() {
		finish();
		// The slide-out animation runs after finish; back presses take this same path.
		overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
	}


	private void bindData() {
		tv_header_center.setText("支付方式");
		Intent intent = getIntent();
		if(intent.hasExtra("key_inetnt_mall_pay_params")){
			payParams = intent.getStringExtra("key_inetnt_mall_pay_params");
		}
		
		if(intent.hasExtra("key_inetnt_mall_pay_title")){
			String goodNameStr = intent.getStringExtra("key_inetnt_mall_pay_title");
			tv_goods_desc.setText(goodNameStr);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs an OK result for requestCode_pay with non-null data; a paid status without
		// key_inetnt_url opens nothing.
		if(resultCode == RESULT_OK && requestCode == requestCode_pay && data != null ){
			if(data.hasExtra("key_inetnt_order_status")){
				String orderStatus = data.getStringExtra("key_inetnt_order_status");
				if("type_pay_status_paid".equals(orderStatus)){
					if(data.hasExtra("key_inetnt_url")){
						startToHtmlActivity(data.getStringExtra("key_inetnt_url"), false, true);
					}
				}else{
					// 未支付成功时回到商城首页
					startToHtmlActivity(H5UrlBox.getStringData(this, "H5_MALL_INDEX"), false, true);
				}
				
			}
			
		}
	}

	@Override
	public void onBackPressed() {
		backClick();
	}




}
