/*
 * Adds up and down arrow buttons that scroll another view, passed in as a ScrollView or an
 * AbsListView. The constructors reset state, inflate the hidden button layout, then getObject
 * records the target kind and hooks it: for a ScrollView the buttons show at once and a touch
 * listener waits for scrolling to settle, for a list a delayed OnScrollListener shows them only
 * when items overflow. onClick scrolls the target, then refreshCtrlScrollBtn updates isListTop and
 * the up button. For lists, selectIndex is the scroll goal, and the end of the list can ask
 * OnOpratorScrollBtnListener to load more.
 */
package com.velravia.evalet.activity.bosch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velravia.evalet.R;

public class ScrollBtnView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Item the list buttons scroll to; set from the first visible item when the list goes idle and
	 * moved by onClick.
	 */
	public int selectIndex;
	private ScrollView scroll;
	private AbsListView mAbsListView;
	private Hodler hodler;
	private int type;
	private OnScrollBtnListener onScrollBtnListener;
	private OnOpratorScrollBtnListener onOpratorScrollBtnListener;
	private Context mContext;
	private boolean isListBottom;
	/**
	 * True when the target is at its top; starts true and is recomputed in refreshCtrlScrollBtn.
	 */
	public boolean isListTop;

	public ScrollBtnView(Context context, Object obj)
	{
		super(context);
		this.mContext = context;
		initData();
		initView();
		getObject(obj);
	}

	public ScrollBtnView(Context context, Object obj,
			OnOpratorScrollBtnListener onOpratorScrollBtnListener)
	{
		super(context);
		this.mContext = context;
		initData();
		initView();
		getObject(obj);
		this.onOpratorScrollBtnListener = onOpratorScrollBtnListener;
	}

	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.bosch_list_scorll_btns, this,
				true);
		// Stays hidden until a target is known: getObject shows it for a ScrollView, while for a
		// list onScroll decides.
		view.setVisibility(View.GONE);
		hodler = new Hodler();
		hodler.view = view;
		hodler.upBtn = (ImageView) view
				.findViewById(R.id.iv_common_list_scroll_up);
		hodler.downBtn = (ImageView) view
				.findViewById(R.id.iv_common_list_scroll_down);
		hodler.upBtn.setOnClickListener(this);
		hodler.downBtn.setOnClickListener(this);
	}

	private void initData()
	{
		selectIndex = 0;
		isListTop = true;
	}

	private void getObject(Object obj)
	{
		if (obj instanceof ScrollView)
		{
			type = ScrollBtnConstant.TYPE_SCROLL;
			scroll = (ScrollView) obj;
			scroll.setOnTouchListener(new View.OnTouchListener()
			{
				int lastY = 0;
				final int touchEventId = -9983761;

				// Polls the scroll position until it stops changing, then refreshes the buttons
				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						final View scroller = (View) msg.obj;
						if (msg.what == touchEventId)
						{
							// Two equal samples in a row mean the fling has stopped. Otherwise it
							// samples again on the next animation frame.
							if (lastY == scroller.getScrollY())
							{
								refreshCtrlScrollBtn();
							} else
							{
								scroller.postOnAnimation(new Runnable()
								{
									@Override
									public void run()
									{
										handler.sendMessage(handler
												.obtainMessage(touchEventId, scroller));
									}
								});
								lastY = scroller.getScrollY();
							}
						}

					}
				};

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int eventAction = event.getAction();
					event.getRawY();
					if (eventAction == MotionEvent.ACTION_UP)
					{
						// The first sample is taken 5 ms after the finger lifts; only ACTION_UP
						// starts it.
						handler.sendMessageDelayed(
								handler.obtainMessage(touchEventId, v), 5);
					}
					// Returning false lets the ScrollView still handle the touch and scroll
					// normally.
					return false;
				}
			});
			hodler.view.setVisibility(View.VISIBLE);
		} else if (obj instanceof AbsListView)
		{
			type = ScrollBtnConstant.TYPE_LIST;
			mAbsListView = (AbsListView) obj;
			// The listener is attached 800 ms later, so list scrolling before then neither moves
			// selectIndex nor shows the buttons.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mAbsListView
							.setOnScrollListener(new AbsListView.OnScrollListener()
							{
								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState)
								{
									// 0 is SCROLL_STATE_IDLE: once scrolling stops, the goal
									// restarts from the first visible item.
									if (scrollState == 0)
									{
										selectIndex = mAbsListView
												.getFirstVisiblePosition();
										refreshCtrlScrollBtn();
									}
									if (onScrollBtnListener != null)
									{
										onScrollBtnListener
												.onScrollStateChanged(view,
														scrollState);
									}
								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount)
								{
									// When every item fits, e.g. 5 total and 5 visible, both
									// buttons are hidden.
									if (totalItemCount <= visibleItemCount)
									{
										hodler.view.setVisibility(View.GONE);
									} else
									{
										hodler.view.setVisibility(View.VISIBLE);
									}
									if (onScrollBtnListener != null)
									{
										onScrollBtnListener.onScroll(view,
												firstVisibleItem,
												visibleItemCount,
												totalItemCount);
									}
								}
							});
				}
			}, 800);
		}
	}

	public void setOnOpratorScrollBtnListener(
			OnOpratorScrollBtnListener onOpratorScrollBtnListener)
	{
		this.onOpratorScrollBtnListener = onOpratorScrollBtnListener;
	}

	@Override
	public void onClick(View v)
	{
		// Any view other than the up button counts as down.
		switch (v.getId() == R.id.iv_common_list_scroll_up ? ScrollBtnConstant.UP
				: ScrollBtnConstant.DOWN)
		{
		case ScrollBtnConstant.UP:
			switch (type)
			{
			case ScrollBtnConstant.TYPE_SCROLL:
				// Offsets are pixels, so each click moves 200 pixels toward the top.
				scroll.smoothScrollBy(0, ScrollBtnConstant.DEFAULT_DISTANCE_UP);
				break;
			case ScrollBtnConstant.TYPE_LIST:
				// Steps to the item just above the first visible one, e.g. first visible 5 gives
				// goal 4; at 0 it stays 0 and scrolls to the top.
				if (selectIndex > 0)
				{
					selectIndex = mAbsListView.getFirstVisiblePosition();
					selectIndex -= 1;
				}
				mAbsListView.smoothScrollToPosition(selectIndex);
				break;
			}
			break;
		case ScrollBtnConstant.DOWN:
			switch (type)
			{
			case ScrollBtnConstant.TYPE_SCROLL:
				scroll.smoothScrollBy(0,
						ScrollBtnConstant.DEFAULT_DISTANCE_DOWN);
				break;
			case ScrollBtnConstant.TYPE_LIST:
				// Targets the item after the last visible one, e.g. count 20 and last visible 9
				// give goal 10. Once selectIndex is count minus one or more, the click is treated
				// as the bottom.
				if (selectIndex < mAbsListView.getCount() - 1)
				{
					selectIndex = mAbsListView.getLastVisiblePosition();
					selectIndex += 1;
					isListBottom = false;
				} else
				{
					isListBottom = true;
				}
				if (!isListBottom)
				{
					mAbsListView.smoothScrollToPosition(selectIndex);
				} else
				{
					// 在列表底部，如果设置了加载更多OnOpratorScrollBtnListener，
					// 则执行加载更多
					if (onOpratorScrollBtnListener != null)
					{
						// When the listener reports it loaded more, the goal moves one past the
						// old one.
						if (onOpratorScrollBtnListener.doLoadMore())
						{
							selectIndex += 1;
							mAbsListView.smoothScrollToPosition(selectIndex);
						}
					}
				}
				break;
			}
			break;
		}
		// Runs after every click so the up button and isListTop match the new position.
		refreshCtrlScrollBtn();
	}

	/**
	 * For a ScrollView it sets isListTop and shows the up button when scrolled. For a list at goal
	 * 0 it snaps by the first child: with height 100, a top of -30 is above -50 and snaps to item
	 * 0, while a top of -70 snaps to item 1.
	 */
	public void refreshCtrlScrollBtn()
	{
		switch (type)
		{
		case ScrollBtnConstant.TYPE_SCROLL:
			if (scroll.getScrollY() == 0)
			{
				isListTop = true;
			} else
			{
				isListTop = false;
				hodler.upBtn.setVisibility(View.VISIBLE);
			}
			break;
		case ScrollBtnConstant.TYPE_LIST:
			int firstItemVisibleTop = mAbsListView.getChildAt(0).getTop();
			int halfHeighOfFirstItem = mAbsListView.getChildAt(0).getHeight() / 2;

			if (selectIndex <= 0)
			{
				if (firstItemVisibleTop > -1 * halfHeighOfFirstItem)
				{
					isListTop = true;
					mAbsListView.setSelection(0);
				} else
				{
					isListTop = false;
					mAbsListView.setSelection(1);
					hodler.upBtn.setVisibility(View.VISIBLE);
				}
			} else
			{
				isListTop = false;
				hodler.upBtn.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	public void setOnScrollBtnListener(OnScrollBtnListener onScrollBtnListener)
	{
		this.onScrollBtnListener = onScrollBtnListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes touches that reach this view so they do not pass to views behind the buttons.
		return true;
	}

	class ScrollBtnConstant
	{
		public static final int UP = 2;
		public static final int DOWN = 1;
		public static final int TYPE_LIST = 2;
		public static final int TYPE_SCROLL = 1;
		public static final int DEFAULT_DISTANCE_UP = -200;
		public static final int DEFAULT_DISTANCE_DOWN = 200;
	}

	class Hodler
	{
		View view;
		ImageView upBtn;
		ImageView downBtn;
	}

	/**
	 * Receives the list's scroll events forwarded unchanged; never called for a ScrollView target.
	 */
	public interface OnScrollBtnListener
	{
		public void onScroll(AbsListView view, int firstVisbleItem,
				int visbaleItemCount, int totalItemCount);

		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

	public interface OnOpratorScrollBtnListener
	{
		/** 是否执行加载更多 */
		public boolean doLoadMore();
	}

}
