/*
 * Shows the wallet's available balance and opens web pages for a balance introduction, the mall
 * index and the balance details. The balance is requested once during setup, with a progress
 * dialog, and the result comes back to WalletYuEHandler. The handler either writes the balance
 * text or shows a toast with the error message. Requests sent under TAG are cancelled when the
 * activity is destroyed. The pages are opened by URLs that H5UrlBox looks up by key.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.entity.BalanceInfo;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.ViewFindUtils;

public class WalletYuEActivity extends BaseActivity {
    /**
     * Used both to tag the balance request and to cancel it in onDestroy, so the two must match.
     */
    public static final String TAG = "Request_WalletYuEActivity";
    private ProgressDialog mProgressDialog;
    private WalletYuEHandler mHandler = new WalletYuEHandler();
    private ImageView iv_header_left;
    private ImageView img_header_right;
    private TextView tv_header_center;
    private TextView tv_balance;
    private Button  btn_charge;
    private Button btn_yue_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_yue);
        // initView must run first, because addListener and bindData both use the views it looks
        // up.
        initView();
        addListener();
        bindData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mProgressDialog = new ProgressDialog(this);
        // Keeps the loading dialog open when the user touches outside it.
        mProgressDialog.setCanceledOnTouchOutside(false);

        iv_header_left = (ImageView) ViewFindUtils.find(this, R.id.iv_header_left);
        img_header_right = (ImageView) ViewFindUtils.find(this, R.id.img_header_right);
        // The right header icon is shown here as the entry to the balance introduction.
        img_header_right.setImageResource(R.drawable.appoint_help);
        img_header_right.setVisibility(View.VISIBLE);
        tv_header_center = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
        tv_balance = (TextView) ViewFindUtils.find(this,R.id.tv_balance);
        btn_charge = (Button) ViewFindUtils.find(this,R.id.btn_charge);
        btn_yue_detail = (Button) ViewFindUtils.find(this,R.id.btn_yue_detail);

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
                // 余额介绍按钮
                String url =H5UrlBox.getStringData(WalletYuEActivity.this, "H5_YUE_JIESHAO"); // 余额介绍
                // When the lookup returns an empty or null URL, the tap does nothing.
                if (!TextUtils.isEmpty(url)) {
                    startToHtmlActivity(url,false, false);
                }
            }
        });

        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url =H5UrlBox.getStringData(WalletYuEActivity.this, "H5_MALL_INDEX"); // 商城首页
                // This page is opened with both flags set to true, while the other two pages pass
                // false for both.
                startToHtmlActivity(url, true, true);
            }
        });
        btn_yue_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 余额明细
                String url = H5UrlBox.getStringData(WalletYuEActivity.this, "H5_YUE_MINGXI"); // 余额明细
                if (!TextUtils.isEmpty(url)) {
                    startToHtmlActivity(url, false, false);
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        tv_header_center.setText("钱包余额");
        // The balance is loaded only once, here; nothing on this screen requests it again.
        RequestFactory.getBalanceInfo(this,mProgressDialog,mHandler,TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests tagged TAG when the activity is destroyed.
        MyRequest.getInstance(this, TAG).cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("HandlerLeak")
    private final class WalletYuEHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes other than these two fall through and are ignored.
            switch (msg.what) {
                case Constants.GET_BALANCE_INFO_OK:
                    if (msg.obj instanceof BalanceInfo) {
                        BalanceInfo obj = (BalanceInfo) msg.obj;
                       // The value is shown exactly as the entity returns it, with no formatting.
                       tv_balance.setText(obj.getAvailableBanace()); // 余额
                    }
                    break;
                case Constants.GET_BALANCE_INFO_FAIL:
                    if (msg.obj instanceof VolleyError) {
                        VolleyError obj = (VolleyError) msg.obj;
                        toast(obj.getMessage());
                    }
                    break;
            }
        }
    }
}
