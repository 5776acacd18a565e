/*
 * RecyclerView adapter that fills item_service_pay rows from PayOrderData entries, showing each
 * order's name, a "￥"-prefixed price and an optional discount line rendered from HTML. Child views
 * are looked up once in onCreateViewHolder and refilled in onBindViewHolder. A click anywhere on a
 * row goes to the listener with the position the row was bound at.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.entity.PayOrderData;
import com.velravia.evalet.listener.OnListItemClickListner;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 支付界面服务列表
 */
public class ServicePayAdapter extends RecyclerView.Adapter<ServicePayAdapter.ServiceViewHolder> {

    private Context context;
    private ArrayList<PayOrderData> datas;
    private OnListItemClickListner itemClickListner;

    /**
     * Set this before rows are bound. Rows bound while it is null get no click handler, and
     * setting it later does not rebind them.
     */
    public void setItemClickListner(OnListItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    public ServicePayAdapter(Context context, ArrayList<PayOrderData> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, final int position) {
        PayOrderData data = datas.get(position);
        holder.tv_item_label.setText(data.getOrderName());
        // The price is "￥" joined with the string form of getOrderGoodsPrice. For example, a value
        // of 25 shows as "￥25".
        holder.tv_item_price.setText("￥"+data.getOrderGoodsPrice());
        // An empty or null discount clears the field. This keeps a recycled holder from showing an
        // earlier order's discount.
        if(!TextUtils.isEmpty(data.getDiscountDisplay())){
            holder.tv_discount.setText(Html.fromHtml(data.getDiscountDisplay()));
        } else {
            holder.tv_discount.setText("");
        }
        // The position is captured at bind time, so the listener receives the index from the most
        // recent bind of this holder.
        if (itemClickListner != null) {
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListner.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false. The row gets RecyclerView layout params
        // without being added to the parent here, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_service_pay, parent, false);
        ServiceViewHolder holder = new ServiceViewHolder(view);
        holder.tv_item_label = (TextView) ViewFindUtils.find(view, R.id.tv_item_label);
        holder.tv_item_price = (TextView) ViewFindUtils.find(view, R.id.tv_item_price);
        holder.tv_discount = (TextView) ViewFindUtils.find(view, R.id.tv_discount);
        return holder;
    }

    final class ServiceViewHolder extends RecyclerView.ViewHolder{
        TextView tv_item_label;
        TextView tv_item_price;
        TextView tv_discount;
        /**
         * The row's root view. Its click listener covers the whole row.
         */
        View contentView;
        public ServiceViewHolder(View view) {
            super(view);
            contentView=view;
        }
    }
}
