/*
 * Shows the signed-in member's profile: portrait, name, gender, age group, phone, car info and a
 * grade progress bar. onCreate reads the intent, finds the views, wires the clicks and, when
 * online, asks RequestFactory.getMemberDetail for data. The reply arrives as a Message on
 * PersonalInfoHandler, which stores the MemberDetailData and calls bindData. Tapping the portrait,
 * the detail row or the car row opens an editor for a result, and onActivityResult patches the
 * shown fields and sets iaChange_personalinfo. backClick turns that flag into a result for the
 * caller, or reopens HomeActivity when launched from a push, while the exit button clears login
 * state and opens LoginActivity.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.MemberDetailData;
import com.velravia.evalet.fragment.MineFragment;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.JPUtils;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

public class PersonalInfoActivity extends BaseActivity {
	
	public static final String TAG = "Request_PersonalInfoActivity";
	/**
	 * Request codes for the three editors; onActivityResult matches each one with its paired
	 * RESULT_CODE_* below.
	 */
	public static final int REQUEST_CODE_PORTRAIT = 11;
	public static final int REQUEST_CODE_PERSONALINFO = 12;
	public static final int REQUEST_CODE_CARINFO = 13;
	/**
	 * These negative result codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so an editor
	 * that just closes is ignored by onActivityResult.
	 */
	public static final int RESULT_CODE_PORTRAIT = -11;
	public static final int RESULT_CODE_PERSONALINFO = -12;
	public static final int RESULT_CODE_CARINFO = -13;
	/**
	 * Intent extra keys shared with the editors; the portrait key is used both to receive a URL
	 * and to send one back.
	 */
	public static final String KEY_PRE_PORTRAIT = "prePortrait";
	public static final String KEY_PRE_USERNAME = "username";
	public static final String KEY_PRE_GENDER = "gender";
	public static final String KEY_PRE_AGEGROUP = "agegroup";
	public static final String KEY_PRE_CARINFO = "carinfo";
	/**
	 * Latest portrait URL: taken from the launching intent, then replaced by the server data and
	 * by the portrait editor's result.
	 */
	private String portraitUrl = "";
	/**
	 * Set once any editor returns data; backClick then sends the current portrait URL back to the
	 * caller.
	 */
	private boolean iaChange_personalinfo = false;
	private ImageView iv_personal_info_back,iv_personal_info_refresh;
	private ImageView civ_personal_info_headportrait;
	private TextView tv_personal_info_username,tv_personal_info_gender,tv_personal_info_age;
	private TextView tv_personal_info_nextgrade,tv_personal_info_curgrade,tv_personal_info_gradetips
					,tv_personal_info_gradetips_label;
	private TextView tv_personal_info_phone;
	private TextView tv_personal_info_carinfo;
	private LinearLayout ll_personal_info_carinfo,ll_personal_info_gradetips;
	private ImageView iv_personal_info_curgrade,iv_personal_info_curarrow,iv_personal_info_nextarrow;
	private RelativeLayout rl_personal_info_detail;
	private ProgressBar pgb_personal_info_progress;
	private Button btn_personal_info_exit;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Null until the first successful response; bindData and setProgressStyle read it and are only
	 * reached from the handler after it is set.
	 */
	private MemberDetailData mMemberDetailData;
	/**
	 * True when launched from a push notification, in which case back goes to HomeActivity instead
	 * of only finishing.
	 */
	private boolean isFromPush = false;
	
	/**
	 * Created during construction on the UI thread, so replies are handled on the main looper and
	 * may update views.
	 */
	Handler mHandler = new PersonalInfoHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initVariables();
		initViews();
		addListener();
		loadData();
	}

	private void initVariables() {
		// One dialog is reused for every getMemberDetail call, and a touch outside it does not
		// dismiss it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		portraitUrl = getIntent().getStringExtra(KEY_PRE_PORTRAIT);
		if(getIntent().hasExtra("key_inetnt_from_push")){
			isFromPush = getIntent().getBooleanExtra("key_inetnt_from_push",false);
		}
	}

	private void initViews() {
		iv_personal_info_back = ViewFindUtils.find(this, R.id.iv_personal_info_back);
		civ_personal_info_headportrait = ViewFindUtils.find(this, R.id.civ_personal_info_headportrait);
		// Shows the portrait passed in by the caller at once, before network data arrives;
		// bindData later reloads it with the server URL.
		if(!TextUtils.isEmpty(portraitUrl)){
			RequestFactory.loadImage(portraitUrl, civ_personal_info_headportrait, R.drawable.default_portrait_128, R.drawable.default_portrait_128);
		}
		iv_personal_info_refresh = ViewFindUtils.find(this, R.id.iv_personal_info_refresh);
		// The refresh icon starts hidden, so its listener only fires if the icon is made visible
		// again.
		iv_personal_info_refresh.setVisibility(View.GONE);
		rl_personal_info_detail = ViewFindUtils.find(this, R.id.rl_personal_info_detail);
		tv_personal_info_username = ViewFindUtils.find(this, R.id.tv_personal_info_username);
		tv_personal_info_gender = ViewFindUtils.find(this, R.id.tv_personal_info_gender);
		tv_personal_info_age = ViewFindUtils.find(this, R.id.tv_personal_info_age);
		
		iv_personal_info_curgrade = ViewFindUtils.find(this, R.id.iv_personal_info_curgrade);
		iv_personal_info_curarrow = ViewFindUtils.find(this, R.id.iv_personal_info_curarrow);
		iv_personal_info_nextarrow = ViewFindUtils.find(this, R.id.iv_personal_info_nextarrow);
		tv_personal_info_curgrade = ViewFindUtils.find(this, R.id.tv_personal_info_curgrade);
		ll_personal_info_gradetips = ViewFindUtils.find(this, R.id.ll_personal_info_gradetips);
		tv_personal_info_gradetips = ViewFindUtils.find(this, R.id.tv_personal_info_gradetips);
		tv_personal_info_gradetips_label = ViewFindUtils.find(this, R.id.tv_personal_info_gradetips_label);
		tv_personal_info_nextgrade = ViewFindUtils.find(this, R.id.tv_personal_info_nextgrade);
		tv_personal_info_phone = ViewFindUtils.find(this, R.id.tv_personal_info_phone);
		ll_personal_info_carinfo = ViewFindUtils.find(this, R.id.ll_personal_info_carinfo);
		tv_personal_info_carinfo = ViewFindUtils.find(this, R.id.tv_personal_info_carinfo);
		pgb_personal_info_progress = ViewFindUtils.find(this, R.id.pgb_personal_info_progress);
		btn_personal_info_exit = ViewFindUtils.find(this, R.id.btn_personal_info_exit);
	}

	private void addListener() {
		iv_personal_info_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backClick();
				
			}
		});
		iv_personal_info_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
				
			}
		});
		civ_personal_info_headportrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The editor receives the current URL and reports a new one under the same key
				// with RESULT_CODE_PORTRAIT.
				Intent edit = new Intent(PersonalInfoActivity.this,EditHeadPortraitActivity.class);
				edit.putExtra(KEY_PRE_PORTRAIT, portraitUrl);
				startActivityForResult(edit, REQUEST_CODE_PORTRAIT);
				
			}
		});
		rl_personal_info_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shift = new Intent(PersonalInfoActivity.this,PersonalEditActivity.class);
				startActivityForResult(shift, REQUEST_CODE_PERSONALINFO);
				
			}
		});
		ll_personal_info_carinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shift = new Intent(PersonalInfoActivity.this,CarInfoEditActivity.class);
				startActivityForResult(shift, REQUEST_CODE_CARINFO);

			}
		});
		btn_personal_info_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logOut();

			}
		});
		
	}

	/**
	 * Without a connection only a toast is shown and nothing is requested; otherwise the reply
	 * reaches mHandler as GET_MEMBER_DETAIL_OK or GET_MEMBER_DETAIL_FAIL.
	 */
	private void loadData() {
		if(!NetStateUtil.isNetworkConnected(this)){
			toast("网络异常，请检查网络！");
		}else
		RequestFactory.getMemberDetail(this, mProgressDialog, mHandler, TAG);
	}
	
	/**
	 * Shared by the back icon and the system back key.
	 */
	private void backClick(){
		if(isFromPush){
			// Returns to the home screen on the Mine tab; FLAG_ACTIVITY_CLEAR_TOP removes
			// activities above an existing HomeActivity in the task.
			Intent home = new Intent(this, HomeActivity.class);
			home.putExtra("key_inetnt_home_tab", HomeActivity.TYPE_MINE);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
		}else if(iaChange_personalinfo){
			// A result is set only after an edit, carrying the latest portrait URL with
			// MineFragment.RESULT_CODE_PERSONALINFO; otherwise the caller gets the default
			// cancelled result.
			Intent result = new Intent();
			result.putExtra(KEY_PRE_PORTRAIT, portraitUrl);
			setResult(MineFragment.RESULT_CODE_PERSONALINFO,result);
		}
		finish();
	}
	
	/**
	 * Copies mMemberDetailData into the views; an empty name, gender or age group falls back to
	 * placeholder prompts ("your name", "gender", "age") instead of blank text.
	 */
	private void bindData(){
		// Overwrites the intent's portrait URL, so later edits and the returned result use the
		// server value.
		portraitUrl = mMemberDetailData.getPortraitUrl();
		RequestFactory.loadImage(portraitUrl, civ_personal_info_headportrait, R.drawable.default_portrait_128, R.drawable.default_portrait_128);
		if(TextUtils.isEmpty(mMemberDetailData.getUsername())){
			tv_personal_info_username.setText("您的姓名");
		}else
			tv_personal_info_username.setText(mMemberDetailData.getUsername());
		if(TextUtils.isEmpty(mMemberDetailData.getGender())){
			tv_personal_info_gender.setText("性别");
		}else
			tv_personal_info_gender.setText(mMemberDetailData.getGender());
		if(TextUtils.isEmpty(mMemberDetailData.getAgeGroup())){
			tv_personal_info_age.setText("年龄");
		}else
			tv_personal_info_age.setText(mMemberDetailData.getAgeGroup());
		setProgressStyle();
		// Phone and car info are shown as returned, with no placeholder.
		tv_personal_info_phone.setText(mMemberDetailData.getPhone());
		tv_personal_info_carinfo.setText(mMemberDetailData.getCarinfo());

	}

	/**
	 * Colours the grade bar, icon, arrow and labels from mMemberDetailData and fills in the
	 * next-grade name and tips.
	 */
	private void setProgressStyle() {
		int progress;
		// Progress is the share of the next grade's score still missing. For example, a next grade
		// of 1000 and a live score of 250 give (1000-250)/1000*100 = 75, while equal scores take
		// the fixed value 3. ProgressBar clamps out-of-range values, such as a negative result or
		// the huge value a zero next-grade score yields.
		if(mMemberDetailData.getLiveUpScore() == mMemberDetailData.getNextGradeScore()){
			progress = 3;
		}else{
			progress = (int) ((float)(mMemberDetailData.getNextGradeScore() - mMemberDetailData.getLiveUpScore())
					/(float)mMemberDetailData.getNextGradeScore()*100);
		}
		pgb_personal_info_progress.setProgress(progress);
		int drawable,grade_icon,triangle,grade_color;
		// Each known grade code picks its own bar drawable, icon, arrow and text colour; any other
		// code keeps the bar's current drawable and uses the small default icon, a white arrow and
		// white text.
		if("GENERAL".equals(mMemberDetailData.getCurrentGrade())){
			drawable = R.drawable.progressdrawable_bg_common;
			grade_icon = R.drawable.icon_common;
			triangle = R.drawable.common_triangle_bottom;
			grade_color = R.color.common_grade;
		}else if("ARGENTUM".equals(mMemberDetailData.getCurrentGrade())){
			drawable = R.drawable.progressdrawable_bg_silver;
			grade_icon = R.drawable.icon_silver;
			triangle = R.drawable.silver_triangle_bottom;
			grade_color = R.color.silver_grade;
		}else if("GOLDEN".equals(mMemberDetailData.getCurrentGrade())){
			drawable = R.drawable.progressdrawable_bg_golden;
			grade_icon = R.drawable.icon_golden;
			triangle = R.drawable.golden_triangle_bottom;
			grade_color = R.color.golden_grade;
		}else if("PLATINUM".equals(mMemberDetailData.getCurrentGrade())){
			drawable = R.drawable.progressdrawable_bg_platina;
			grade_icon = R.drawable.icon_platina;
			triangle = R.drawable.platina_triangle_bottom;
			grade_color = R.color.platina_grade;
		}else if("DIAMOND".equals(mMemberDetailData.getCurrentGrade())){
			drawable = R.drawable.progressdrawable_bg_diamond;
			grade_icon = R.drawable.icon_diamond;
			triangle = R.drawable.diamond_triangle_bottom;
			grade_color = R.color.diamond_grade;
		}else{
			drawable = 0;
			grade_icon = R.drawable.icon_huihedian_small;
			triangle = R.drawable.white_triangle_bottom;
			grade_color = R.color.bg_white;
		}
		if(drawable != 0){
			pgb_personal_info_progress.setProgressDrawable(getResources().getDrawable(drawable));
		}
		iv_personal_info_curgrade.setVisibility(View.VISIBLE);
		iv_personal_info_curgrade.setImageResource(grade_icon);
		iv_personal_info_curarrow.setImageResource(triangle);
		tv_personal_info_curgrade.setTextColor(getResources().getColor(grade_color));
		String curgrade,nextgrade;
		// A grade name containing 会员 has it moved to a second line, e.g. "黄金会员" becomes
		// "黄金\n会员"; other names are shown as they are.
		int length = mMemberDetailData.getCurrentGradeName().indexOf("会员");
		if(length < 0){
			curgrade = mMemberDetailData.getCurrentGradeName();
		}else
			curgrade = mMemberDetailData.getCurrentGradeName().substring(0,length)+"\n"+mMemberDetailData.getCurrentGradeName().substring(length);
		tv_personal_info_curgrade.setText(curgrade);
		// The next-grade text is replaced only when a name exists, using the same 会员 line split as
		// the current grade.
		if(!TextUtils.isEmpty(mMemberDetailData.getNextGradeName())){
			int length1 = mMemberDetailData.getNextGradeName().indexOf("会员");
			if(length1 < 0){
				nextgrade = mMemberDetailData.getNextGradeName();
			}else
				nextgrade = mMemberDetailData.getNextGradeName().substring(0,length1)+"\n"+mMemberDetailData.getNextGradeName().substring(length1);
			tv_personal_info_nextgrade.setText(nextgrade);
		}
		// The label reads "只需" (only) for the GENERAL grade and "还需" (still) for every other
		// grade.
		if("GENERAL".equals(mMemberDetailData.getCurrentGrade())){
			tv_personal_info_gradetips_label.setText("只需");
		}else
			tv_personal_info_gradetips_label.setText("还需");
		
		// The tips row is hidden whenever the server sends no production text.
		if(TextUtils.isEmpty(mMemberDetailData.getProduction())){
			ll_personal_info_gradetips.setVisibility(View.GONE);
		}else{
			ll_personal_info_gradetips.setVisibility(View.VISIBLE);
			tv_personal_info_gradetips.setText(mMemberDetailData.getProduction());
		}
		// No next grade means the top grade: the bar is forced full, overriding the value set
		// above, and the next-grade arrow and label are hidden while keeping their layout space.
		if(TextUtils.isEmpty(mMemberDetailData.getNextGradeName())){
			pgb_personal_info_progress.setProgress(pgb_personal_info_progress.getMax());
			iv_personal_info_nextarrow.setVisibility(View.INVISIBLE);
			tv_personal_info_nextgrade.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void logOut(){
		// Nothing happens until the user confirms; cancelling leaves the session intact.
		DialogUtil.showConfirmDialog(PersonalInfoActivity.this, "", "您确定要退出吗？", new DialogUtil.DialogClickListener<String>() {

			@Override
			public void onClickOk(String msg) {
				// Login state is cleared before LoginActivity starts and this screen finishes.
				cleanData();
				startActivity(new Intent(PersonalInfoActivity.this, LoginActivity.class));
				finish();				
			}

			@Override
			public void onClickCancle() {
			}
		});
	}
	
	/**
	 * 清理登录信息
	 */
	public void cleanData(){
		// Stops push through JPUtils, wipes the WebView cookies, drops the session flag and clears
		// the stored user info through the inherited sUtil.
		JPUtils.stopPush(this);
		// createInstance has to come before CookieSyncManager.getInstance, which throws if no
		// instance exists; sync then writes the cookie removal to storage.
		CookieSyncManager.createInstance(this);  
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		VariableData.getInstance().setHasSession(false);
		sUtil.clearUserInfo(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs its own request code, the matching result code and non-null data; any
		// other combination, such as a cancelled editor, changes nothing.
		if(requestCode==REQUEST_CODE_PORTRAIT && resultCode==RESULT_CODE_PORTRAIT && data!=null){
			// portraitUrl is replaced even by an empty value, but only a non-empty URL marks a
			// change and reloads the image.
			portraitUrl = data.getStringExtra(KEY_PRE_PORTRAIT);
			if(!TextUtils.isEmpty(portraitUrl)){
				iaChange_personalinfo = true;
				RequestFactory.loadImage(portraitUrl, civ_personal_info_headportrait, R.drawable.default_portrait_128, R.drawable.default_portrait_128);
			}
		}else if(requestCode==REQUEST_CODE_PERSONALINFO && resultCode==RESULT_CODE_PERSONALINFO && data!=null){
			// Any personal-info result counts as a change, even when every field is empty; empty
			// fields keep their current text.
			iaChange_personalinfo = true;
			String username = data.getStringExtra(KEY_PRE_USERNAME);
			String gender = data.getStringExtra(KEY_PRE_GENDER);
			String agegroup = data.getStringExtra(KEY_PRE_AGEGROUP);
			if(!TextUtils.isEmpty(username)){
				tv_personal_info_username.setText(username);
			}
			if(!TextUtils.isEmpty(gender)){
				tv_personal_info_gender.setText(gender);
			}
			if(!TextUtils.isEmpty(agegroup)){
				tv_personal_info_age.setText(agegroup);
			}
		}else if(requestCode==REQUEST_CODE_CARINFO && resultCode==RESULT_CODE_CARINFO && data!=null){
			// A car-info result also marks a change, and an empty value keeps the old text.
			iaChange_personalinfo = true;
			String carinfo = data.getStringExtra(KEY_PRE_CARINFO);
			if(!TextUtils.isEmpty(carinfo)){
				tv_personal_info_carinfo.setText(carinfo);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged with TAG, the same tag that was given to getMemberDetail.
		MyRequest.getInstance(this, TAG).cancelRequests(TAG);
	}
	
	
	@SuppressLint("HandlerLeak")
	private class PersonalInfoHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// An OK reply is used only when its payload is MemberDetailData, and a failure is
			// toasted only when its payload is a VolleyError; any other payload or what-code is
			// ignored.
			switch (msg.what) {
			case Constants.GET_MEMBER_DETAIL_OK:
				if(msg.obj instanceof MemberDetailData){
					mMemberDetailData = (MemberDetailData) msg.obj;
					bindData();
				}
				break;
			case Constants.GET_MEMBER_DETAIL_FAIL:
				if(msg.obj instanceof VolleyError){
					VolleyError volleyError = (VolleyError) msg.obj;
					toast(volleyError.getMessage());
				}
				break;

			default:
				break;
			}
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		// System back takes the same path as the back icon, including the push and result
		// handling.
		backClick();
	}
	
}
