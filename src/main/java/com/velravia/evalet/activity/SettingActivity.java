/*
 * Settings screen with rows for the user agreement, common questions, about and version check,
 * plus a server environment switch. Every click goes through the one onClick. The three info rows
 * open H5 pages whose URLs H5UrlBox looks up by key, and the version row sends a check request
 * that CheckAppVersionHandler answers. initView hides the build-time label and the server
 * environment row, yet still sets the switch from the stored environment and wires it. Toggling
 * the switch stops push, clears web cookies and the stored session before saving "test02" or
 * "test".
 */
package com.velravia.evalet.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.handler.CheckAppVersionHandler;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.JPUtils;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;

/**
 * @ClassName: SettingActivity
 * @Description: 设置Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    //版本号
    private TextView mTextSettingCurversion;

    //开发人员选项
    private TextView mTvBuildTime;
    private LinearLayout mLayoutSettingServerEnv;
    private Switch mSwitchServerEnv;

    /**
     * Built with this activity at field initialisation; onCreate calls setShowToast(true) on it
     * before any click can start a version check.
     */
    private CheckAppVersionHandler appVersionCheck = new CheckAppVersionHandler(this);

    public static final String TAG = "Request_SettingActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        appVersionCheck.setShowToast(true);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_center)).setText("设置");
        findViewById(R.id.layout_setting_protocol_container).setOnClickListener(this); //用户协议
        findViewById(R.id.layout_setting_about_container).setOnClickListener(this); //关于
        findViewById(R.id.layout_setting_version_container).setOnClickListener(this); //版本
        findViewById(R.id.layout_setting_quetions).setOnClickListener(this); //常见问题
        findViewById(R.id.iv_header_left).setOnClickListener(this);

        mTextSettingCurversion = ViewFindUtils.find(this, R.id.text_setting_curversion);
        // Shows versionName, or empty text if the package info cannot be read.
        mTextSettingCurversion.setText(getVersionName());

        mTvBuildTime = ViewFindUtils.find(this, R.id.tv_build_time);
        mLayoutSettingServerEnv = ViewFindUtils.find(this, R.id.layout_setting_server_env);
        mSwitchServerEnv = ViewFindUtils.find(this, R.id.switch_server_env);

        // Both views are hidden here, and nothing in this class makes them visible again.
        mTvBuildTime.setVisibility(View.GONE);
        mLayoutSettingServerEnv.setVisibility(View.GONE);

        String serverEnv = SUtil.getServerEnv(this);
        // Only the exact value "test02" checks the switch; any other stored value, including null,
        // leaves it unchecked.
        if("test02".equals(serverEnv)){
            mSwitchServerEnv.setChecked(true);
        }else{
            mSwitchServerEnv.setChecked(false);
        }

        // The listener is attached after setChecked, so setting the starting state does not
        // trigger the clearing below.
        mSwitchServerEnv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //切换后台环境时清空推送、Cookie和用户信息
                JPUtils.stopPush(SettingActivity.this);
                // CookieSyncManager.createInstance must come before CookieSyncManager.getInstance,
                // which throws if no instance was created.
                CookieSyncManager.createInstance(getApplicationContext());
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
                // The session flag and stored user info are cleared so that no login state from
                // the previous environment carries over.
                VariableData.getInstance().setHasSession(false);
                sUtil.clearUserInfo(SettingActivity.this);

                // The choice is only saved here; this class does not switch any running connection
                // itself.
                if(isChecked){ //test02环境

                    SUtil.setServerEnv(SettingActivity.this, "test02");

                }else{ //默认test环境

                    SUtil.setServerEnv(SettingActivity.this, "test");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_header_left:
                onBackPressed();
                break;
            case R.id.layout_setting_protocol_container: //用户协议
                startToHtmlActivity(H5UrlBox.getStringData(this, "H5_PROTOCOL"), false, false);
                break;
            case R.id.layout_setting_quetions: //常见问题
                startToHtmlActivity(H5UrlBox.getStringData(this, "H5_QUESTIONS"), false, false);
                break;
            case R.id.layout_setting_about_container: //关于
                startToHtmlActivity(H5UrlBox.getStringData(this, "H5_ABOUT_EDAIBO"), false, false);
                break;
            case R.id.layout_setting_version_container://检查版本
                // The reply is delivered to appVersionCheck, tagged with this screen's TAG.
                RequestFactory.checkAppVersion(this, appVersionCheck, TAG);
                break;
        }
    }

    /** 获取当前app版本号  */
    private String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("SettingActivity", e.getMessage()+e);
        }
        // Falls back to an empty string when the package lookup failed and packageInfo stayed
        // null.
        return packageInfo != null ? packageInfo.versionName : "";
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result.
        finish();
    }
}
