/*
 * Lists valet points from one request and returns the one the user chooses to the calling screen
 * through setResult and finish. The title and business type come from intent extras. The city id
 * from sUtil and the business type are sent to getValetPointList. PickAirportHandler copies the
 * reply into currentCityValetPointList, which bindData builds into rows, and into
 * allAirPortValetPointList, which PickValetPointAdapter shows in the ListView. Choosing an entry
 * in either list returns its name, id as a String and slogan under the INTENT_KEY_PICKED_* keys.
 * The exception is when the business type is not "PARK" and the point's isDaibo is false: then a
 * full-lot dialog appears and the screen stays open. The header's right image sends the request
 * again.
 */
package com.velravia.evalet.activity.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.adapter.PickValetPointAdapter;
import com.velravia.evalet.entity.DaiBoDianItem;
import com.velravia.evalet.entity.PickAirportData;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 机场选择页
 * 
 */
public class PickAirportActivity extends BaseActivity {

    /**
     * Passed as the request tag for getValetPointList.
     */
    public static final String TAG = "Request_PickAirportActivity";

    public static final String INTENT_KEY_TITLE = "intent_key_title";
    /**
     * Result extra holding the chosen point's id, converted to a String.
     */
    public static final String INTENT_KEY_PICKED_VALETPOINT_ID = "intent_key_picked_valetpoint_ID";
    public static final String INTENT_KEY_PICKED_VALETPOINT_NAME = "intent_key_picked_valetpoint_name";
    /**
     * Result extra holding the chosen point's slogan.
     */
    public static final String INTENT_KEY_PICKED_VALETPOINT_NAME_TIPINFO = "intent_key_picked_valetpoint_name_tipinfo";
    /**
     * Input extra for the business type; the value "PARK" lets every point be chosen regardless of
     * isDaibo.
     */
    public static final String INTENT_KEY_VALET_BIZTYPE = "INTENT_KEY_VALET_BIZTYPE";

    private ImageView iv_header_left;
    private TextView tv_header_center;

    private ImageView img_header_right;
    private TextView tv_choose_airport_localCity;

    private Handler mHandler = new PickAirportHandler();

    private PickValetPointAdapter mAdapter;

    /**
     * Replaced in initData by getStringExtra, which gives null when the extra is absent;
     * comparisons call "PARK".equals, so null is handled as a non-PARK type.
     */
    private String bizOrderType = "";

    /**
     * 位于当前城市下的代泊点列表Datas
     */
    private List<DaiBoDianItem> currentCityValetPointList;
    /**
     * 位于当前城市下的机场代泊点Layout
     */
    private LinearLayout ll_choose_airport_local_container;

    private TextView tv_choose_airport_current_emptyList;

    /**
     * 所有机场的代泊点列表datas
     */
    private List<DaiBoDianItem> allAirPortValetPointList;

    private ListView lv_choose_airport_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_airport);

        // Both lists are created before any request is sent, so the handler can clear and fill
        // them; the adapter later keeps a reference to the all-points list.
        allAirPortValetPointList = new ArrayList<DaiBoDianItem>();
        currentCityValetPointList = new ArrayList<DaiBoDianItem>();

        // initView must run first, since initData and addListeners use the views it finds;
        // loadData runs last.
        initView();
        initData();
        addListeners();

        loadData();
    }

    private void initView() {

        iv_header_left = (ImageView) ViewFindUtils.find(this, R.id.iv_header_left);

        img_header_right = (ImageView) ViewFindUtils.find(this, R.id.img_header_right);
        tv_header_center = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);

        tv_choose_airport_localCity = (TextView) ViewFindUtils.find(this, R.id.tv_choose_airport_localCity);

        tv_choose_airport_current_emptyList = (TextView) ViewFindUtils.find(this,
                R.id.tv_choose_airport_current_emptyList);

        ll_choose_airport_local_container = (LinearLayout) ViewFindUtils.find(this,
                R.id.ll_choose_airport_local_container);

        lv_choose_airport_list = (ListView) ViewFindUtils.find(this, R.id.lv_choose_airport_list);
    }

    private void initData() {
        bizOrderType = getIntent().getStringExtra(INTENT_KEY_VALET_BIZTYPE);

        String title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            tv_header_center.setText(title);
        } else {
            tv_header_center.setText("选择机场");
        }
        // The right header image serves as the refresh button.
        img_header_right.setVisibility(View.VISIBLE);

        // An empty city name from sUtil shows a location-failure text instead of the city.
        if (TextUtils.isEmpty(sUtil.getCityName(this)))
            tv_choose_airport_localCity.setText("获取位置失败");
        else
            tv_choose_airport_localCity.setText("您在" + sUtil.getCityName(this));
    }

    private void addListeners() {
        // 左上返回按钮
        iv_header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 右上刷新操作
        img_header_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // 所有机场代泊点列表详情
        lv_choose_airport_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only for type "PARK" is the tapped point returned without checking isDaibo.
                if (!"".equals(bizOrderType) && "PARK".equals(bizOrderType)) {
                    // 选择一个代泊场地后,关闭当前页面返回预约信息界面
                    Intent intent = new Intent();
                    // position indexes allAirPortValetPointList, the same list object the adapter
                    // displays.
                    intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME, allAirPortValetPointList.get(position)
                            .getPointName());
                    intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_ID,
                            String.valueOf(allAirPortValetPointList.get(position).getId()));
                    intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME_TIPINFO, allAirPortValetPointList.get(position)
                            .getSlogn());
                    LogUtil.LogAllCat("airpotTipsInfo0" + allAirPortValetPointList.get(position).getSlogn());
                    // setResult is called before finish so the caller receives the chosen point.
                    PickAirportActivity.this.setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // For any other type, only points whose isDaibo is true are returned.
                    if (allAirPortValetPointList.get(position).isDaibo()) {
                        // 选择一个代泊场地后,关闭当前页面返回预约信息界面
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME, allAirPortValetPointList.get(position)
                                .getPointName());
                        intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_ID,
                                String.valueOf(allAirPortValetPointList.get(position).getId()));
                        intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME_TIPINFO, allAirPortValetPointList.get(
                                position).getSlogn());
                        LogUtil.LogAllCat("airpotTipsInfo0" + allAirPortValetPointList.get(position).getSlogn());
                        PickAirportActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // 哎呀，车位已满，暂时不能预约
                        DialogUtil.showConfirmDialog(PickAirportActivity.this, "车位已满,暂不能预约", "", "OK", "",
                                new DialogUtil.DialogClickListener<String>() {

                                    @Override
                                    public void onClickOk(String data) {

                                    }

                                    @Override
                                    public void onClickCancle() {
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * 获取所有的机场代泊点数据
     */
    private void loadData() {
        // Sends the city id from sUtil and bizOrderType; the reply arrives on mHandler as
        // GET_VALETPOINT_LIST_OK.
        RequestFactory.getValetPointList(this, mProgressDialog, mHandler, TAG, sUtil.getCityId(this), bizOrderType);
    }

    /**
     * 绑定机场代泊点
     */
    private void bindData() {
        // An empty current-city list removes any old rows and shows the empty-list text.
        if (currentCityValetPointList.isEmpty()) {
            ll_choose_airport_local_container.removeAllViews();
            tv_choose_airport_current_emptyList.setVisibility(View.VISIBLE);
        } else {

            tv_choose_airport_current_emptyList.setVisibility(View.GONE);

            View view;
            TextView tv_valet_name;
            TextView is_show_or_not;
            LinearLayout ll_item_airport;
            // 先将子布局清空
            ll_choose_airport_local_container.removeAllViews();
            for (final DaiBoDianItem daiBoDianItem : currentCityValetPointList) {
                // Each point gets its own inflated row; the final loop variable lets each row's
                // listener return its own point.
                view = View.inflate(this, R.layout.item_valet_point, null);
                tv_valet_name = (TextView) ViewFindUtils.find(view, R.id.tv_valet_name);
                is_show_or_not = (TextView) ViewFindUtils.find(view, R.id.is_show_or_not);
                ll_item_airport = (LinearLayout) ViewFindUtils.find(view, R.id.ll_item_airport);

                tv_valet_name.setText(daiBoDianItem.getPointName());

                // For type "PARK", the full-lot label is hidden and every row can be chosen.
                if (!"".equals(bizOrderType) && "PARK".equals(bizOrderType)) {
                    is_show_or_not.setVisibility(View.GONE);

                    ll_item_airport.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 选择一个代泊场地后,关闭当前页面返回预约信息界面
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME, daiBoDianItem.getPointName());
                            intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_ID, String.valueOf(daiBoDianItem.getId()));
                            intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME_TIPINFO, daiBoDianItem.getSlogn());
                            LogUtil.LogAllCat("airpotTipsInfo0" + daiBoDianItem.getSlogn());
                            PickAirportActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                } else {
                    // For other types, points with isDaibo hide the label and return the point
                    // when tapped.
                    if (daiBoDianItem.isDaibo()) {
                        is_show_or_not.setVisibility(View.GONE);

                        ll_item_airport.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 选择一个代泊场地后,关闭当前页面返回预约信息界面
                                Intent intent = new Intent();
                                intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME, daiBoDianItem.getPointName());
                                intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_ID, String.valueOf(daiBoDianItem.getId()));
                                intent.putExtra(INTENT_KEY_PICKED_VALETPOINT_NAME_TIPINFO, daiBoDianItem.getSlogn());
                                LogUtil.LogAllCat("airpotTipsInfo0" + daiBoDianItem.getSlogn());
                                PickAirportActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                        });

                    } else {
                        // Points without isDaibo show the label, and tapping them opens the
                        // full-lot dialog instead of returning.
                        is_show_or_not.setVisibility(View.VISIBLE);

                        ll_item_airport.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 哎呀，车位已满，暂时不能预约
                                DialogUtil.showConfirmDialog(PickAirportActivity.this, "车位已满,暂不能预约", "", "OK", "",
                                        new DialogUtil.DialogClickListener<String>() {

                                            @Override
                                            public void onClickOk(String data) {

                                            }

                                            @Override
                                            public void onClickCancle() {
                                            }
                                        });
                            }
                        });
                    }
                }

                // Rows are added in list order.
                ll_choose_airport_local_container.addView(view);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        finish();
    }

    @SuppressLint("HandlerLeak")
    private final class PickAirportHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Every other message is ignored.
            if (msg.what == Constants.GET_VALETPOINT_LIST_OK) {
                if (msg.obj instanceof PickAirportData) {
                    PickAirportData pickAirportData = (PickAirportData) msg.obj;
                    // 所有的机场代泊点数据
                    if (pickAirportData.getAllAirPortValetPointList() != null) {
                        allAirPortValetPointList.clear();
                        allAirPortValetPointList.addAll(pickAirportData.getAllAirPortValetPointList());
                    }
                    // 当前城市下的机场代泊点数据
                    if (pickAirportData.getCurrentCityValetPointList() != null) {
                        currentCityValetPointList.clear();
                        currentCityValetPointList.addAll(pickAirportData.getCurrentCityValetPointList());
                        // Rows are rebuilt only when the reply carries a current-city list.
                        bindData();
                    }

                    // The adapter is created once over allAirPortValetPointList, so later clear
                    // and addAll calls on that list plus notifyDataSetChanged refresh it. The
                    // ListView height is recomputed after each reply because the number of items
                    // can change.
                    if (mAdapter == null) {
                        mAdapter = new PickValetPointAdapter(PickAirportActivity.this, allAirPortValetPointList,
                                bizOrderType);
                        // 绑定ListView
                        lv_choose_airport_list.setAdapter(mAdapter);
                        // 根据子项重新计算ListView的高度
                        ViewUtils.setListViewHeightBasedOnChildren(lv_choose_airport_list);
                    } else {
                        mAdapter.notifyDataSetChanged();
                        ViewUtils.setListViewHeightBasedOnChildren(lv_choose_airport_list);
                    }
                }
            }
        }
    }

}
