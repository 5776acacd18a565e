/*
 * Shows a titled list of SortData items passed in through the launching Intent, with a side letter
 * bar for jumping through it. onCreate reads the title and list from the extras, initView wires
 * the views and the bar, and initList sorts the list by first pinyin, attaches the adapter and
 * keeps the adapter's letter-to-position map in alphaIndexer. Touching a letter on the bar scrolls
 * the list to that letter's first row. Tapping a row returns the chosen item with RESULT_OK, while
 * the back key or the header arrow returns RESULT_CANCELED.
 */
package com.velravia.evalet.quicklocationbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * @description 快速定位栏
 */
public class QuickLocationBarActivity extends BaseActivity {

    private TextView tv_header_center;
    private String typeName; // 快速定位栏名称

    private QuicLocationBar mQuicLocationBar; // 定位栏
    /**
     * Handed to the letter bar through setTextDialog so the bar has a view in which to show the
     * touched letter.
     */
    private TextView overlay; // 悬浮的字母

    private ArrayList<SortData> mNames;
    private ListView quicklocation_list;

    /**
     * Extra keys: callers put the title and an ArrayList of SortData under the first two, and the
     * chosen SortData comes back under KEY_INTENT_RESULT.
     */
    public static final String KEY_INTENT_TITLE = "key_title";
    public static final String KEY_INTENT_DATA_LIST = "key_data_list";
    public static final String KEY_INTENT_RESULT = "key_result";

    public static final int RESULT_CODE = 2;

    /**
     * 保存索引的位置
     */
    private HashMap<String, Integer> alphaIndexer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_location_bar);
        // getExtras() is used without a null check, so the activity must be started with extras.
        // Each key is read only when present; the list extra is needed because initList sorts it.
        if (getIntent().getExtras().containsKey(KEY_INTENT_TITLE)) {
            typeName = getIntent().getExtras().getString(KEY_INTENT_TITLE);
        }
        if (getIntent().getExtras().containsKey(KEY_INTENT_DATA_LIST)) {
            mNames = getIntent().getExtras().getParcelableArrayList(
                    KEY_INTENT_DATA_LIST);
        }
        // initView must run before initList, because initList uses the quicklocation_list view
        // that initView looks up.
        initView();
        initList(mNames);
    }

    /**
     * 绑定控件
     */
    private void initView() {
        tv_header_center = (TextView) findViewById(R.id.tv_header_center);
        tv_header_center.setText(typeName);
        mQuicLocationBar = (QuicLocationBar) findViewById(R.id.city_loactionbar);
        // Letter changes from the bar go to LetterListViewListener, which reads alphaIndexer; that
        // map is filled in initList, which runs right after this within onCreate.
        mQuicLocationBar
                .setOnTouchLitterChangedListener(new LetterListViewListener());
        overlay = (TextView) findViewById(R.id.tv_quicklocation_dialog);
        quicklocation_list = (ListView) findViewById(R.id.quicklocation_list);
        mQuicLocationBar.setTextDialog(overlay);
        // The header's left arrow acts like the back key and returns RESULT_CANCELED.
        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        quicklocation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("name", mNames.get(position).getName());
                setResult(RESULT_CODE, data);
            }
        });
    }

    /**
     * 初始化快速定位栏
     *
     * @param mNames
     */
    private void initList(ArrayList<SortData> mNames) {

        // Sorts the list in place by getFirstPinYin, where a missing value counts as "#". String
        // comparison goes by character codes, so "#" sorts before "A". The adapter shows and
        // indexes the items in this same order.
        Collections.sort(mNames, new Comparator<SortData>() {
            @Override
            public int compare(SortData lhs, SortData rhs) {
                return lhs.getFirstPinYin().compareTo(
                        rhs.getFirstPinYin());
            }
        });
        QuickLocationAdapter adapter = new QuickLocationAdapter(this,
                mNames);
        quicklocation_list.setAdapter(adapter);
        // The map is read after the adapter is built from the sorted list, so its positions match
        // the rows on screen.
        alphaIndexer = adapter.getCityMap();
        // From here on, row taps are handled by CityListOnItemClick.
        quicklocation_list.setOnItemClickListener(new CityListOnItemClick());
    }

    /**
     * ListView item的点击事件
     */
    private class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Reads the tapped row's item through the adapter, returns it as a Parcelable extra
            // with RESULT_OK, and closes the screen.
            SortData item = (SortData) quicklocation_list.getAdapter().getItem(position);
            Intent data = new Intent();
            data.putExtra(KEY_INTENT_RESULT, item);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }


    /*
        * 创建一个私有的类来处理LatterBat的内容
        */
    private class LetterListViewListener implements
            QuicLocationBar.OnTouchLetterChangedListener {

        /**
         * alphaIndexer has no entry for letters that have no items, so those touches leave the
         * list where it is. For example, with items starting with A and C, touching B does
         * nothing.
         */
        @Override
        public void touchLetterChanged(String s) {
            // 该字母首次出现的位置
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                quicklocation_list.setSelection(position);
            }
        }
    }

}
