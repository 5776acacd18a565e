/*
 * Shows the user's red packets fetched with the "valid" filter in a list, and returns the tapped
 * one's id and face price to the caller as the activity result. onCreate runs initVariables,
 * initViews, addListener and bindData in that order, so the dialog and views exist before the
 * listeners and the request use them. A single request asks for up to pageSize entries. The
 * handler fills datas and creates the adapter on the first successful reply. Backing out returns
 * RESULT_CANCELED.
 */
package com.velravia.evalet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.adapter.HongBaoAdapter;
import com.velravia.evalet.entity.HongBaoData;
import com.velravia.evalet.entity.HongBaoListData;
import com.velravia.evalet.net.MyRequest;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 选择红包
 */

public class PickHongBaoActivity extends BaseActivity {

    public static final String TAG = "Request_PickHongBaoActivity";
    /**
     * Receives GET_REDBAG_LIST_OK or GET_REDBAG_LIST_FAIL for the request started in loadData.
     */
    private Handler mHandler = new HongBaoHandler();
    private ProgressDialog mProgressDialog;
    //Views
    private ImageView iv_header_left;
    private TextView tv_header_center;
    private ListView lv_hongbao_list;
    //数据
    private HongBaoAdapter hongBaoAdapter;
    /**
     * Shared with hongBaoAdapter and refilled in place, so indexes from the list view map straight
     * into it.
     */
    private ArrayList<HongBaoData> datas = new ArrayList<>();
    /**
     * Only one request is made, so at most this many entries are ever shown.
     */
    private int pageSize = 100;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_hongbao);
        initVariables();
        initViews();
        addListener();
        bindData();
    }

    /**
     * 初始化变量
     */
    private void initVariables() {
        mProgressDialog= new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    private void initViews() {
        iv_header_left = ViewFindUtils.find(this, R.id.iv_header_left);
        tv_header_center = ViewFindUtils.find(this, R.id.tv_header_center);
        lv_hongbao_list = ViewFindUtils.find(this, R.id.lv_hongbao_list);
        tv_header_center.setText("选择红包");
    }

    private void addListener() {
        iv_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv_hongbao_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting header rows turns a list view position into an index in datas; with
                // one header, position 3 becomes index 2, and with no headers it is unchanged.
                position -= lv_hongbao_list.getHeaderViewsCount();
                HongBaoData hongBaoData = datas.get(position);
                Intent intent = new Intent();
                // The caller reads the id and face price under these extras keys.
                intent.putExtra("key_inetnt_hongbao_id", hongBaoData.getId());
                intent.putExtra("key_inetnt_hongbao_price", hongBaoData.getFacePrice());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void bindData() {
        loadData();
    }

    private void loadData() {
        // When offline, only a toast is shown, and the list stays empty with no adapter set.
        if(!NetStateUtil.isNetworkConnected(this)){
            toast("网络异常，请检查网络！");
        }else {
            // Passes 0, pageSize and the "valid" filter as query values; the reply goes to
            // mHandler under TAG.
            RequestFactory.getRedbagList(this, mProgressDialog, mHandler, TAG, 0, pageSize, "valid");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under TAG, the tag used in loadData.
        MyRequest.getInstance(this, TAG).cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, null);
        finish();
    }


    @SuppressLint("HandlerLeak")
    private class HongBaoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.GET_REDBAG_LIST_OK:
                    // The instanceof test also rejects a null payload, so the list is left
                    // untouched unless a HongBaoListData arrives.
                    if(msg.obj instanceof HongBaoListData){
                        HongBaoListData hongBaoListData = (HongBaoListData) msg.obj;
                        datas.clear();
                        datas.addAll(hongBaoListData.getObjects());
                        // The adapter is built once on the first success; later replies reuse it
                        // and only notify.
                        if(null == hongBaoAdapter){
                            hongBaoAdapter = new HongBaoAdapter(PickHongBaoActivity.this, datas);
                            lv_hongbao_list.setAdapter(hongBaoAdapter);
                        }
                        hongBaoAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.GET_REDBAG_LIST_FAIL:
                    // Only a VolleyError payload produces a toast; any other failure payload is
                    // ignored.
                    if(msg.obj instanceof VolleyError){
                        VolleyError volleyError = (VolleyError) msg.obj;
                        toast(volleyError.getMessage());
                    }
                    break;
            }

        }

    }

}
