/*
 * Runs a swipeable guide made of two full-screen images and a final inflated page whose button
 * opens HomeActivity. Each page has one dot in a row below the pager. On each page change, the dot
 * of the current page is disabled and the rest are enabled, and tapping a dot jumps to its page.
 * Pressing back twice within two seconds closes VariableData and exits the process.
 */
package com.velravia.evalet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.utils.DensityUtil;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
	private ViewPager viewPager_evalet_welcome;
	private LinearLayout ll_welcome_dots_container;
	/**
	 * Parallel to bgColors: index i takes its image from here and its background from there, so
	 * bgColors must be at least as long.
	 */
	private int[] imgIds = {R.drawable.slide1,R.drawable.slide2};
	private int[] bgColors={R.color.bg_white,
			R.color.bg_white};
	/**
	 * The image pages come first and the button page last; the adapter and the dot count both read
	 * this list.
	 */
	private List<View> list=null;
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime=0;
	private Button button_welcome_lastpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		viewPager_evalet_welcome = (ViewPager) ViewFindUtils.find(this, R.id.viewPager_evalet_welcome);
		ll_welcome_dots_container = (LinearLayout) ViewFindUtils.find(this, R.id.ll_welcome_dots_container);
		
		list=new ArrayList<View>();
		for(int i=0;i<imgIds.length;i++){
			ImageView imageView=new ImageView(this);
			imageView.setBackgroundResource(bgColors[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(imgIds[i]);
			list.add(imageView);
		}
		
		View view=getLayoutInflater().inflate(R.layout.welcome_lastpager, null);
		button_welcome_lastpager=(Button)view.findViewById(R.id.button_welcome_lastpager);
		// Added after the images, making three pages, so initBottomDots must be called only after
		// this line.
		list.add(view);

		initBottomDots(list.size());
		viewPager_evalet_welcome.setAdapter(new MyAdapter(list));
		viewPager_evalet_welcome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// All dots are enabled and then only the current one is disabled, so the disabled
				// state of the dot selector marks the current page.
				for(int i=0;i<ll_welcome_dots_container.getChildCount();i++){
					ll_welcome_dots_container.getChildAt(i).setEnabled(true);
				}
				// Works because dots were added one per page in page order, so dot index equals
				// page index.
				ll_welcome_dots_container.getChildAt(position).setEnabled(false);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			
				
			}
		});
		
		button_welcome_lastpager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginMain();
			}
		});

	}
	
	 @Override 
     protected void onResume() { 
         super.onResume(); 
         // Called on every resume, so it is applied again whenever the activity comes back to the
         // foreground.
         hideBottomUIMenu(); 
     } 

	private void initBottomDots(int length) {
		for(int i=0;i<list.size();i++){
			ImageView imageView=new ImageView(this);
			imageView.setImageResource(R.drawable.selector_welcome_dot);
			imageView.setEnabled(true);
			// The page index is stored on the dot and read back in the click handler.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer currentPager=(Integer) v.getTag();
					viewPager_evalet_welcome.setCurrentItem(currentPager);
				}
			});
			// Each dot except the last gets a 12dp right margin, so space falls only between dots.
			if(i!=list.size()-1){
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin=DensityUtil.dip2px(this, 12);
				imageView.setLayoutParams(layoutParams);
			}
			ll_welcome_dots_container.addView(imageView);
			
		}
		// onPageSelected is not called for the starting page, so the first dot is marked here.
		ll_welcome_dots_container.getChildAt(0).setEnabled(false);
		
	}
	

	/**
	 * Every page View is kept in memory; instantiateItem adds that View and returns it as the key,
	 * so isViewFromObject is an identity check.
	 */
	class MyAdapter extends PagerAdapter {
		private List<View> list;

		public MyAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The View is removed from the container but stays in the list, ready to be added
			// again.
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// 进入主界面
		public void LoginMain() {
			Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing means back from the home screen does not return to the guide.
			finish();
		}
		@Override
		public void onBackPressed() {
			// Example: a press at time t shows the toast and sets exitTime to t; a press at t+1500
			// gives 1500, which is not over 2000, so the app exits; a press at t+2500 shows the
			// toast again and resets exitTime.
			if(System.currentTimeMillis()-exitTime>2000){
				toast("再按一次退出程序");
				exitTime=System.currentTimeMillis();
			}else {
				finish();
				// VariableData is closed before System.exit ends the process.
				VariableData.getInstance().close();
				System.exit(0);
			}
		}
}
