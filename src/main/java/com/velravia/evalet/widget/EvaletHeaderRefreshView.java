/*
 * A pull-down header for a RefreshableScrollView that offers two different release actions, chosen
 * by how far the user has dragged. initView inflates the header layout and adds it to this view.
 * pullStart then caches the measured heights. onMove uses those heights on every drag step to pick
 * an animation frame, a hint text and a pending refreshType. On release, onRefresh reads that
 * refreshType and either forwards to the OnRefreshListener or ends the refresh at once. onMove
 * therefore depends on pullStart having run first, and onRefresh acts on whatever the last onMove
 * left behind.
 */
package com.velravia.evalet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.utils.ViewUtils;
import com.velravia.evalet.widget.scrollview.HeaderRefreshView;
import com.velravia.evalet.widget.scrollview.RefreshableScrollView;

public class EvaletHeaderRefreshView extends HeaderRefreshView{
	private int mHeight;
	private int imgHeight;
	private int tipsHeight;
	private View contentView;
	private int screenWidth;
	private ImageView iv_refresh;
	private TextView tv_tips;
	/**
	 * Optional; both forwarding branches in onRefresh check it for null, so with no listener the
	 * header only changes its text.
	 */
	private OnRefreshListener onRefreshListener;
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Holds "" until the first onMove call. "1" asks for a plain refresh, "2" asks for the onDaibo
	 * action, and "0" or "" makes onRefresh finish immediately.
	 */
	private String refreshType = "";	
	
	public EvaletHeaderRefreshView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public EvaletHeaderRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EvaletHeaderRefreshView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_refresh_header_view, null, false);
		iv_refresh = (ImageView)contentView.findViewById(R.id.iv_refresh);
		ViewUtils.autoSizeViewBaseOnWidth(getContext(), iv_refresh,
				1, 0, 750, 198);
		
		tv_tips = (TextView)contentView.findViewById(R.id.tv_tips);
		ViewUtils.autoSizeViewBaseOnWidth(getContext(), tv_tips,
				1, 0, 750, 100);
		// The layout was inflated with a null parent, so it has to be attached here explicitly.
		addView(contentView);
	}

	@Override
	public void onRefresh(RefreshableScrollView scrollView) {
		if("1".equals(refreshType)){
			if(onRefreshListener != null) onRefreshListener.onRefresh(scrollView);
			tv_tips.setText("加载中");
		}else if("2".equals(refreshType)){
			if(onRefreshListener != null) onRefreshListener.onDaibo(scrollView);
			tv_tips.setText("加载中");
		}else{
			// This runs when the release happened in a "0" zone or before any move: no listener is
			// called, and the refresh is closed right away.
			scrollView.finishRefresh();
		}
	}

	@Override
	public void pullStart(final RefreshableScrollView scrollView) {
		// Heights are read here because the views have been laid out by the time a pull starts.
		// Before the first pull they stay 0, so onMove would treat every drag as past the tips
		// area.
		mHeight = contentView.getHeight();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		tipsHeight = tv_tips.getHeight();
		imgHeight = iv_refresh.getHeight();
		//不对Refresh区域做缩放效果
		scrollView.setEffectedHeight(tipsHeight);
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onMove(int dragHeight) {
		// Frames advance only once the drag passes the tips height, one step per 20 px. For
		// example, dragHeight = tipsHeight + 65 gives icoIndex 3 and frame 03. Indices 0 and 1
		// both show frame 01, and any index of 10 or more shows frame 10.
		if(dragHeight > tipsHeight){
			int icoIndex = (dragHeight-tipsHeight)/20;
			if(icoIndex < 2){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_01);
			}else if(icoIndex < 3){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_02);
			}else if(icoIndex < 4){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_03);
			}else if(icoIndex < 5){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_04);
			}else if(icoIndex < 6){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_05);
			}else if(icoIndex < 7){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_06);
			}else if(icoIndex < 8){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_07);
			}else if(icoIndex < 9){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_08);
			}else if(icoIndex < 10){
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_09);
			}else{
				iv_refresh.setImageResource(R.drawable.ani_img_refresh_10);
			}
		}
		
		// Four zones measured from the top. With tipsHeight 100 and imgHeight 200: below 100 is
		// "0", below 210 is "1", below 250 is "0", and 250 or more is "2". A drag of exactly 100
		// falls into the "1" zone.
		if(dragHeight < tipsHeight){
			tv_tips.setText("继续下拉有惊喜~");
			refreshType = "0";
		}else if(dragHeight < tipsHeight+imgHeight*0.55F){
			tv_tips.setText("松开即刻刷新~");
			refreshType = "1";
		}else if(dragHeight < tipsHeight+imgHeight*0.75F){
			tv_tips.setText("继续下拉 预约代泊~");
			refreshType = "0";
		}else{
			tv_tips.setText("松开即刻 预约代泊~");
			refreshType = "2";
		}
	}

	@Override
	public void onRelease() {
		
	}
	
	/**
	 * onRefresh is called for release type "1" and onDaibo for type "2". Both receive the scroll
	 * view so the listener can call finishRefresh when its work is done.
	 */
	public interface OnRefreshListener{
		void onRefresh(RefreshableScrollView scrollView);
		void onDaibo(RefreshableScrollView scrollView);
	}
}
