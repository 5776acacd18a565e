/*
 * Shows notifications under two tabs, system notices and personal messages, with one fragment in a
 * shared container. onCreate builds the header and tabs, reads an optional starting tab index from
 * the launching intent, then selects that tab and shows its content. Later tab clicks go through
 * doSwitch, which replaces the container's fragment.
 */
package com.velravia.evalet.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.fragment.PersonalMessageFragment;
import com.velravia.evalet.fragment.SystemNotificationFragment;
import com.velravia.evalet.listener.OnSwitchListener;
import com.velravia.evalet.widget.TabsView;

public class NotificationActivity extends BaseActivity implements OnSwitchListener{

	private TabsView tabsView;
	
	private String[] mTabTitles = { "系统通知", "个人消息" };
	
	/**
	 * Starting tab index: 0 unless the launching intent supplies INTENT_KEY_TAB_INDEX.
	 */
	private int tag = 0;
	
	public static final String INTENT_KEY_TAB_INDEX="intent_key_tab_index";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
		bindData();
		if(getIntent().hasExtra(INTENT_KEY_TAB_INDEX)){
			tag = getIntent().getIntExtra(INTENT_KEY_TAB_INDEX, 0);
		}
		// doSwitch does not move the tab highlight itself, so it is set here before the first
		// switch.
		tabsView.setTabIndex(tag);
		doSwitch(tag);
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
	
	private void initView(){
		findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.tv_header_center)).setText("消息通知");
		
		tabsView = (TabsView)findViewById(R.id.tabv_top_tabs);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void doSwitch(int curTab) {
		// Only indexes 0 and 1 have a case, so any other value leaves the container unchanged.
		// Each switch builds a new fragment instance rather than reusing the previous one.
		switch(curTab){
		case 0:
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.layout_msg_container, SystemNotificationFragment.newInstance(null));
			// commitAllowingStateLoss lets the replace go through even after the activity's state
			// has been saved, at the cost of the transaction not being restored.
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case 1:
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.layout_msg_container, PersonalMessageFragment.newInstance(null));
			transaction.commitAllowingStateLoss();
			break;
		}
		
	}
}
