/*
 * Loads the user's profile from the server when the screen opens, fills the nickname, birth date,
 * tips text and gender into the form, and sends the edited values back on save. Both requests go
 * through RequestFactory with the shared mHandler, and their results come back as messages to
 * PersonalEditHandler, which updates the form and the save button. The save button is disabled
 * after a load or a successful save, and is enabled again by any edit or by a failed save. Leaving
 * through the header back icon or the system back key returns the saved fields to the caller only
 * if a save succeeded. Requests tagged with TAG are cancelled when the activity is destroyed.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.entity.PersonInfo;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.quicklocationbar.SortData;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EValetRadioButton;
import com.velravia.evalet.widget.datepick.views.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalEditActivity extends BaseActivity{
	
	/**
	 * One tag serves both for issuing requests and for cancelling them in onDestroy, so the two
	 * must stay the same value.
	 */
	public static final String TAG = "Request_PersonalEditActivity";
	
	private TextView tv_header_center;
	private Button btn_header_right;
	private TextView tv_age_range;//年龄段
	private TextView tv_city_resident;//常住城市
	private TextView tv_tips;
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to the main
	 * thread's Looper, and handleMessage may touch views directly.
	 */
	private Handler mHandler = new PersonalEditHandler();
	private final int REQUES_TCODE_JU_ZHU_DI= 110;

	private RadioGroup rg_gender;
	private EValetRadioButton rbMale,rbFemale;
	private EditText etUserNick;
	/**
	 * Holds either the server birthday formatted as yyyy-MM-dd or the picker's year-month-day
	 * text; it stays null until one of these sets it, and is sent as-is on save.
	 */
	private String birthDate;
	private ProgressDialog mProgressDialog;
	/**
	 * Set only by a successful save response; closeActivity uses it to decide whether to return
	 * result data.
	 */
	private PersonInfo savePersonInfo =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_edit);
		// initView must run first, because bindData and addListeners read the view fields it
		// assigns.
		initView();
		bindData();
		addListeners();
	}
	
	private void bindData() {
		tv_header_center.setText("编辑信息");
		RequestFactory.getPersonInfo(mProgressDialog, this, mHandler, TAG);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setView(PersonInfo personInfo) {
		if(personInfo == null) return;
		etUserNick.setText(personInfo.getName());
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		// A birthday of 0 counts as unset, so birthDate and the label keep their previous values;
		// otherwise the value is read as milliseconds since the epoch.
		if( personInfo.getBrithday() != 0){
			birthDate =  format.format(new Date(personInfo.getBrithday()));
			if(!TextUtils.isEmpty(birthDate))
				tv_age_range.setText(birthDate);
			else tv_age_range.setText("");
		}
		if(!TextUtils.isEmpty(personInfo.getProduction()))
			tv_tips.setText(personInfo.getProduction());
		else tv_tips.setText("");
		// Gender 1 checks male and 2 checks female; any other value leaves both radio buttons as
		// they were.
		if(1 == personInfo.getGender())
			rbMale.setChecked(true);
		else if(2 == personInfo.getGender())
			rbFemale.setChecked(true);
		// The setText and setChecked calls above fire the text and gender listeners, which enable
		// the button, so it is disabled again here so that a freshly loaded form counts as
		// unchanged.
		btn_header_right.setEnabled(false);
	}
	private void closeActivity() {
		
		if(null != savePersonInfo){
			Intent intent  = new Intent();
			intent.putExtra("username",savePersonInfo.getName() );
			intent.putExtra("gender",savePersonInfo.getGenderString() );
			intent.putExtra("agegroup",savePersonInfo.getAgeBracket());
			// Result code RESULT_CODE_PERSONALINFO carries the saved name, gender and age bracket, and is set only
			// after a successful save; otherwise the caller gets no result data.
			setResult(PersonalInfoActivity.RESULT_CODE_PERSONALINFO,intent);
		}
		finish();
	}
	
	private void addListeners() {
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						closeActivity();
					}
				});
		
		findViewById(R.id.ll_age_range).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出日历 选择出生日期
				showAgeRangeDialog();
				
			}
		});
		btn_header_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled immediately to block a second submit; the handler enables it again on
				// failure.
				v.setEnabled(false);
				String nick = etUserNick.getText().toString();
				if(TextUtils.isEmpty(nick) && TextUtils.isEmpty(birthDate) && !rbFemale.isChecked() && !rbMale.isChecked()){
					toast("请先至少填写一项");
					v.setEnabled(true);
					return;
				}
				// Trace: male checked gives 1, female checked gives 2, and neither gives 0, which
				// is sent as an empty string.
				int gendeId = rbMale.isChecked()?1:0;
				gendeId= rbFemale.isChecked()?2:gendeId;
				RequestFactory.saveUserInfo(mProgressDialog,PersonalEditActivity.this,mHandler,TAG,nick,gendeId==0?"":gendeId+"",birthDate);
			}
		});
		etUserNick.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				btn_header_right.setEnabled(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				btn_header_right.setEnabled(true);
			}
		});
		
		
	}
	private void initView() {
		tv_header_center = (TextView) findViewById(R.id.tv_header_center);
		btn_header_right = (Button) ViewFindUtils.find(this, R.id.btn_header_right);
		btn_header_right.setVisibility(View.VISIBLE);
		btn_header_right.setText("保存");
		btn_header_right.setEnabled(false);
		tv_age_range = (TextView) findViewById(R.id.tv_age_range);
		tv_city_resident = (TextView) findViewById(R.id.tv_city_resident);
		tv_tips = (TextView) ViewFindUtils.find(this, R.id.tv_tips);
		rbMale = (EValetRadioButton) findViewById(R.id.rd_male);
		rbFemale = (EValetRadioButton) findViewById(R.id.rd_female);
		rg_gender = (RadioGroup)ViewFindUtils.find(this, R.id.rg_gender);
		etUserNick = (EditText) findViewById(R.id.et_user_nick);
		mProgressDialog = new ProgressDialog(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == RESULT_OK && REQUES_TCODE_JU_ZHU_DI == requestCode ){
			if(data.getExtras().containsKey("key_result")){
				SortData city=(SortData) data.getExtras().getParcelable("key_result");
				tv_city_resident.setText(city.getName());
			}
		}
	
	}
	
	protected void showAgeRangeDialog() {
		// The current birthDate is passed so that the picker can start from it.
		DatePickerDialog.showDatePickDialog(this,birthDate, true, 100, new DatePickerDialog.OnDatePickedListener() {
			
			@Override
			public void onClick(String year, String month, String day, String hour, String minute) {
				// 得到 日历数据  显示日历
				birthDate = year+"-"+month+"-"+day;
				tv_age_range.setText(birthDate);
				btn_header_right.setEnabled(true);
				
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests so that their responses are not delivered to a finished
		// activity.
		MyRequest.getInstance(this, TAG).cancelRequests(TAG);
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	@SuppressLint("HandlerLeak") 
	private final class PersonalEditHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_SAVE_USER_INFO_FAIL: // saving failed
				btn_header_right.setEnabled(true);
				if(msg.obj instanceof VolleyError)
					toast(((VolleyError) msg.obj).getMessage());
				break;
			case Constants.MSG_SAVE_USER_INFO_OK: // saved
				btn_header_right.setEnabled(false);
				toast("保存成功");
				// If the saved info has no production text, the screen closes and returns the
				// result; otherwise the form is refreshed and stays open.
				if(msg.obj instanceof PersonInfo){
					savePersonInfo  =((PersonInfo)msg.obj);
					if(null == savePersonInfo)
						return;
					if(TextUtils.isEmpty(savePersonInfo.getProduction())){
						closeActivity();
					}else setView(savePersonInfo);
				}
				break;
			case Constants.MSG_GET_PERSON_INFO_FAIL: // loading person info failed
				// After a failed load the button stays off until the user edits a field.
				btn_header_right.setEnabled(false);
				if(msg.obj instanceof VolleyError)
					toast(((VolleyError) msg.obj).getMessage());
				break;
			case Constants.MSG_GET_PERSON_INFO_OK: // person info loaded
				btn_header_right.setEnabled(false);
				if(msg.obj instanceof PersonInfo)
					setView((PersonInfo) msg.obj);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	
}
