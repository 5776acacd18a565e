/*
 * Lets the user redeem a red-packet code. Every edit to the code field is filtered down to ASCII
 * letters and digits. The exchange button is enabled only once three or more characters remain.
 * Tapping it passes the code, the progress dialog and mHandler to RequestFactory.getCouponCode
 * under TAG. The result comes back as a Message to ExchangeHandler, which shows either a success
 * dialog that closes the screen on confirm or a failure dialog with the error text. Destroying the
 * activity cancels requests filed under TAG.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.entity.CouponListData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <p>
 * Description: 红包兑换
 */
public class ExchangeActivity extends BaseActivity {

	/**
	 * Serves both as the tag handed to RequestFactory and as the key onDestroy cancels, so both
	 * uses must share this one value.
	 */
	public static final String TAG = "Request_HongBaoActivity";

	/**
	 * 头部左上角 图片
	 */
	private ImageView iv_header_left;

	/**
	 * 头部 标题
	 */
	private TextView tv_header_center;

	private Button btn_exchange;
	private EditText et_hongbao_code;

	private ProgressDialog mProgressDialog;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
	 * where it can show dialogs.
	 */
	private Handler mHandler = new ExchangeHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);

		initVariables();

		initViews();

		addListener();

		loadData();
	}

	private void initVariables() {
		// One dialog is reused for every exchange request, and touching outside it does not
		// dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initViews() {

		// 找对象，并初始化
		iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);

		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);

		btn_exchange = ViewFindUtils.find(this, R.id.btn_exchange);

		et_hongbao_code = ViewFindUtils.find(this, R.id.et_hongbao_code);

		tv_header_center.setText("红包兑换");
	}

	private void addListener() {

		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		et_hongbao_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than s because setText below re-enters this callback. On
				// that second pass the text is already filtered, so the equality check ends the
				// loop. Example: typing "ab-1" is rewritten to "ab1" with the cursor at the end.
				String editable = et_hongbao_code.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					et_hongbao_code.setText(str);
					// 设置新的光标所在位置
					et_hongbao_code.setSelection(str.length());
				}

				// Needs at least three characters: "ab1" enables the button and "ab" disables it.
				if (et_hongbao_code.getText().length() > 2) {
					btn_exchange.setEnabled(true);
				} else {
					btn_exchange.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		btn_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The watcher has already stripped the text, so only letters and digits reach the
				// request.
				String hongbaoCode = et_hongbao_code.getText().toString();
				RequestFactory.getCouponCode(v, mProgressDialog,
						ExchangeActivity.this, mHandler, TAG, hongbaoCode);
			}
		});
	}

	/**
	 * 只保留字母和数字
	 */
	public static String stringFilter(String string)
			throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[^a-zA-Z0-9]";
		// The character class matches anything outside a-z, A-Z and 0-9, so "a b_2" becomes "ab2".
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string);
		return m.replaceAll("").trim();
	}

	private void loadData() {

	}

	@SuppressLint("HandlerLeak")
	private class ExchangeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case Constants.MSG_EXCHANGE_COUPON_CODE_OK:
				// A null obj also fails this test, in which case no dialog appears.
				if (msg.obj instanceof CouponListData) {
					CouponListData data = (CouponListData) msg.obj;

					// The face price divided by 100 is printed before 元. Confirming finishes the
					// activity.
					DialogUtil.showConfirmDialog(ExchangeActivity.this, "兑换成功",
							(data.getFacePrice() / 100) + "元红包兑换成功！可在\"红包页面\"查看",
							"好的", "", new DialogUtil.DialogClickListener() {

								@Override
								public void onClickOk(Object data) {
									finish();
								}

								@Override
								public void onClickCancle() {

								}
							});
				}
				break;

			case Constants.MSG_EXCHANGE_COUPON_CODE_FAIL:// 兑换失败
				// The failure message carries a VolleyError whose message becomes the dialog body.
				if (msg.obj instanceof VolleyError) {
					VolleyError error = (VolleyError) msg.obj;
					DialogUtil.showConfirmDialog(ExchangeActivity.this,
							"兑换失败", error.getMessage(), "好的", "", null);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same TAG passed to getCouponCode, so the exchange request started here is the
		// one cancelled.
		MyRequest.getInstance(getApplicationContext(), ExchangeActivity.TAG)
				.cancelRequests(ExchangeActivity.TAG);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
