/*
 * Renders coupon rows for one of three tabs (unused, used or expired), chosen by showTag; the tab
 * applies to every row, not to each coupon. Rows come from a list that updateDataList replaces by
 * reference. Neither that method nor setShowTag redraws, so their changes show on the next
 * notifyDataSetChanged or rebind. Child views are looked up once per inflated row, when a tiled
 * top-strip background is also built. Each bind then sets colors, text, badge visibility, the
 * detail link and the transfer handler from the coupon's fields. switchTextStyle toggles between
 * the gray look used by the used and expired tabs and the normal look.
 */
package com.velravia.evalet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.entity.CouponListData;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.utils.ViewUtils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    public static final String COUPON_TYPE_UNUSED = "0";          // 未使用
    public static final String COUPON_TYPE_USED = "1";            // 已使用
    public static final String COUPON_TYPE_EXPRIE = "2";          // 已过期

    public interface OnCouponClickListener {
        void onXferCilck(View view, long couponId);
    }

    private Context context = null;
    private List<CouponListData> list = null;
    /**
     * Defaults to the unused tab, which is the only tab that shows the expiring badge.
     */
    private String showTag = COUPON_TYPE_UNUSED;
    /**
     * Optional; when it is null at bind time, share buttons get no click handler.
     */
    private OnCouponClickListener couponClickListener;


    public CouponAdapter(Context context, List<CouponListData> list) {
        this.context = context;
        this.list = list;
    }

    public void setCouponClickListener(OnCouponClickListener couponClickListener) {
        this.couponClickListener = couponClickListener;
    }

    public void setShowTag(String showTag) {
        this.showTag = showTag;
    }

    public void updateDataList(List<CouponListData> list) {
        this.list = list;
    }

    public List<CouponListData> getDataList() {
        return this.list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the coupon's own id is passed only through the transfer
        // callback.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_coupon, null);
            viewHolder.iv_bind = ViewFindUtils.find(convertView, R.id.iv_bind);
            viewHolder.iv_kuai_guo_qi = ViewFindUtils.find(convertView, R.id.iv_kuai_guo_qi);
            viewHolder.iv_item_coupon_quan_tips = ViewFindUtils.find(convertView, R.id.iv_item_coupon_quan_tips);
            viewHolder.iv_item_coupon_quan_top = ViewFindUtils.find(convertView, R.id.iv_item_coupon_quan_top);

            // The tiled bitmap is built once per inflated row, not on each bind, and spans the
            // screen width held in VariableData. It is applied only when the drawable is a
            // BitmapDrawable; otherwise the top strip keeps its layout background.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_quan_item_top);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Bitmap repeaterBmp = ViewUtils.createRepeater(VariableData.getInstance().getScreenWidth(), bitmap);
                viewHolder.iv_item_coupon_quan_top.setBackground(new BitmapDrawable(context.getResources(), repeaterBmp));
            }

            viewHolder.text_item_coupon_type = ViewFindUtils.find(convertView, R.id.text_item_coupon_type);
            viewHolder.tv_remaining_days = ViewFindUtils.find(convertView, R.id.tv_remaining_days);
            viewHolder.text_item_coupon_name = ViewFindUtils.find(convertView, R.id.text_item_coupon_name);
            viewHolder.tv_item_coupon_vip_tips = ViewFindUtils.find(convertView, R.id.tv_item_coupon_vip_tips);
            viewHolder.text_item_coupon_des = ViewFindUtils.find(convertView, R.id.text_item_coupon_des);
            viewHolder.text_item_coupon_validitytime = ViewFindUtils.find(convertView, R.id.text_item_coupon_validitytime);
            viewHolder.text_more_detail = ViewFindUtils.find(convertView, R.id.text_more_detail);
            viewHolder.rll_item_coupon_quan = ViewFindUtils.find(convertView, R.id.rll_item_coupon_quan);
            viewHolder.rll_item_coupon_quan_top = ViewFindUtils.find(convertView, R.id.rll_item_coupon_quan_top);
            viewHolder.btn_share = ViewFindUtils.find(convertView, R.id.btn_share);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CouponListData mCouponListData = list.get(position);

        // One color drives both the top strip background and the type label text, so the two
        // always match for a coupon.
        int bgColor = ViewUtils.parseColorToInt(mCouponListData.getNameColor()
                , context.getResources().getColor(R.color.textcolor_gray));
        viewHolder.rll_item_coupon_quan_top.setBackgroundColor(bgColor);
        viewHolder.text_item_coupon_type.setText(mCouponListData.getCouponTypeDisplay());
        viewHolder.text_item_coupon_type.setTextColor(bgColor);
        // Every visibility is set in both branches because rows are recycled and would otherwise
        // keep the last coupon's state.
        if (mCouponListData.isBind()) {
            viewHolder.iv_bind.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_bind.setVisibility(View.GONE);
        }

        // The transfer button shows only for coupons that report canXfer.
        if (mCouponListData.canXfer()) {
            viewHolder.btn_share.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btn_share.setVisibility(View.GONE);
        }

        // Name and extra are joined with no separator between them.
        viewHolder.text_item_coupon_name.setText(mCouponListData.getCouponName() + mCouponListData.getCouponNameExtra());

        // An empty remaining-days value hides the view rather than showing blank text.
        if (!TextUtils.isEmpty(mCouponListData.getRemainingDays())) {
            viewHolder.tv_remaining_days.setVisibility(View.VISIBLE);
            viewHolder.tv_remaining_days.setText(mCouponListData.getRemainingDays());
        } else {
            viewHolder.tv_remaining_days.setVisibility(View.GONE);
        }

        // Only LOUNGE coupons show the code line, which is built from the short code.
        if ("LOUNGE".equals(mCouponListData.getCouponType())) {
            viewHolder.tv_item_coupon_vip_tips.setText(
                    "券码：" + mCouponListData.getShortCode() + "（使用服务凭证）");
            viewHolder.tv_item_coupon_vip_tips.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_item_coupon_vip_tips.setVisibility(View.GONE);
        }

        viewHolder.text_item_coupon_validitytime.setText("有效期："
                + mCouponListData.getBingeValidityTimeDisplay()
                + "至" + mCouponListData.getEndValidityTimeDisplay());

        // The detail link shows for a bound VOUCHER, PARKER or TRANSFER coupon, or for any coupon
        // with a non-empty detail URL. For example, an unbound VOUCHER with an empty URL hides it.
        // No click handler for it is set here.
        if (mCouponListData.isBind()
                && ("VOUCHER".equals(mCouponListData.getCouponType())
                || "PARKER".equals(mCouponListData.getCouponType())
                || "TRANSFER".equals(mCouponListData.getCouponType()))) {
            viewHolder.text_more_detail.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(mCouponListData.getDetailUrl())) {
            viewHolder.text_more_detail.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text_more_detail.setVisibility(View.GONE);
        }

        // If showTag matches none of the three codes, the tip image, the expiring badge and the
        // text style keep whatever the recycled row last had.
        if (COUPON_TYPE_UNUSED.equals(showTag)) {
            viewHolder.iv_item_coupon_quan_tips.setVisibility(View.GONE);
            if (mCouponListData.isExpiring()) {
                viewHolder.iv_kuai_guo_qi.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_kuai_guo_qi.setVisibility(View.GONE);
            }
            switchTextStyle(viewHolder, false);
        } else if (COUPON_TYPE_USED.equals(showTag)) {
            viewHolder.iv_item_coupon_quan_tips.setVisibility(View.VISIBLE);
            viewHolder.iv_item_coupon_quan_tips.setImageResource(R.drawable.icon_quan_used);
            viewHolder.iv_kuai_guo_qi.setVisibility(View.GONE);
            switchTextStyle(viewHolder, true);
        } else if (COUPON_TYPE_EXPRIE.equals(showTag)) {
            viewHolder.iv_item_coupon_quan_tips.setVisibility(View.VISIBLE);
            viewHolder.iv_item_coupon_quan_tips.setImageResource(R.drawable.icon_quan_expire);
            viewHolder.iv_kuai_guo_qi.setVisibility(View.GONE);
            switchTextStyle(viewHolder, true);
        }

        viewHolder.text_item_coupon_des.setText(mCouponListData.getDescription());

        // The handler reports the coupon's id, not its position, and is attached only if a
        // listener is already set when the row binds.
        if (couponClickListener != null) {
            viewHolder.btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponClickListener.onXferCilck(v, mCouponListData.getId());
                }
            });
        }

        return convertView;
    }

    /**
     * The gray look (bUsed true) covers both the used and expired tabs; the normal look uses black
     * text, a separate color for the VIP tip line and the normal content background.
     */
    private void switchTextStyle(ViewHolder viewHolder, boolean bUsed) {
        if (bUsed) {
            viewHolder.text_item_coupon_name.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
            viewHolder.text_item_coupon_validitytime.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
            viewHolder.text_item_coupon_des.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
            viewHolder.tv_item_coupon_vip_tips.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
            viewHolder.rll_item_coupon_quan.setBackgroundResource(R.drawable.bg_vip_quan_content_gray);
        } else {
            viewHolder.text_item_coupon_name.setTextColor(context.getResources().getColor(R.color.theme_black));
            viewHolder.text_item_coupon_validitytime.setTextColor(context.getResources().getColor(R.color.theme_black));
            viewHolder.text_item_coupon_des.setTextColor(context.getResources().getColor(R.color.theme_black));
            viewHolder.tv_item_coupon_vip_tips.setTextColor(context.getResources().getColor(R.color.textcolor_quan_vip));
            viewHolder.rll_item_coupon_quan.setBackgroundResource(R.drawable.bg_vip_quan_content);
        }
    }

    private static final class ViewHolder {
        // 是否已绑定
        ImageView iv_bind;
        // 快要过期
        ImageView iv_kuai_guo_qi;
        // 已使用 ? 已过期 ?
        ImageView iv_item_coupon_quan_tips;
        // 券 最上层
        ImageView iv_item_coupon_quan_top;
        // 类型名称
        TextView text_item_coupon_type;
        // 剩余时间
        TextView tv_remaining_days;
        // 券名称
        TextView text_item_coupon_name;
        // VIP 券码
        TextView tv_item_coupon_vip_tips;
        // 描述
        TextView text_item_coupon_des;
        // 有效期
        TextView text_item_coupon_validitytime;
        // 查看详情
        TextView text_more_detail;
        // 转让按钮
        Button btn_share;
        /**
         * The first layout is the content area whose background switchTextStyle swaps; the second
         * is the top strip tinted with the coupon's name color.
         */
        RelativeLayout rll_item_coupon_quan, rll_item_coupon_quan_top;
    }

}
