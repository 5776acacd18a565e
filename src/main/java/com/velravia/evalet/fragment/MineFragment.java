/*
 * Drives the account screen. With a stored token it shows the user's profile, membership grade and
 * privilege figures; without one it shows a sign-in prompt. Taps on its rows open the related
 * screens or web pages. Requests made through RequestFactory report back to a private Handler,
 * which updates the views, caches the profile as JSON through sUtil and ends the pull-to-refresh
 * spinner. On each resume the screen draws one of three states: signed out, a fresh fetch when the
 * shared VariableData flag asks for one, or a redraw from the cached JSON. Every request carries
 * the tag TAG, so onDestroy can cancel them together.
 */
package com.velravia.evalet.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.MyWalletActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.activity.SettingActivity;
import com.velravia.evalet.entity.UserInfo;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EvaletPullToRefreshScrollView;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment implements OnClickListener {

    /**
     * Attached to every request made here and used again by onDestroy to cancel them, so one value
     * serves both.
     */
    public static final String TAG = "Request_MineFragment";
    /**
     * Passed to startActivityForResult for the personal info screen; onActivityResult acts only
     * when this code comes back.
     */
    public static final int REQUEST_CODE_PERSONALINFO = 11;
    /**
     * Expected result code from the personal info screen; any other result code is ignored by
     * onActivityResult.
     */
    public static final int RESULT_CODE_PERSONALINFO = 22;
    private TextView mTvLogin;
    private ImageView mIvCardLevel;
    private View mRllUInfo;
    private View mLlCardLevel;
    private ImageView mIvMinefragmentHeaderpic;
    private TextView mTvMinefragmentUsername;
    private TextView mTvMinePhoneNum;
    private TextView mTvLevelTips;
    private View mLlMinefragmentHistoryorder;
    private View mLlMinefragmentWallet;
    private View mLlMinefragmentWelfare;
    private View mLlMinefragmentBrand;
    private View mLlMinefragmentMessage;
    private TextView mTvMinefragmentMessageInfo;
    private TextView mTvPrivilegeJifen;
    private TextView mTvPrivilegeChaoshi;
    private TextView mTvPrivilegeHongbao;
    private TextView mTvCardLevel;
    private View mRllPrivilegeJifen;
    private View mRllPrivilegeChaoshi;
    private View mRllPrivilegeHongbao;
    private View mRllSetting;
    private EvaletPullToRefreshScrollView mPtrsMinefragmentRefresh;
    private ImageView mIvInfoMore;
    /**
     * Receives request outcomes and writes to views directly, dispatching on the message's what
     * value.
     */
    private Handler mHandler = new MineFragmentHandler();
    /**
     * Last portrait URL seen by setView, sent to the personal info screen as the "prePortrait"
     * extra; stays empty until a profile has been drawn.
     */
    private String portraitUrl = "";

    /**
     * 创建Fragment实例
     *
     * @param args 可为null
     */
    public static MineFragment newInstance(Bundle args) {
        MineFragment fragment = new MineFragment();
        // A null bundle leaves the arguments unset rather than attaching an empty one.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate:" + getClass().getCanonicalName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Replaces whatever layout params inflate derived from the container with full width and
        // height.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Views must be looked up before listeners are attached and before bindData starts
        // requests whose callbacks write to those views.
        initView(view);
        addListener();
        bindData();
        return view;
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        //请求消息id
        RequestFactory.getNewMessageId(mFragmentActivity, mHandler, TAG);

        // The message id is requested whether or not the user is signed in; the profile is fetched
        // only with a token and a live network, and with no token onResume draws the signed-out
        // state instead.
        if (!TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
            if (NetStateUtil.isNetworkConnected(mFragmentActivity)) {
                // Null is passed here where onActivityResult passes mProgressDialog.
                RequestFactory.getUserInfo(null, mFragmentActivity, mHandler, TAG);
            } else {
                toast("网络异常，请检查网络!");
            }
        }
    }

    /**
     * init View
     *
     * @param view fragment的根view
     */
    private void initView(View view) {
        mPtrsMinefragmentRefresh = ViewFindUtils.find(view, R.id.ptrs_minefragment_refresh);
        mPtrsMinefragmentRefresh.setPtfTag(getClass().getCanonicalName());
        mIvMinefragmentHeaderpic = ViewFindUtils.find(view, R.id.iv_minefragment_headerpic);
        mTvMinefragmentUsername = ViewFindUtils.find(view, R.id.tv_minefragment_username);
        mTvMinePhoneNum = ViewFindUtils.find(view, R.id.tv_mine_phone_num);
        mTvLevelTips = ViewFindUtils.find(view, R.id.tv_level_tips);
        mLlMinefragmentHistoryorder = ViewFindUtils.find(view, R.id.ll_minefragment_historyorder);
        mLlMinefragmentWallet = ViewFindUtils.find(view, R.id.ll_minefragment_wallet);
        mLlMinefragmentWelfare = ViewFindUtils.find(view, R.id.ll_minefragment_welfare);
        mLlMinefragmentBrand = ViewFindUtils.find(view, R.id.ll_minefragment_brand);
        mIvCardLevel = ViewFindUtils.find(view, R.id.iv_card_level);
        mRllUInfo = ViewFindUtils.find(view, R.id.rll_u_info);
        mLlCardLevel = ViewFindUtils.find(view, R.id.ll_card_level);
        mRllPrivilegeJifen = ViewFindUtils.find(view, R.id.rll_privilege_jifen);
        mRllPrivilegeChaoshi = ViewFindUtils.find(view, R.id.rll_privilege_chaoshi);
        mRllPrivilegeHongbao = ViewFindUtils.find(view, R.id.rll_privilege_hongbao);
        mRllSetting = ViewFindUtils.find(view, R.id.rll_setting);
        mLlMinefragmentMessage = ViewFindUtils.find(view, R.id.ll_minefragment_message);
        mTvMinefragmentMessageInfo = ViewFindUtils.find(view, R.id.tv_minefragment_messageinfo);

        // These four text views are rewritten both by the signed-out branch of onResume and by
        // setView.
        mTvPrivilegeJifen = ViewFindUtils.find(view, R.id.tv_privilege_jifen);
        mTvPrivilegeChaoshi = ViewFindUtils.find(view, R.id.tv_privilege_chaoshi);
        mTvPrivilegeHongbao = ViewFindUtils.find(view, R.id.tv_privilege_hongbao);
        mTvCardLevel = ViewFindUtils.find(view, R.id.tv_card_level);

        mTvLogin = ViewFindUtils.find(view, R.id.tv_login);
        mIvInfoMore = ViewFindUtils.find(view, R.id.iv_info_more);
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        // The head picture and the login text both go to startActivityByIntent, which does nothing
        // once a token exists.
        mIvMinefragmentHeaderpic.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mRllUInfo.setOnClickListener(this);
        mLlMinefragmentHistoryorder.setOnClickListener(this);
        mLlMinefragmentWallet.setOnClickListener(this);
        mLlMinefragmentWelfare.setOnClickListener(this);
        mLlMinefragmentBrand.setOnClickListener(this);
        mRllSetting.setOnClickListener(this);
        mLlMinefragmentMessage.setOnClickListener(this);
        mLlCardLevel.setOnClickListener(this);
        // With a token, the profile is reloaded and the handler stops the spinner when the result
        // arrives; without one, the spinner is stopped at once because no callback would ever stop
        // it.
        mPtrsMinefragmentRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
                    RequestFactory.getUserInfo(null, mFragmentActivity, mHandler, TAG);
                } else {
                    mPtrsMinefragmentRefresh.onRefreshComplete();
                }
            }
        });

        //特权界面
        mRllPrivilegeJifen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转介绍页面
                startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_DENGJI_TEQUAN_JIESHAO"), false, false);
            }
        });

        mRllPrivilegeChaoshi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转介绍页面
                startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_DENGJI_TEQUAN_JIESHAO"), false, false);
            }
        });

        // Same target as the two rows above, so changing the intro page key means changing it in
        // all three listeners.
        mRllPrivilegeHongbao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转介绍页面
                startToHtmlActivity(H5UrlBox.getStringData(mFragmentActivity, "H5_DENGJI_TEQUAN_JIESHAO"), false, false);
            }
        });
    }


    /**
     * 显示Fragment时调用的方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // The token decides the state: empty shows the signed-out layout, otherwise the profile is
        // either refetched or redrawn from cache.
        if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
            //请点击头像登录
            mIvMinefragmentHeaderpic.setImageResource(R.drawable.default_portrait_128);//默认头像
            mTvMinefragmentUsername.setText("欢迎您!");
            mTvMinePhoneNum.setText("请点击头像");
            // Hides the grade badge and the arrow and shows the login text; setView reverses all
            // three.
            mIvCardLevel.setVisibility(View.GONE);
            mIvInfoMore.setVisibility(View.GONE);
            mTvLogin.setVisibility(View.VISIBLE);

            mTvCardLevel.setText("VIP等级");
            mTvLevelTips.setText("登录后方可查看等级");
            mTvCardLevel.setTextColor(ContextCompat.getColor(mFragmentActivity, R.color.textcolor_gray));
            // The background is reset to the card shape before the cast, so the cast holds and any
            // grade colour that setView left on the border is replaced by gray.
            mLlCardLevel.setBackgroundResource(R.drawable.shape_bg_card);
            GradientDrawable mDrawable = (GradientDrawable) mLlCardLevel.getBackground();
            // GradientDrawable.setStroke takes the width in pixels, so this border is 2 px at any
            // screen density.
            mDrawable.setStroke(2,ContextCompat.getColor(mFragmentActivity,R.color.textcolor_gray));

            // Only the unit suffixes are shown here; setView puts the user's values in front of
            // them, so a score multiple of 3 shows as "3倍".
            mTvPrivilegeJifen.setText("倍");
            mTvPrivilegeChaoshi.setText("免");
            mTvPrivilegeHongbao.setText("次/月");
        } else {
            // The shared flag asks for a reload. It is cleared before fetching so that a later
            // resume does not fetch again. When offline, the flag stays set and the cached profile
            // is not drawn on this resume.
            if (VariableData.getInstance().isRefreshUserInfo()) {
                if (NetStateUtil.isNetworkConnected(mFragmentActivity)) {
                    VariableData.getInstance().setRefreshUserInfo(false);
                    //开启刷新
                    mPtrsMinefragmentRefresh.startRefreshList();
                    //请求消息id
                    RequestFactory.getNewMessageId(mFragmentActivity, mHandler, TAG);
                } else {
                    toast("网络异常，请检查网络!");
                }
            } else {
                // Redraws from the cached JSON without any network access.
                setView(null);
            }
        }
    }

    /**
     * 设置界面
     */
    private void setView(UserInfo userInfo) {
        // With null, the profile is parsed from the cached JSON. A parse error is logged and
        // leaves userInfo null, so the method returns with the views unchanged.
        if (userInfo == null) {
            String json = sUtil.getPersonInfo(mFragmentActivity);
            try {
                userInfo = FormatUtil.jsonToObject(json, new TypeToken<UserInfo>() {
                });
            } catch (JsonSyntaxException e) {
                LogUtil.getInstance().e("MineException", e.getMessage() + e);
            }
        }

        if(userInfo == null){
            return;
        }
        portraitUrl = userInfo.getPortraitUrl();
        String currentGrade = userInfo.getCurrentGrade();
        // Border and text colour change only when the grade maps to a colour; an unknown grade
        // keeps whatever colours were there before.
        GradientDrawable mDrawable = (GradientDrawable) mLlCardLevel.getBackground();
        // checkId 0 asks for a colour resource, so "GOLDEN" yields R.color.golden_grade, which is
        // then resolved to an ARGB int.
        int resId = getResIdByGrade(currentGrade, 0);
        if (resId > 0) {
            int color = ContextCompat.getColor(mFragmentActivity, resId);
            mDrawable.setStroke(2, color);
            mTvCardLevel.setTextColor(color);
        }
        mTvLogin.setVisibility(View.GONE);
        mIvCardLevel.setVisibility(View.VISIBLE);
        mIvInfoMore.setVisibility(View.VISIBLE);
        // checkId 1 asks for the badge drawable; an unmatched grade gives -1 and leaves the
        // previous badge image in place.
        int resIdByGrade = getResIdByGrade(currentGrade, 1);
        if (resIdByGrade > 0) {
            mIvCardLevel.setImageResource(resIdByGrade);
        }
        mLlCardLevel.setVisibility(View.VISIBLE);
        mTvMinePhoneNum.setText(userInfo.getPhone());
        // An empty or null name shows a placeholder instead of a blank line.
        if (TextUtils.isEmpty(userInfo.getName())) {
            mTvMinefragmentUsername.setText("您的姓名");
        } else {
            mTvMinefragmentUsername.setText(userInfo.getName());
        }
        mTvLevelTips.setText(userInfo.getProduction());


        mTvCardLevel.setText(userInfo.getMemberName());
        mTvPrivilegeJifen.setText(userInfo.getScoreMultiple() + "倍");
        mTvPrivilegeChaoshi.setText(userInfo.getPrivilege() + "免");
        mTvPrivilegeHongbao.setText(userInfo.getMagicStone() + "次/月");
        // The default portrait is passed for both image arguments of the load.
        RequestFactory.loadImage(userInfo.getPortraitUrl(), mIvMinefragmentHeaderpic, R.drawable.default_portrait_128, R.drawable.default_portrait_128);
    }

    /**
     * 根据grade选择图片或颜色
     *
     * @param grade   string等级
     * @param checkId 1：图片0：颜色
     * @return res资源id，无匹配时为-1
     */
    public static int getResIdByGrade(String grade, int checkId) {
        // Stays -1 when the grade matches no case or checkId is neither 0 nor 1, which is why
        // callers test for a value above zero. For example, ("DIAMOND", 1) gives
        // R.drawable.icon_diamond, and ("DIAMOND", 2) gives -1.
        int resId = -1;
        // A String switch compares with equals, so it is case-sensitive: "golden" matches no case.
        switch (grade) {
            case "GENERAL":
                if (checkId == 1) {
                    resId = R.drawable.icon_common;
                } else if (checkId == 0) {
                    resId = R.color.common_grade;
                }
                break;
            case "ARGENTUM":
                if (checkId == 1) {
                    resId = R.drawable.icon_silver;
                } else if (checkId == 0) {
                    resId = R.color.silver_grade;
                }
                break;
            case "GOLDEN":
                if (checkId == 1) {
                    resId = R.drawable.icon_golden;
                } else if (checkId == 0) {
                    resId = R.color.golden_grade;
                }
                break;
            case "PLATINUM":
                if (checkId == 1) {
                    resId = R.drawable.icon_platina;
                } else if (checkId == 0) {
                    resId = R.color.platina_grade;
                }
                break;
            case "DIAMOND":
                if (checkId == 1) {
                    resId = R.drawable.icon_diamond;
                } else if (checkId == 0) {
                    resId = R.color.diamond_grade;
                }
                break;
        }
        return resId;
    }

    /**
     * Interface definition for a callback to be invoked when a view is clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case checks the token itself where sign-in is needed; rows without a check open for
        // signed-out users too.
        switch (v.getId()) {
            // Falls through, so the head picture and the login text share one action.
            case R.id.iv_minefragment_headerpic://头像
            case R.id.tv_login:
                startActivityByIntent();
                break;
            // Opens only when signed in; without a token the tap is ignored rather than sent to
            // login.
            case R.id.rll_u_info:
                //个人信息界面
                if (!TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
                    intent = new Intent(mFragmentActivity, PersonalInfoActivity.class);
                    intent.putExtra("prePortrait",portraitUrl);
                    // The result comes back to onActivityResult under REQUEST_CODE_PERSONALINFO.
                    startActivityForResult(intent, REQUEST_CODE_PERSONALINFO);
                }
                break;
            case R.id.ll_minefragment_historyorder://历史订单页面
                if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
                    //登录界面
                    intent = new Intent(mFragmentActivity, LoginActivity.class);
                    // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
                    // the activities above it are finished, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mFragmentActivity, OrderRecodeActivity.class));
                }
                break;
            case R.id.ll_minefragment_message://消息详情页
                // Opens with no token check, unlike orders and wallet.
                startActivity(new Intent(mFragmentActivity, NotificationActivity.class));
                break;
            case R.id.ll_minefragment_wallet://钱包
                if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
                    //登录界面
                    intent = new Intent(mFragmentActivity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mFragmentActivity, MyWalletActivity.class));
                }
                break;
            case R.id.ll_minefragment_welfare://会员福利
                //如果有url地址，跳转h5
                String h5Url = H5UrlBox.getStringData(mFragmentActivity, "H5_MEMBER_WELFARE");
                // An empty URL from H5UrlBox shows a maintenance toast instead of opening a page.
                if (!TextUtils.isEmpty(h5Url)) {
                    startToHtmlActivity(h5Url, false, false);
                } else {
                    toast("升级维护中...");
                }
                break;
            case R.id.ll_minefragment_brand://伙伴品牌
                //如果有url地址，跳转h5
                String h5Url2 = H5UrlBox.getStringData(mFragmentActivity, "H5_PARTNER_BRAND");
                if (!TextUtils.isEmpty(h5Url2)) {
                    startToHtmlActivity(h5Url2, false, false);
                } else {
                    toast("升级维护中...");
                }

                break;
            case R.id.rll_setting:
                startActivity(new Intent(mFragmentActivity, SettingActivity.class));
                break;
            case R.id.ll_card_level://VIP界面
                //如果有url地址，跳转h5
                String h5Url3 = H5UrlBox.getStringData(mFragmentActivity, "H5_DENGJI_JIESHAO");
                // Unlike the welfare and brand rows, an empty URL here does nothing and shows no
                // toast.
                if (!TextUtils.isEmpty(h5Url3)) {
                    startToHtmlActivity(h5Url3, false, false);
                }
                break;
        }
    }

    /**
     * 未登录时进入登录界面
     */
    private void startActivityByIntent() {
        // Acts only without a token; signed-in taps on the head picture do nothing.
        if (TextUtils.isEmpty(sUtil.getToken(mFragmentActivity))) {
            //登录界面
            Intent intent = new Intent(mFragmentActivity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * 接收个人信息界面返回的头像并刷新个人信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. Null data skips both the portrait update and the refresh.
        if (requestCode == REQUEST_CODE_PERSONALINFO && resultCode == RESULT_CODE_PERSONALINFO) {
            if (data != null) {
                String portrait = data.getStringExtra("prePortrait");
                if (!TextUtils.isEmpty(portrait)) {
                    // The returned extra is decoded as a local file path with BitmapFactory, while
                    // the outgoing extra of the same name carries portraitUrl.
                    mIvMinefragmentHeaderpic.setImageBitmap(BitmapFactory.decodeFile(portrait));
                }
                if (NetStateUtil.isNetworkConnected(mFragmentActivity)) {
                    // Passes mProgressDialog, unlike the other getUserInfo calls, which pass null.
                    RequestFactory.getUserInfo(mProgressDialog, mFragmentActivity, mHandler, TAG);
                } else {
                    toast("网络异常，请检查网络!");
                }
            }
        }
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged TAG, so Volley does not deliver their responses to
        // the handler after the fragment is gone.
        MyRequest.getInstance(mFragmentActivity, TAG).cancelRequests(TAG);
    }


    /**
     * 处理handler消息
     */
    @SuppressLint("HandlerLeak")
    private final class MineFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Stops the spinner for the profile success, profile failure and network error cases;
            // the message id cases leave it untouched.
            switch (msg.what) {
                case Constants.MSG_USER_INFO_OK://个人信息
                    mPtrsMinefragmentRefresh.onRefreshComplete();
                    // Any other payload still stops the spinner but changes nothing else.
                    if (msg.obj instanceof UserInfo) {
                        // Clears the reload flag and caches the profile JSON, so a later onResume
                        // can redraw through setView(null) without a fetch.
                        VariableData.getInstance().setRefreshUserInfo(false);
                        UserInfo userInfo = (UserInfo) msg.obj;
                        sUtil.setPersonInfo(mFragmentActivity, FormatUtil.objectToJson(userInfo));
                        setView(userInfo);
                    }
                    break;
                case Constants.MSG_USER_INFO_FAIL://个人信息错误处理
                    mPtrsMinefragmentRefresh.onRefreshComplete();
                    // Only a VolleyError payload produces a toast; other failure payloads are
                    // dropped silently.
                    if (msg.obj instanceof VolleyError) {
                        toast(((VolleyError) msg.obj).getMessage());
                    }
                    break;
                case Constants.MSG_GET_NEWMESSAGE_ID_OK://获取新的消息id
                    // The payload is cast to String, so this case expects the id as a String.
                    String result = (String) msg.obj;
                    String newMessageId = sUtil.getNewMessageId(mFragmentActivity);
                    // A repeated id hides the new-message dot; a different id is stored and the
                    // dot is shown. For example, with "5" stored, a reply of "6" stores "6" and
                    // shows the dot, and a later reply of "6" hides it.
                    if (newMessageId.equals(result)) {
                        mTvMinefragmentMessageInfo.setVisibility(View.INVISIBLE);
                    } else {
                        sUtil.setNewMessageId(mFragmentActivity, result);
                        mTvMinefragmentMessageInfo.setVisibility(View.VISIBLE);
                    }
                    break;
                case Constants.MSG_GET_NEWMESSAGE_ID_FAIL://获取消息id失败
                    // On failure the dot is hidden, not left in its previous state.
                    mTvMinefragmentMessageInfo.setVisibility(View.INVISIBLE);
                    break;
                case Constants.MSG_NETWORK_ERROR:
                    // A network error only stops the spinner and shows no toast.
                    mPtrsMinefragmentRefresh.onRefreshComplete();
                    break;
            }
        }
    }
}
