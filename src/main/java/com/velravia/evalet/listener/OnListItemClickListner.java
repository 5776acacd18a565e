package com.velravia.evalet.listener;

import android.view.View;

/**
 * position is the index of the clicked item within its list, passed together with the clicked
 * view.
 */
public interface OnListItemClickListner {

    /**
     *
     * @param v 被点击的view
     * @param position 点击的position
     */
    public void onItemClick(View v, int position);
}
