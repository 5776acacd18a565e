/*
 * RecyclerView adapter that shows PayOrderData entries as service cards whose widths are shares of
 * the screen width stored in VariableData, and highlights the card at curIndex. Each bind sets the
 * card width, applies the selected or unselected style, numbers the card, and fills in its name,
 * price and discount. The caller chooses the highlighted card through setCurIndex, which redraws
 * every card. Clicks only report the position to the listener, so the highlight moves only when
 * setCurIndex is called.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.PayOrderData;
import com.velravia.evalet.listener.OnListItemClickListner;
import com.velravia.evalet.utils.ViewFindUtils;

import java.util.ArrayList;

public class ServicePayOpAdapter extends RecyclerView.Adapter<ServicePayOpAdapter.ServiceViewHolder> {

    private Context context;
    private ArrayList<PayOrderData> datas;
    private OnListItemClickListner itemClickListner;
    /**
     * -1 matches no position, so no card is highlighted until setCurIndex is called.
     */
    private int curIndex = -1;

    public ServicePayOpAdapter(Context context, ArrayList<PayOrderData> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Redraws all rows so that both the previously and newly highlighted cards change style.
     */
    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        this.notifyDataSetChanged();
    }

    public void setItemClickListner(OnListItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, final int position) {
        final PayOrderData data = datas.get(position);
        // With one to three entries, the screen width minus 2 px is split evenly: a 1080 px screen
        // with 3 entries gives 1078 / 3 = 359 px each (integer division). With more entries, each
        // card is a third of the screen minus 10 px: 1080 / 3 - 10 = 350 px.
        if (!datas.isEmpty() && datas.size() <= 3) {
            int width = VariableData.getInstance().getScreenWidth() - 2;
            holder.contentView.getLayoutParams().width = width / datas.size();
        } else {
            holder.contentView.getLayoutParams().width = VariableData.getInstance().getScreenWidth() / 3 - 10;
        }


        // Every style property is set in both branches because holders are recycled. A property
        // left out of one branch would carry over from whatever card the holder showed before.
        if (curIndex == position) {
            holder.dv_service.setVisibility(View.GONE);
            holder.contentView.setBackgroundResource(R.drawable.shape_bg_service_4_pay);
            holder.tv_service_name.setPadding(0, 20, 0, 0);
            holder.tv_service_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tv_service_price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.iv_service_count.setVisibility(View.VISIBLE);
            holder.tv_service_count.setTextColor(context.getResources().getColor(R.color.textcolor_white));
        } else {
            holder.dv_service.setVisibility(View.VISIBLE);
            holder.contentView.setBackgroundResource(R.color.bg_white);
            holder.tv_service_name.setPadding(0, 0, 0, 0);
            holder.tv_service_name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tv_service_price.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.iv_service_count.setVisibility(View.GONE);
            holder.tv_service_count.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
        }
        // Cards are numbered from 1 in list order.
        holder.tv_service_count.setText(""+(position+1));
        // The number badge is hidden when the list holds a single entry.
        if(datas.size()<2){
            holder.fl_service_count.setVisibility(View.GONE);
        } else {
            holder.fl_service_count.setVisibility(View.VISIBLE);
        }

        holder.tv_service_name.setText(data.getOrderName());
        holder.tv_service_price.setText("￥"+data.getOrderGoodsPrice());
        // The discount line appears only for orders with isUsedDiscount true. Its HTML is reduced
        // to plain text through toString, so markup styling is dropped, unlike ServicePayAdapter,
        // which keeps the styled text.
        if(data.isUsedDiscount()){
            holder.tv_discount.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(data.getDiscountDisplay())){
                holder.tv_discount.setText(Html.fromHtml(data.getDiscountDisplay()).toString());
            } else {
                holder.tv_discount.setText("");
            }
        } else {
            holder.tv_discount.setVisibility(View.GONE);
        }

        // The listener receives the position captured at bind time. It must call setCurIndex
        // itself if the highlight should follow the click.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_service_pay_op, parent, false);
        ServiceViewHolder holder = new ServiceViewHolder(view);
        holder.tv_service_name = (TextView) ViewFindUtils.find(view, R.id.tv_service_name);
        holder.tv_service_price = (TextView) ViewFindUtils.find(view, R.id.tv_service_price);
        holder.tv_discount = (TextView) ViewFindUtils.find(view, R.id.tv_discount);
        holder.tv_service_count = (TextView) ViewFindUtils.find(view, R.id.tv_service_count);
        // dv_service and fl_service_count are kept as plain Views because only their visibility is
        // changed.
        holder.dv_service = ViewFindUtils.find(view, R.id.dv_service);
        holder.fl_service_count = ViewFindUtils.find(view, R.id.fl_service_count);
        holder.iv_service_count = (ImageView) ViewFindUtils.find(view, R.id.iv_service_count);
        return holder;
    }

    final class ServiceViewHolder extends RecyclerView.ViewHolder{
        TextView tv_service_name;
        TextView tv_service_price;
        TextView tv_discount;
        TextView tv_service_count;
        ImageView iv_service_count;
        View dv_service;
        View fl_service_count;
        View contentView;

        public ServiceViewHolder(View view) {
            super(view);
            contentView=view;
        }
    }
}
