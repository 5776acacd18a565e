/*
 * Runs the red-packet magic screen, where a member picks one red packet and converts it into
 * wallet balance. onCreate builds the progress dialog, binds views and listeners, then asks
 * RequestFactory for the member's grade and uses left this month. Replies and conversion results
 * come back as messages to HongBaoHandler, which updates leftTimes, gradeName and mofaTips.
 * Picking a packet returns through onActivityResult, which sets isSelectedHongBao and couponId.
 * The exchange button then plays a 1.5 s frame animation while the conversion request runs, and
 * showConvertResult holds its dialog until the animation overlay is hidden.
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
import com.velravia.evalet.entity.MagicInfoData;
import com.velravia.evalet.listener.StopTouchEvent;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;
import com.velravia.evalet.widget.SceneAnimation;

/**
 * 红包魔法
 */
public class HongBaoMofaActivity extends BaseActivity {

	/**
	 * Also used to tag every request sent from this screen, so onDestroy can cancel them by the
	 * same tag.
	 */
	public static final String TAG = "Request_HongBaoActivity";

	private ImageView iv_header_left;
	private TextView tv_header_center;
	private ImageView img_header_right;
	
	private ImageView iv_mofa_banner;
	private TextView tv_mofa_tips;
	private TextView tv_hongbao_price;
	private ImageView iv_hongbao;
	private ImageView iv_changing;
	private Button btn_exchange;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Created with the activity, so it exists before loadData passes it to RequestFactory.
	 */
	private Handler mHandler = new HongBaoHandler();
	
	/**
	 * The 14 frames played on iv_changing while a conversion is running.
	 */
	private int[] frameSetRes = new int[] { R.drawable.ic_anim_mofa_1, R.drawable.ic_anim_mofa_2,
			R.drawable.ic_anim_mofa_3, R.drawable.ic_anim_mofa_4, R.drawable.ic_anim_mofa_5,
			R.drawable.ic_anim_mofa_6, R.drawable.ic_anim_mofa_7, R.drawable.ic_anim_mofa_8,
			R.drawable.ic_anim_mofa_9, R.drawable.ic_anim_mofa_10, R.drawable.ic_anim_mofa_11,
			R.drawable.ic_anim_mofa_12, R.drawable.ic_anim_mofa_13, R.drawable.ic_anim_mofa_14 };
	private SceneAnimation sceneAnimation;
	private String mofaTips,gradeName;
	/**
	 * Uses left this month. It stays 0 until GET_MAGIC_INFO_OK arrives, so the red-packet image
	 * ignores taps until the info has loaded.
	 */
	private int leftTimes;
	
	private boolean isSelectedHongBao = false;
	/**
	 * Only sent while isSelectedHongBao is true. resetView clears the flag but leaves the old id
	 * in place.
	 */
	private long couponId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hongbao_mofa);
		
		// Must run before loadData, because the request is given mProgressDialog.
		initVariables();
		initViews();
		addListener();
		
		loadData();
	}

	private void initVariables() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initViews() {
		iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);
		tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
		img_header_right = ViewFindUtils.find(this, R.id.img_header_right);
		iv_mofa_banner = ViewFindUtils.find(this, R.id.iv_mofa_banner);
		tv_mofa_tips = ViewFindUtils.find(this, R.id.tv_mofa_tips);
		tv_hongbao_price = ViewFindUtils.find(this, R.id.tv_hongbao_price);
		iv_hongbao = ViewFindUtils.find(this, R.id.iv_hongbao);
		iv_changing = ViewFindUtils.find(this, R.id.iv_changing);
		btn_exchange = ViewFindUtils.find(this, R.id.btn_exchange);
		
		sceneAnimation = new SceneAnimation(iv_changing, frameSetRes, 100);
		
		ViewUtils.autoSizeImageViewHeight(this, iv_mofa_banner, 0);
		iv_mofa_banner.setImageResource(R.drawable.ic_mofa_banner);
		
		tv_header_center.setText("红包魔法");
		img_header_right.setVisibility(View.VISIBLE);
		img_header_right.setImageResource(R.drawable.appoint_help);
	}

	private void addListener() {
		iv_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		img_header_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转至红包魔法H5介绍页面
				String url = H5UrlBox.getStringData(HongBaoMofaActivity.this, "H5_HONGBAO_MOFA_JIESHAO");
				startToHtmlActivity(url, false, false);
			}
		});
		// rll_mofa is the overlay shown during the animation; showConvertResult reads its
		// visibility to know whether the animation is still on.
		findViewById(R.id.rll_mofa).setOnTouchListener(StopTouchEvent.getInstance());
		iv_hongbao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens only while uses remain this month. Code RQC_PICK_HONGBAO must match the
				// check in onActivityResult.
				if (leftTimes > 0) {
					Intent intent = new Intent(HongBaoMofaActivity.this, PickHongBaoActivity.class);
					startActivityForResult(intent, Constants.RQC_PICK_HONGBAO);
				}
			}
			
		});
		// This branch does not check leftTimes itself. It relies on the button being disabled
		// whenever leftTimes is 0.
		btn_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelectedHongBao) {
					findViewById(R.id.rll_mofa).setVisibility(View.VISIBLE);
					
					sceneAnimation.start();
					
					// The request below is sent right away, not after the animation. The overlay
					// is hidden only by this delayed runnable, and that hiding is what lets
					// showConvertResult go ahead.
					iv_changing.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sceneAnimation.stop();
							findViewById(R.id.rll_mofa).setVisibility(View.GONE);
						}
					}, 1500);
					
					RequestFactory.magicConverter(HongBaoMofaActivity.this, mProgressDialog, mHandler, TAG, couponId);
					
				} else {
					Intent intent = new Intent(HongBaoMofaActivity.this, PickHongBaoActivity.class);
					startActivityForResult(intent, Constants.RQC_PICK_HONGBAO);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the picker started with request code RQC_PICK_HONGBAO counts. couponId falls back
		// to 0 if the extra is missing. The price string is shown as-is after the ￥ sign.
		if (resultCode == RESULT_OK && requestCode == Constants.RQC_PICK_HONGBAO) {
			isSelectedHongBao = true;
			// The extra keys are used as spelled here and have to match the ones the picker puts
			// into its result.
			couponId = data.getLongExtra("key_inetnt_hongbao_id", 0);
			String price = data.getStringExtra("key_inetnt_hongbao_price");
			tv_mofa_tips.setText("红包转换为余额，金额将会折半哦~");
			btn_exchange.setText("确认转换为余额");
			tv_hongbao_price.setVisibility(View.VISIBLE);
			tv_hongbao_price.setText("￥"+price);
			iv_hongbao.setImageResource(R.drawable.ic_hongbao);
		}
	}
	

	private void loadData() {
		if (!NetStateUtil.isNetworkConnected(this)) {
			toast("网络异常，请检查网络！");
		} else {
			RequestFactory.getRedbagMagicInfo(this, mProgressDialog, mHandler, TAG);
		}
	}
	
	/**
	 * Shows a success or failure dialog for a conversion. While the overlay is visible it re-posts
	 * itself every 200 ms. For example, a reply at 400 ms is retried at 600, 800 and so on, and
	 * the dialog appears on the first check after the 1500 ms runnable hides the overlay.
	 */
	private void showConvertResult(final String msg,final boolean isSuccess) {
		
		//若动画仍在继续，则延后响应
		if (findViewById(R.id.rll_mofa).getVisibility() == View.VISIBLE) {
			iv_changing.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showConvertResult(msg, isSuccess);
				}
			}, 200);
			
			return;
		}
		
		if (isSuccess) {
			DialogUtil.showConfirmDialog(this, "转换成功", msg, "继续转换", "查看余额", new DialogUtil.DialogClickListener<String>() {

				@Override
				public void onClickOk(String result) {
					// Only a successful conversion uses up a try, and the count is clamped at 0.
					// For example, 1 becomes 0, so resetView then disables the exchange button.
					// The cancel path below does the same and then opens the balance screen.
					leftTimes--;
					if (leftTimes < 1) {
						leftTimes = 0;
					}
					mofaTips = "您是"+gradeName+"会员，本月还剩"+leftTimes+"次";
					
					resetView();
				}
				
				@Override
				public void onClickCancle() {
					leftTimes--;
					if (leftTimes < 1) {
						leftTimes = 0;
					}
					mofaTips = "您是"+gradeName+"会员，本月还剩"+leftTimes+"次";
					
					resetView();
					
					startActivity(WalletYuEActivity.class, false);
				}
			});
		} else {
			// A failed conversion leaves leftTimes unchanged and only resets the selection.
			DialogUtil.showAlertDialog(this, "转换失败", msg, "好的", new DialogUtil.AlertDialogClickListener<String>() {

				@Override
				public void onClickOk(String result) {
					resetView();
				}
			});
		}
		
	}
	
	/**
	 * Returns the screen to the "nothing picked" state and shows the latest mofaTips, so mofaTips
	 * has to be rebuilt before this is called.
	 */
	private void resetView() {
		isSelectedHongBao = false;
		tv_mofa_tips.setText(mofaTips);
		tv_hongbao_price.setVisibility(View.GONE);
		btn_exchange.setEnabled(leftTimes>0);
		btn_exchange.setText("选择一个红包");
		iv_hongbao.setImageResource(R.drawable.ic_hongbao_empty);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels whatever is still queued under TAG, the tag given to both RequestFactory calls
		// in this class.
		MyRequest.getInstance(this, TAG).cancelRequests(TAG);
	}

	@Override
	public void onBackPressed() {
		
		finish();
	}
	
	
	
	/**
	 * Runs on the main thread, since it is created there, so it can touch views directly. Any
	 * message whose obj is not the expected type is ignored without feedback.
	 */
	private class HongBaoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Constants.MAGIC_CONVERTER_FAIL:
				if (msg.obj instanceof VolleyError) {
					showConvertResult(((VolleyError) msg.obj).getMessage(), false);
				}
				break;
			case Constants.MAGIC_CONVERTER_OK:
				if (msg.obj instanceof String) {
					String result = (String) msg.obj;
					showConvertResult(result,true);
				}
				break;
				
			case Constants.GET_MAGIC_INFO_FAIL:
				if (msg.obj instanceof VolleyError) {
					toast(((VolleyError) msg.obj).getMessage());
				}
				break;
			case Constants.GET_MAGIC_INFO_OK:
				if (msg.obj instanceof MagicInfoData) {
					MagicInfoData data = (MagicInfoData) msg.obj;
					// The server's remaining count becomes the single source of leftTimes. From
					// here on, only a successful conversion lowers it.
					leftTimes = data.getResidue();
					gradeName = data.getGradeName();
					btn_exchange.setEnabled(leftTimes > 0);
					mofaTips = "您是"+gradeName+"会员，本月还剩"+leftTimes+"次";
					tv_mofa_tips.setText(mofaTips);
					tv_hongbao_price.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			
		}
	}
}
