/*
 * Lists candidate car parks, each with a name, an address, a static map snapshot and a selection
 * checkbox. Each row's map image URL is built from the park's longitude and latitude and loaded
 * through RequestFactory.loadImage with loading and fallback drawables. Taps on the check panel
 * and on the map image are both passed to the ItemClickListener with the row position. The adapter
 * never changes the selected flag itself, so the caller must update the entities and call
 * updateList or otherwise refresh before the checkbox changes.
 */
package com.velravia.evalet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.CarParkData;
import com.velravia.evalet.net.RequestFactory;

import java.util.List;
import java.util.Locale;

/**
 * 选择停车场适配器
 *
 */
public class PickCarParkAdapter extends BaseAdapter {

	private Context context = null;
	private List <CarParkData> list = null;
	private ItemClickListener itemClickListener = null;

	/**
	 * onCheckedItem fires for taps on the check panel and onClickItemMap for taps on the map
	 * image; both receive the adapter position.
	 */
	public interface ItemClickListener {
		void onCheckedItem(int position);


		void onClickItemMap(int position);
	}

	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so rows and the count are read
	 * again from the new list.
	 */
	public void updateList(List <CarParkData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public PickCarParkAdapter(Context context, List <CarParkData> list,
		ItemClickListener itemClickListener) {
		this.context = context;
		this.list = list;
		this.itemClickListener = itemClickListener;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_pick_car_park, null);
			holder.tv_park_name = (TextView) convertView.findViewById(R.id.tv_park_name);
			holder.tv_park_address = (TextView) convertView.findViewById(R.id.tv_park_address);
			holder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
			holder.iv_park_img = (ImageView) convertView.findViewById(R.id.iv_park_img);
			holder.rll_park_check_panel = (LinearLayout) convertView
				.findViewById(R.id.rll_park_check_panel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CarParkData info = list.get(position);

		holder.tv_park_name.setText(info.getName());
		holder.tv_park_address.setText(info.getAddress());

		// Locale.US keeps a dot as the decimal separator whatever the device locale, since %f
		// could otherwise write 121.5 as "121,5". Longitude is argument 1 and latitude is argument
		// 2, and both are reused for the map centre and the marker.
		String mapUrl = String.format(Locale.US,
			"http://api.map.baidu.com/staticimage?width=400&height=250"
				+ "&center=%1$f,%2$f&zoom=18&markers=%1$f,%2$f&markerStyles=-1,http://img-cdn.example/img_park_map.png",
			info.getLon(), info.getLat());

		RequestFactory.loadImage(mapUrl, holder.iv_park_img,
			R.drawable.car_loading_bg, R.drawable.carpicture_bg);

		// The checked state is read only from the entity's selected flag.
		holder.cb_checked.setChecked(info.isSelected());

		holder.rll_park_check_panel.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// The panel is disabled only for the duration of the synchronous listener call and
				// enabled again as soon as the listener returns.
				v.setEnabled(false);
				if (itemClickListener != null)
					itemClickListener.onCheckedItem(position);
				v.setEnabled(true);
			}
		});

		holder.iv_park_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				if (itemClickListener != null)
					itemClickListener.onClickItemMap(position);
				v.setEnabled(true);
			}
		});

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	private final class ViewHolder {
		TextView tv_park_name;
		TextView tv_park_address;
		CheckBox cb_checked;
		ImageView iv_park_img;
		LinearLayout rll_park_check_panel;
	}

}
