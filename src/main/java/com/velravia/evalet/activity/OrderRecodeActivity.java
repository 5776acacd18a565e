/*
 * Lists the user's orders under three status tabs: in progress, paid and canceled. doSwitch
 * records the chosen tab, moves the tab highlight and replaces the container's fragment with a new
 * one for that status. onResume re-runs doSwitch for the remembered tab, so the list is rebuilt
 * each time the screen returns to the foreground. Back returns to HomeActivity on its TYPE_MINE
 * tab instead of simply closing.
 */
package com.velravia.evalet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.fragment.BaseFragment;
import com.velravia.evalet.fragment.CanceledOrderFragment;
import com.velravia.evalet.fragment.DoingOrderFragment;
import com.velravia.evalet.fragment.FinishOrderFragment;
import com.velravia.evalet.listener.OnSwitchListener;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.TabsView;

public class OrderRecodeActivity extends BaseActivity  implements OnSwitchListener{

	private ImageView mImgHeaderRight;
	private TabsView tabsView;

	private String[] mTabTitles = { "进行中", "已支付", "已取消" };
	
	/**
	 * Index of the tab last passed to doSwitch (0 to 2), kept so onResume reopens the same tab.
	 */
	private int curTab = 0;
	
	/**
	 * Fragment most recently placed by doSwitch. onResume notifies it before replacing it.
	 */
	private BaseFragment baseFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_recode);
		initView();
		bindData();
		doSwitch(curTab);
		// Sets the first-load flag on VariableData only after the initial fragment has been
		// placed.
		VariableData.getInstance().setFirstLoad(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate. On first start the fragment from onCreate
		// therefore gets onHiddenChanged(false) and is then replaced by a fresh instance for tab
		// 0.
		if (baseFragment!=null) {
			baseFragment.onHiddenChanged(false);
		}
		doSwitch(curTab);
	}
	

	private void initView(){
        mImgHeaderRight = ViewFindUtils.find(this,R.id.img_header_right);
        mImgHeaderRight.setVisibility(View.GONE);
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.tv_header_center)).setText("我的订单");
		
		tabsView = (TabsView)findViewById(R.id.tabv_top_tabs);
	}
	
	private void bindData(){
		tabsView.updateTitles(mTabTitles);
		tabsView.setTabClickListener(new TabsView.TabClickListener() {
			
			@Override
			public void onTabClicked(View v, int position) {
				doSwitch(position);
			}
		});
	}

	@Override
	public void doSwitch(int curTab) {
		// Storing the index and updating the tab view here keeps clicks, resumes and the highlight
		// in step.
		this.curTab = curTab;
		tabsView.setTabIndex(curTab);
		switch(curTab){
		case 0:
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// The assignment inside the call makes baseFragment track the newly created instance.
			fragmentTransaction.replace(R.id.layout_orderlist_container, baseFragment=DoingOrderFragment.newInstance(null));
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case 1:
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.layout_orderlist_container, baseFragment=FinishOrderFragment.newInstance(null));
			transaction.commitAllowingStateLoss();
			break;
		case 2:
			FragmentTransaction fragmentTransac = getSupportFragmentManager().beginTransaction();
			fragmentTransac.replace(R.id.layout_orderlist_container, baseFragment=CanceledOrderFragment.newInstance(null));
			fragmentTransac.commitAllowingStateLoss();
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,HomeActivity.class);
		// Asks HomeActivity to open on its TYPE_MINE tab, using the extra key exactly as written.
		intent.putExtra("key_inetnt_home_tab", HomeActivity.TYPE_MINE);
		// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
		// activities above it are removed. finish() then also closes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	

}
