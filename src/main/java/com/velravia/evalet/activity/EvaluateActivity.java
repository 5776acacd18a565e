/*
 * Lets the user rate an order as good (1) or bad (2) and submit the rating with the order id from
 * the "key_inetnt_order_id" extra. The reply arrives on mHandler, which closes the screen on
 * success and re-enables submit after any message it handles. Leaving, through either the back key
 * or the header button, returns to HomeActivity unless VariableData marks the screen as opened
 * from history.
 */
package com.velravia.evalet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.NetStateUtil;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvHeaderCenter;
	private ImageView mImageViewEvaluateYes;
	private ImageView mImageViewEvaluateNo;
	private Button mButtonEvaluteSubmit;
	private TextView mTextEvaluateTip1;
	private ProgressDialog mProgressDialog;
	public static final String TAG = "Request_EvaluateActivity";
	private String paymentId;
	/**
	 * Defaults to good, so submitting without tapping either icon sends 1.
	 */
	private int evaluate = 1; // 1好评，2差评
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_EVALUATE_OK:
				toast("评价成功！");
				finish();
				break;

			case Constants.MSG_EVALUATE_FAIL:
				if (msg.obj instanceof VolleyError) {
					VolleyError e = (VolleyError) msg.obj;
					toast(e.getMessage());
				}
				break;
			}
			// Runs after every message, so a failed submit can be retried.
			mButtonEvaluteSubmit.setEnabled(true);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		mProgressDialog = new ProgressDialog(this);
		// Without this extra, paymentId stays null and the submit tap does nothing.
		if (getIntent().hasExtra("key_inetnt_order_id")) {
			paymentId = getIntent().getStringExtra("key_inetnt_order_id");
		}

		mTvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		mTvHeaderCenter.setText("评价");

		mTextEvaluateTip1 = (TextView) findViewById(R.id.text_evaluate_tip1);
		mTextEvaluateTip1.setText("请评价我们的服务");
		mImageViewEvaluateYes = (ImageView) findViewById(R.id.imageView_evaluate_yes);
		mImageViewEvaluateNo = (ImageView) findViewById(R.id.imageView_evaluate_no);
		mButtonEvaluteSubmit = (Button) findViewById(R.id.button_evalute_submit);
		mImageViewEvaluateYes.setOnClickListener(this);
		mImageViewEvaluateNo.setOnClickListener(this);
		mButtonEvaluteSubmit.setOnClickListener(this);
		findViewById(R.id.iv_header_left).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_header_left)).setImageResource(R.drawable.ic_home_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_left:
			onBackPressed();
			break;

		case R.id.imageView_evaluate_yes:
			// The chosen icon becomes unclickable and the other clickable, so each tap switches
			// the selection.
			mImageViewEvaluateYes.setClickable(false);
			mImageViewEvaluateNo.setClickable(true);
			mImageViewEvaluateYes
					.setImageResource(R.drawable.icon_evaluate_good_checked);
			mImageViewEvaluateNo
					.setImageResource(R.drawable.icon_evaluate_bad_unchecked_gray);
			evaluate = 1;
			mButtonEvaluteSubmit.setEnabled(true);

			break;

		case R.id.imageView_evaluate_no:
			mImageViewEvaluateNo.setClickable(false);
			mImageViewEvaluateYes.setClickable(true);
			mImageViewEvaluateNo
					.setImageResource(R.drawable.icon_evaluate_bad_checked);
			mImageViewEvaluateYes
					.setImageResource(R.drawable.icon_evaluate_good_unchecked_gray);
			evaluate = 2;
			mButtonEvaluteSubmit.setEnabled(true);

			break;

		case R.id.button_evalute_submit:
			if (paymentId != null) {
				// Checked before disabling the button, so an offline tap leaves submit enabled.
				if (!NetStateUtil.isNetworkConnected(EvaluateActivity.this)) {
					toast("网络异常，请检查网络!");
				} else {
					try {
						// Disabled to prevent double submission until the handler re-enables it.
						mButtonEvaluteSubmit.setEnabled(false);
						RequestFactory.eValuateService(mProgressDialog,
								EvaluateActivity.this, mHandler, TAG, paymentId,
								evaluate);
					} catch (Exception e) {
						LogUtil.d( e.getMessage()
								+ e);
					}
				}
			}
			break;

		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests queued under this screen's TAG when it is destroyed.
		MyRequest.getInstance(getApplicationContext(), TAG).cancelRequests(TAG);
	}

	@Override
	public void onBackPressed() {
		// Outside the history flow it resets the check-order flag and switch tag, then opens
		// HomeActivity; the screen finishes in either case.
		if (!VariableData.getInstance().isFromHistory()) {
			VariableData.getInstance().setCheckOrder(false);
			VariableData.getInstance().setSwitchTag(0);
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		this.finish();
	}

}
