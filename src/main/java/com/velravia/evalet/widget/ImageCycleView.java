/*
 * Shows a list of image URLs as an auto-advancing ViewPager banner with a row of dot indicators.
 * setImageResources builds one dot per URL and passes the list to the inner adapter, which creates
 * or reuses an ImageView per page and hands each URL to the listener or to RequestFactory for
 * loading. A Handler posts mImageTimerTask to advance one page at a time. Touching the pager
 * cancels the pending advance, and lifting the finger or any scroll coming to rest posts it again.
 * mImageIndex is shared by the timer and the page listener, and the page listener also recolours
 * the dots.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velravia.evalet.R;
import com.velravia.evalet.net.RequestFactory;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {

	private Context mContext;

	/**
	 * 图片轮播视图
	 */
	private ViewPager mAdvPager = null;
	private ImageCycleAdapter mAdvAdapter;

	/**
	 * 指示器容器及指示器视图
	 */
	private LinearLayout mGroup;
	private ImageView mImageView = null;
	/**
	 * One dot per image, rebuilt by each setImageResources call; its length is the page count that
	 * the timer and page listener wrap around, and it stays null until images are first set.
	 */
	private ImageView[] mImageViews = null;

	/**
	 * 图片滚动当前图片下标
	 */
	private int mImageIndex = 0;

	/**
	 * 广告高度和宽度的比例
	 */
	private float mImageViewScale = 0.46666667f;

	/**
	 * 手机密度
	 */
	private float screenDensity;

	/**
	 * Delay in milliseconds between automatic page changes, passed to Handler.postDelayed.
	 */
	private int duration = 3000;// 动画切换图片的时间长度，外部可随意设置
	/**
	 * When above zero this replaces duration as the delay before leaving page 0; zero means page 0
	 * also waits duration.
	 */
	private int firstPageDuration = 0;// 第一页显示时间

	private CycleIndicatorListener cycleIndicatorListener;
	/**
	 * When true, setImageResources hides the built-in dots and asks cycleIndicatorListener to
	 * create its own; the built-in dots are still created and updated behind the scenes.
	 */
	private boolean useCustomIndicator = false;

	public ImageCycleView(Context context) {
		super(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Used to turn the 8dp dot size and margin into pixels.
		screenDensity = mContext.getResources().getDisplayMetrics().density;
		
		LayoutInflater.from(mContext).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager)findViewById(R.id.adv_pager);
		mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Any touch action other than ACTION_UP cancels the pending advance, and ACTION_UP posts
		// it again; returning false leaves the event to the ViewPager so swiping still works.
		mAdvPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 开始图片滚动
				    startImageTimerTask();
				} else {
					// 停止图片滚动
				    stopImageTimerTask();
				}
				return false;
			}
		});
		mGroup = (LinearLayout)findViewById(R.id.viewGroup);
	}
	
	public boolean isUseCustomIndicator() {
		return useCustomIndicator;
	}

	public void setUseCustomIndicator(boolean useCustomIndicator) {
		this.useCustomIndicator = useCustomIndicator;
	}

	/**
	 * 自定义指示器，可在imageCycleView外部自定义指示器
	 * @param cycleIndicatorListener
	 */
	public void setCycleIndicatorListener(CycleIndicatorListener cycleIndicatorListener) {
		this.cycleIndicatorListener = cycleIndicatorListener;
	}
	
	public int getFocusDrawableId() {
		// Ids below 1 count as unset, so the built-in focus drawable is used until a positive
		// resource id is set; the blur getter follows the same rule.
		return focusDrawableId<1?R.drawable.banner_dian_focus:focusDrawableId;
	}

	public void setFocusDrawableId(int focusDrawableId) {
		this.focusDrawableId = focusDrawableId;
	}

	public int getBlurDrawableId() {
		return blurDrawableId<1?R.drawable.banner_dian_blur:blurDrawableId;
	}

	public void setBlurDrawableId(int blurDrawableId) {
		this.blurDrawableId = blurDrawableId;
	}

	private int focusDrawableId;
	private int blurDrawableId;

	public void setImageViewScale(float scale) {
		this.mImageViewScale = scale;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFirstPageDuration(int firstPageDuration) {
		this.firstPageDuration = firstPageDuration;
	}

	/**
	 * Only exactly RIGHT or LEFT move the dots to that side; any other value, including combined
	 * flags such as RIGHT|TOP, centres them.
	 */
	public void setBannerGravity(int gravity) {
		if (gravity == android.view.Gravity.RIGHT){
			mGroup.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
		}else if (gravity == android.view.Gravity.LEFT){
			mGroup.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
		}else{
			mGroup.setGravity(android.view.Gravity.CENTER);
		}
	}

	/**
	 * 装载图片滚动数据
	 */
	@SuppressWarnings("deprecation")
	public void setImageResources(ArrayList<String> mAdList, ImageCycleViewListener imageCycleViewListener) {
		
		// 如果图片链接列表为空
		if (mAdList == null) {
			return;
		}
		
		// 颗粒数
		int len = mAdList.size();
		// 清空指示器
		mGroup.removeAllViews();
		
		mImageViews = new ImageView[len];
		// 为每个颗粒创建视图
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(mContext);
			// Worked example: at density 2.0 each dot is (int)(8 * 2.0 + 0.5) = 16 px square with
			// a 16 px right margin; adding 0.5 rounds to the nearest pixel.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(8 * screenDensity + 0.5f), (int)(8 * screenDensity + 0.5f));
			params.setMargins(0, 0, (int)(8 * screenDensity + 0.5f), 0);
			mImageView.setLayoutParams(params);
			mImageViews[i] = mImageView;
			// The first dot starts focused because the pager is moved to item 0 further down.
			if (i == 0) {
				mImageViews[i].setBackgroundResource(getFocusDrawableId());
			} else {
				mImageViews[i].setBackgroundResource(getBlurDrawableId());
			}
			mGroup.addView(mImageViews[i]);
		}
		if(useCustomIndicator) {
			mGroup.setVisibility(View.GONE);
			if(cycleIndicatorListener != null) {
				cycleIndicatorListener.createIndicator(len);
			}
		}
		
		// The adapter is built once with the first list; later calls copy the new URLs into the
		// list it already holds and notify the pager, so the pager keeps the same adapter
		// instance.
		if(mAdvAdapter == null) {
			mAdvAdapter = new ImageCycleAdapter(mContext, mAdList, imageCycleViewListener);
			mAdvPager.setAdapter(mAdvAdapter);
		}else {
			mAdvAdapter.setAdList(mAdList, imageCycleViewListener);
			mAdvAdapter.notifyDataSetChanged();
			mAdvPager.postInvalidate();
		}
		if (!mAdList.isEmpty()) {
			mAdvPager.setCurrentItem(0);
		}
	}

	/**
	 * 开始轮播(手动控制自动轮播与否，便于资源控制)
	 */
	public void startImageCycle() {
	    startImageTimerTask();
	}
	
	/**
	 * 暂停轮播——用于节省资源
	 */
	public void pushImageCycle() {
		stopImageTimerTask();
	}
	
	/**
	 * 开始图片滚动任务
	 */
	private void startImageTimerTask() {
		// Cancelling first keeps at most one advance queued, because touch, scroll-idle and start
		// calls can each arrive while one is already waiting.
		stopImageTimerTask();
		// Worked example: with duration 3000 and firstPageDuration 5000, page 0 waits 5000 ms and
		// every other page waits 3000 ms.
		if(mImageIndex == 0 && firstPageDuration > 0) {
			mHandler.postDelayed(mImageTimerTask, firstPageDuration);
		}else {
			mHandler.postDelayed(mImageTimerTask, duration);
		}
	}

	/**
	 * 停止图片滚动任务
	 */
	private void stopImageTimerTask() {
	    mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * Created with no arguments, so it runs the task on the looper of the thread that constructs
	 * this view.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * 图片自动轮播Task
	 */
	private Runnable mImageTimerTask = new Runnable() {

		@Override
		public void run() {
			// The task does not post itself again; the next advance is scheduled when the smooth
			// scroll it starts reaches SCROLL_STATE_IDLE.
			if(mImageViews != null){
				
					// 下标等于图片列表长度说明已滚动到最后一张图片,重置下标
					if ((++mImageIndex) == (mImageViews.length)) {
						mImageIndex = 0;
					}
					// Skipped for an empty dot array so the modulo never divides by zero.
					if(mImageViews.length>0){
						mImageIndex = mImageIndex % mImageViews.length;
					}
					mAdvPager.setCurrentItem(mImageIndex, true);
			}
		}
	};

	/**
	 * 轮播图片状态监听器
	 *
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		    // Restarts the timer whenever a scroll settles, whether it came from a swipe or from
		    // the timer's own setCurrentItem.
		    if(index == ViewPager.SCROLL_STATE_IDLE) {
			// 开始图片滚动
		    	startImageTimerTask();
		    }
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// The custom listener gets the raw page index and is called before the empty check, so
			// it fires even when there are no dots.
			if(cycleIndicatorListener != null) {
				cycleIndicatorListener.onIndicatorChanged(ImageCycleView.this, index);
			}
			if(mImageViews.length == 0) {
				return;
			}
			
			// Syncs mImageIndex with the page the user reached, so the next timed advance
			// continues from there.
			mImageIndex = index;
			index = index % mImageViews.length;
			// 设置图片滚动指示器背景
			mImageViews[index].setBackgroundResource(getFocusDrawableId());
			
			for (int i = 0; i < mImageViews.length; i++) {
				if (index != i) {
					mImageViews[i].setBackgroundResource(getBlurDrawableId());
					
				}
			}
		
		}

	}
	
	/**
	 * 填充ViewPager的数据适配器
	 * 
	 *
	 */
	private class ImageCycleAdapter extends PagerAdapter {
		
		/**图片视图缓存列表*/
		private ArrayList<ImageView> mImageViewCacheList;
		
		/**图片资源列表*/
		private ArrayList<String> mAdList = new ArrayList<String>();
		
		private Context mContext;
		private ImageCycleViewListener mImageCycleViewListener;

		/**
		 * Keeps a reference to the given list rather than a copy; later setAdList calls fill this
		 * same list object.
		 */
		public ImageCycleAdapter(Context context, ArrayList<String> adList, ImageCycleViewListener imageCycleViewListener) {
			mContext = context;
			mAdList = adList;
			mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<ImageView>();
		}
		
		/**
		 * A null list, or the same list object, leaves the contents unchanged; a null listener
		 * keeps the previous one.
		 */
		public void setAdList(ArrayList<String> mAdList, ImageCycleViewListener imageCycleViewListener){
			if(mAdList != null && this.mAdList != mAdList){
				this.mAdList.clear();
				this.mAdList.addAll(mAdList);
			}
			if(imageCycleViewListener != null){
				mImageCycleViewListener = imageCycleViewListener;
			}
		}

		@Override
		public int getCount() {
			// One page per URL, so the pager stops at the last image and only the timer wraps back
			// to the first.
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Pages are removed from the container when the pager destroys them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imageUrl;
			final ImageView imageView;
			
			// For an empty list this returns a default image with no click handler, no tag and no
			// container.addView call.
			if (mAdList.isEmpty()) {
				imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.icon_edaibo_default);
				return imageView;
			} else {
				// Wraps the position into the list range; the fix-up handles Java's remainder
				// keeping the sign of a negative value, e.g. -1 % 4 = -1, which becomes 3.
				position = position % mAdList.size();
				if (position < 0) {
					position = position + mAdList.size();
				}
				imageUrl = mAdList.get(position);
			}
			
			// A new page is full screen width with height width × mImageViewScale, e.g. 1080 px ×
			// 0.46666667 gives 504 px, and it shows the default drawable until loading finishes.
			if (mImageViewCacheList.isEmpty()) {
				imageView = new ImageView(mContext);
				int width = mContext.getResources().getDisplayMetrics().widthPixels;
				int height = (int) (width * mImageViewScale);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.width = width;
				params.height = height;
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.icon_edaibo_default);
			} else {
				imageView = mImageViewCacheList.remove(0);
			}			
			
			// A reused view that is still attached to a parent is detached and also put back in
			// the cache list.
			ViewParent oldParent = imageView.getParent();
			if (oldParent != null) {
				((ViewGroup)oldParent).removeView(imageView);
				mImageViewCacheList.add(imageView);
			}
			
			// Captures the wrapped position so a click reports the index within the URL list.
			final int currPositionTemp = position;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(currPositionTemp, v);
					}
				}
			});
			
			imageView.setTag(imageUrl);
			container.addView(imageView);
			
			// A listener, when set, takes over loading; otherwise RequestFactory loads the URL
			// with the default drawable passed for both drawable arguments.
			if(mImageCycleViewListener!=null)
				mImageCycleViewListener.displayImage(imageUrl, imageView);
			else {
				RequestFactory.loadImage(imageUrl, imageView, R.drawable.icon_edaibo_default, R.drawable.icon_edaibo_default);
			}
			return imageView;
		}
	}
	
	/**
	 * Each time this view becomes visible it resizes itself to screen width by width ×
	 * mImageViewScale; it relies on layout params already being set.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			// 控制广告高和宽的比例
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.width = this.getResources().getDisplayMetrics().widthPixels;
			params.height = (int) (mImageViewScale * params.width);
			this.setLayoutParams(params);
		}
	}

	/**
	 * 广告栏点击事件监听
	 */
	public interface ImageCycleViewListener {
	    
	    /**
	     * 单击图片事件
	     * @param position
	     * @param imageView
	     */
	    public void onImageClick(int position, View imageView);
	    
	    /**
	     * 显示图片
	     * @param imageURL
	     * @param imageView
	     */
	    public void displayImage(String imageURL, ImageView imageView);
	    
	}
	
	/**
	 * 分页指示器监听事件,外部可自定义分页指示器的样式
	 *
	 */
	public interface CycleIndicatorListener{
		/**
		 * onIndicatorChanged receives this view and the raw page index; createIndicator receives
		 * the number of images.
		 */
		public void onIndicatorChanged(View view, int position);
		public void createIndicator(int num);
	}
}
