/*
 * Lists notifications as a title and a display time, with a "more" marker whose visibility is
 * fixed for the whole list by the hasDetail flag passed to the constructor. When a notification
 * has no title, its content is shown in the title line instead. Child views are found once per
 * inflated row and kept in a ViewHolder on the row's tag.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.NotificationData;

import java.util.List;

/**
 * 通知列表适配器
 *
 */
public class NotificationAdapter extends BaseAdapter {

	private Context context = null;
	private List <NotificationData> list = null;
	/**
	 * This flag is fixed at construction and applied only when a row is first inflated, since
	 * reused rows keep the marker visibility set at that time.
	 */
	private boolean hasDetail = false;

	public NotificationAdapter(Context context, List <NotificationData> list, boolean hasDetail) {
		this.context = context;
		this.list = list;
		this.hasDetail = hasDetail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_notificationlist, null);
			holder.tv_notification_title = (TextView) convertView.findViewById(R.id.tv_notification_title);
			holder.tv_notification_time = (TextView) convertView.findViewById(R.id.tv_notification_time);
			holder.tv_notification_more = (TextView) convertView.findViewById(R.id.tv_notification_more);
			holder.tv_notification_more.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotificationData data = list.get(position);

		// TextUtils.isEmpty treats both null and an empty string as empty, so either one falls
		// back to the content text.
		if (TextUtils.isEmpty(data.getTitle())) {
			holder.tv_notification_title.setText(data.getContent());
		} else {
			holder.tv_notification_title.setText(data.getTitle());
		}

		// The time text is taken already formatted from the entity.
		holder.tv_notification_time.setText(data.getCreateTimeDisplay());

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	class ViewHolder {
		TextView tv_notification_title;
		TextView tv_notification_time;
		TextView tv_notification_more;
	}

}
