/*
 * Collects a plate region, plate number and car brand for one booking step, then passes them to
 * the hosting activity and switches to step three. On view creation it requests the region list,
 * the brand list and the user's saved car, and mHandler stores each reply: regions into
 * chePaiListItems, brands into carBandList, and the saved car as prefilled view text. The region
 * comes from a selection dialog over chePaiListItems and the brand from QuickLocationBarActivity
 * under request code 100. The number is typed into an EditText whose watcher uppercases it. Every
 * one of these changes ends in checkUserInput, which re-reads the three views into city, carNo and
 * carBrand and decides whether submit is enabled.
 */
package com.velravia.evalet.activity.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.CarInfo;
import com.velravia.evalet.entity.SimpleSelectedData;
import com.velravia.evalet.entity.UserCarInfo;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.quicklocationbar.QuickLocationBarActivity;
import com.velravia.evalet.quicklocationbar.SortData;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FormatUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;

import java.util.ArrayList;

public class BookStepTwoFragment extends BaseBookFragment {

    private ImageView iv_book_step2_img;

    /**
     * Id of the chosen region, kept as a String and handed to the dialog as the current selection;
     * it is set either by the dialog or by the saved-car prefill.
     */
    private String selectChePaiId = "";

    private LinearLayout ll_book_step2_city;
    /**
     * Region text that submit prepends to carNo to build the full plate string.
     */
    private String city = "";

    private TextView tv_book_step2_city;

    private EditText edt_book_step2_carNo;
    private TextView tv_book_step2_carNo_tip;
    private String carNo = "";

    private TextView tv_book_step2_carBrand;
    private String carBrand = "";

    private Button btn_book_step2_submit;

    /**
     * Region choices built by the handler from the server reply; while it is empty, onResume
     * requests it again.
     */
    private ArrayList<SimpleSelectedData> chePaiListItems = new ArrayList<SimpleSelectedData>();

    /**
     * Brand list for the picker; while it is empty, tapping the brand view sends a request instead
     * of opening the picker.
     */
    private ArrayList<SortData> carBandList = new ArrayList<SortData>();

    /**
     * The no-argument Handler uses the Looper of the thread that builds the fragment, and the
     * replies to all three requests are delivered to it.
     */
    private Handler mHandler = new BookStepTwoFragmentHandler();

    /**
     * With null args the fragment is returned with no arguments set.
     */
    public static BookStepTwoFragment newInstance(Bundle args) {
        BookStepTwoFragment fragment = new BookStepTwoFragment();
        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so match-parent layout params are set on the next line by
        // hand.
        View view = inflater.inflate(R.layout.fragment_book_step_two, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // initView must run before addListeners, because the listeners are attached to the fields
        // it assigns; loadData runs last so replies always find the views in place.
        initView(view);
        addListeners(view);

        loadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the shared header's right button each time this step becomes visible.
        initBtnRight();

        // Requests the regions again only when no region list is held yet.
        if (chePaiListItems.isEmpty()) {
            // 请求后台数据--获取车牌地区数据
            RequestFactory.getCarShortNumList(mFragmentActivity, mHandler, getTAG());
        }
    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initView(View view) {
        iv_book_step2_img = (ImageView) ViewFindUtils.find(view, R.id.iv_book_step2_img);
        // The drawable is decoded so that its proportions can drive the scaling of the image view
        // to the screen width.
        Bitmap back = BitmapFactory.decodeResource(mFragmentActivity.getResources(), R.drawable.img_book_step2);
        // 根据屏幕允许的宽度动态设置此id Imageview的大小:按照图片原本的缩放比例
        ViewUtils.scaleImageByscreenWidth(mFragmentActivity, iv_book_step2_img, back);

        ll_book_step2_city = (LinearLayout) ViewFindUtils.find(view, R.id.ll_book_step2_city);

        tv_book_step2_city = (TextView) ViewFindUtils.find(view, R.id.tv_book_step2_city);

        edt_book_step2_carNo = (EditText) ViewFindUtils.find(view, R.id.edt_book_step2_carNo);
        tv_book_step2_carNo_tip = (TextView) ViewFindUtils.find(view, R.id.tv_book_step2_carNo_tip);

        tv_book_step2_carBrand = (TextView) ViewFindUtils.find(view, R.id.tv_book_step2_carBrand);

        btn_book_step2_submit = (Button) ViewFindUtils.find(view, R.id.btn_book_step2_submit);
    }

    private void initBtnRight() {
        Button headerRightBtn = getHeaderRightBtn();
        if (headerRightBtn != null) {
            headerRightBtn.setVisibility(View.GONE);
        }
    }

    private void addListeners(View view) {

        // 车牌选择地点
        ll_book_step2_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectChePaiDialog();
            }
        });

        // 车牌号码
        edt_book_step2_carNo.addTextChangedListener(new BookStepTwoTextWatcher(edt_book_step2_carNo));

        // 车辆型号品牌
        tv_book_step2_carBrand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first tap with an empty list, only the request is sent; the user must tap
                // again after the reply has filled carBandList.
                if (carBandList.isEmpty()) {
                    // 请求后台数据--获取车型品牌数据
                    RequestFactory.getAllValidCarBrandList(null, mFragmentActivity, mHandler, getTAG());

                } else {
                    Intent intent = new Intent(mFragmentActivity, QuickLocationBarActivity.class);
                    intent.putExtra("key_title", "车型品牌");
                    intent.putParcelableArrayListExtra("key_data_list", carBandList);
                    // Request code 100 is matched in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            }
        });

        // 提交按钮
        btn_book_step2_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plate is validated as region plus number, so region "X" with number "AB1234"
                // is checked as "XAB1234".
                if (FormatUtil.isCarNo(mFragmentActivity, city + carNo)) {
                    // 跳转到填写预约信息页
                    VariableData.getInstance().setFromStepTwo(true);
                    // The step switch happens before the plate and brand are stored on the
                    // activity; both are stored only when the host is a BookAirValetActivity.
                    switchContent(BookAirValetActivity.TYPE_STEP_THREE);
                    // 将车牌号和车型品牌传递给BookAirValetActivity
                    if (mFragmentActivity instanceof BookAirValetActivity) {
                        ((BookAirValetActivity) mFragmentActivity).setBookParams("key_carno",
                                city + carNo);
                        ((BookAirValetActivity) mFragmentActivity).setBookParams(
                                "key_carbrand", carBrand);
                    }
                }
            }
        });
    }

    /**
     * 请求相关数据
     */
    private void loadData() {
        // 获取车牌地区
        RequestFactory.getCarShortNumList(mFragmentActivity, mHandler, getTAG());
        // 获取车型品牌
        RequestFactory.getAllValidCarBrandList(null, mFragmentActivity, mHandler, getTAG());
        // 获取用户的车辆信息
        RequestFactory.getUserCar(mProgressDialog, mFragmentActivity, mHandler, getTAG());
    }

    /**
     * 显示选择车牌地区
     */
    private void showSelectChePaiDialog() {
        // The OK callback writes the chosen name into the region view and stores its id; cancel
        // leaves every field as it was.
        DialogUtil.showSimpleSelectDialog(mFragmentActivity, ll_book_step2_city, "选择车牌号", 4, selectChePaiId,
                chePaiListItems, new DialogUtil.DialogClickListener<SimpleSelectedData>() {

                    @Override
                    public void onClickOk(SimpleSelectedData data) {
                        tv_book_step2_city.setTextColor(getResources().getColor(R.color.theme_black));
                        tv_book_step2_city.setText(data.getName());

                        selectChePaiId = "" + data.getId();

                        // city is read back from the view; checkUserInput trims and reads it again
                        // anyway.
                        city = tv_book_step2_city.getText().toString();

                        // 检查用户的输入，以确定是否要开放提交按钮
                        checkUserInput();
                    }

                    @Override
                    public void onClickCancle() {

                    }
                });
    }

    /**
     * 检查用户的输入，以确定是否要开放提交按钮
     */
    private void checkUserInput() {
        // All three values are re-read from the views so the fields always match the screen,
        // including brand text set by the prefill or by the picker.
        city = tv_book_step2_city.getText().toString().trim();
        carNo = edt_book_step2_carNo.getText().toString().trim();
        carBrand = tv_book_step2_carBrand.getText().toString().trim();

        // The tip stays hidden only while both region and number are empty, and shows as soon as
        // either one has text.
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(carNo)) {
            tv_book_step2_carNo_tip.setVisibility(View.GONE);
        } else {
            tv_book_step2_carNo_tip.setVisibility(View.VISIBLE);
        }

        boolean enableSubmit = false;

        // The brand is not required. With a region set, "AB123" (5 chars) keeps submit disabled
        // and "AB1234" (6 chars) enables it; with no region, submit stays disabled at any length.
        if (!TextUtils.isEmpty(city) && carNo.trim().length() >= 6) {
            enableSubmit = true;
        }

        btn_book_step2_submit.setEnabled(enableSubmit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picker results change nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (100 == requestCode) {
            // The brand is updated only when the result carries key_result; the local carBrand
            // hides the field, hence the this.carBrand assignment.
            if (data.getExtras().containsKey("key_result")) {
                SortData carBrand = (SortData) data.getExtras().getParcelable("key_result");

                tv_book_step2_carBrand.setText(carBrand.getName());
                this.carBrand = carBrand.getName();
                checkUserInput();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final class BookStepTwoFragmentHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, whatever request it answers.
            DialogUtil.dismissProgress(mProgressDialog);

            switch (msg.what) {
            case Constants.MSG_GET_CAR_SHORT_NUM_LIST_OK:
                if (msg.obj instanceof ArrayList<?>) {
                    // 返回数据后更新到相关车牌号
                    ArrayList<SortData> taskDatas = (ArrayList<SortData>) msg.obj;

                    // Clearing first makes a repeated reply replace the list rather than append to
                    // it; each SortData is copied into a SimpleSelectedData for the dialog.
                    chePaiListItems.clear();

                    for (int i = 0; i < taskDatas.size(); i++) {
                        SimpleSelectedData selectedData = new SimpleSelectedData();
                        selectedData.setId(taskDatas.get(i).getId());
                        selectedData.setName(taskDatas.get(i).getName());
                        chePaiListItems.add(selectedData);
                    }
                }
                break;
            // Only a failed saved-car request is reported, and only when it carries a VolleyError;
            // no other failure is handled in this switch.
            case Constants.MSG_GET_USER_CAR_FAIL:
                if (msg.obj instanceof VolleyError) {
                    VolleyError error = (VolleyError) msg.obj;
                    toast(error.getMessage());
                }
                break;
            case Constants.MSG_GET_CAR_BRAND_LIST_OK:
                if (msg.obj instanceof ArrayList<?>) {
                    // 返回数据后更新车型品牌列表
                    ArrayList<SortData> chePaiData = (ArrayList<SortData>) msg.obj;
                    carBandList.clear();

                    carBandList.addAll(chePaiData);
                }
                break;
            case Constants.MSG_GET_USER_CAR_OK:
                if (msg.obj instanceof CarInfo) {
                    // 获取用户的车辆信息
                    CarInfo cars = (CarInfo) msg.obj;
                    // With no saved car, nothing is prefilled and submit is left as it was.
                    UserCarInfo lastCar = cars.getUserCar();
                    if (lastCar != null) {
                        // 设置车牌简称
                        selectChePaiId = "" + lastCar.getCarNoAbbId();
                        // 车牌的简称和车牌号码
                        String carNoAndAbb = lastCar.getCarNo();
                        // Splits the saved plate at its first character, for example "XAB1234"
                        // gives city "X" and carNo "AB1234". A plate of one character or less
                        // leaves the region and number views untouched. Setting the EditText fires
                        // the watcher, which uppercases the text.
                        if (carNoAndAbb.length() > 1) {
                            city = carNoAndAbb.substring(0, 1);
                            carNo = carNoAndAbb.substring(1);
                            // 车牌简称
                            tv_book_step2_city.setText(city);
                            tv_book_step2_city.setTextColor(getResources().getColor(R.color.theme_black));
                            // 车牌号码
                            edt_book_step2_carNo.setText(carNo);
                        }
                        // 设置车型品牌和颜色
                        if (!TextUtils.isEmpty(lastCar.getCarBrand())) {
                            // Brand and colour are joined with two spaces, for example "B" and "C"
                            // give "B  C". When the brand is empty, the colour is appended to
                            // whatever carBrand already held.
                            carBrand = lastCar.getCarBrand();
                        }
                        if (!TextUtils.isEmpty(lastCar.getCarColor())) {
                            carBrand = carBrand + "  " + lastCar.getCarColor();
                        }
                        // 车型
                        tv_book_step2_carBrand.setText(carBrand);
                        // Syncs the fields with the views just filled and recomputes submit.
                        checkUserInput();
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps the number field upper case and re-checks the inputs after each edit.
     */
    private final class BookStepTwoTextWatcher implements TextWatcher {
        private EditText editText;

        public BookStepTwoTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Detached before setText, because setText would call afterTextChanged again and
            // recurse; it is re-attached at the end.
            editText.removeTextChangedListener(this);
            // setText resets the cursor, so its position is saved here and restored after the
            // uppercase text is written back.
            int parkingPosition = editText.getSelectionStart();

            // For example, "ab12" is written back as "AB12".
            String value = s.toString().toUpperCase();
            editText.setText(value);
            editText.setSelection(parkingPosition);

            // 检查用户输入,决定是否开放提交按钮
            checkUserInput();
            editText.addTextChangedListener(this);
        }

    }

    /**
     * Defers entirely to the base fragment's back handling.
     */
    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

}
