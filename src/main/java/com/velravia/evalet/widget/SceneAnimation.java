/*
 * Plays a looping frame animation by swapping an ImageView's background through an array of
 * drawable ids, one per mDuration milliseconds, until stopped.
 */
package com.velravia.evalet.widget;

import android.widget.ImageView;

public class SceneAnimation {
	private int mLastFrameNo;//最后一帧的索引
	private int[] mFrameRess;//帧动画图片ID列表
	private int mDuration;//每帧时间的长度
	private ImageView mImageView;
	private boolean isStop = true;
	/**
	 * Increased by each start call so that callbacks from an earlier run see a different value and
	 * exit, leaving only one chain running.
	 */
	private int mGeneration;
	public SceneAnimation(ImageView pImageView, int[] pFrameRess, int pDuration){
		mImageView = pImageView;//动画播放区域
		mFrameRess = pFrameRess;//帧数组指向
		mDuration = pDuration;//间隔时间

		mLastFrameNo = pFrameRess.length - 1;//获得最后一帧的索引
		mImageView.setBackgroundResource(mFrameRess[0]);//设置默认帧
	}

	private void playConstant(final int pFrameNo){
		final int generation = mGeneration;
		mImageView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (generation != mGeneration) {
					return;
				}
				// After stop, the next pending callback resets to frame 0 and ends the chain, so
				// stopping takes effect up to mDuration later.
				if (isStop) {
					mImageView.setBackgroundResource(mFrameRess[0]);

				} else {
					mImageView.setBackgroundResource(mFrameRess[pFrameNo]);
					// Wraps after the last frame, e.g. with 3 frames the order is 0, 1, 2, 0, 1
					// and so on.
					if(pFrameNo == mLastFrameNo){
						playConstant(0);
					}else{
						playConstant(pFrameNo + 1);
					}
				}
			}
		}, mDuration);
	}

	public void start(){
		isStop = false;
		mGeneration++;
		playConstant(0);
	}

	public void stop(){
		isStop = true;
	}
}
