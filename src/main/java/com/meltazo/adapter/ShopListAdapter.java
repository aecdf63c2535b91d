/*
 * Shows a list of stores, each with a logo, a name, a star rating, a description, a distance and
 * up to two of its goods. The adapter owns its list. Callers fill it with addAll and empty it with
 * clear, and each call can notify the view or not, so several changes can share one refresh. Logos
 * load through Picasso, with a default photo when a store has no logo path or the load fails.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.Goods;
import com.meltazo.bean.Store;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ShopListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Owned by the adapter; addAll copies elements into it, so later changes to the caller's
     * collection do not show up here.
     */
    private List<Store> mData = new ArrayList<>();

    public ShopListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null or empty collection returns early without notifying, even when isNotify is true.
     */
    public void addAll(Collection<Store> collection, boolean isNotify) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        mData.addAll(collection);
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Passing false here and then calling addAll with true refreshes the view only once.
     */
    public void clear(boolean isNotify) {
        mData.clear();
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Store getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_xlistview_shop, null);

            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_shop_list_item);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_shop_list_item_name);
            viewHolder.rbGrade = (RatingBar) convertView.findViewById(R.id.rb_shop_list_item_grade);
            viewHolder.tvGrade = (TextView) convertView.findViewById(R.id.tv_shop_list_item_grade);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_shop_list_item_type);
            viewHolder.llProductItem1 = (LinearLayout) convertView.findViewById(R.id.ll_product_item1);
            viewHolder.tvProductRealPrice1 = (TextView) convertView.findViewById(R.id.tv_product_real_price1);
            viewHolder.tvProductMarketPrice1 = (TextView) convertView.findViewById(R.id.tv_product_market_price1);
            viewHolder.tvProductName1 = (TextView) convertView.findViewById(R.id.tv_product_name1);
            viewHolder.tvProductSoldCount1 = (TextView) convertView.findViewById(R.id.tv_product_sold_count1);
            viewHolder.llProductItem2 = (LinearLayout) convertView.findViewById(R.id.ll_product_item2);
            viewHolder.tvProductRealPrice2 = (TextView) convertView.findViewById(R.id.tv_product_real_price2);
            viewHolder.tvProductMarketPrice2 = (TextView) convertView.findViewById(R.id.tv_product_market_price2);
            viewHolder.tvProductName2 = (TextView) convertView.findViewById(R.id.tv_product_name2);
            viewHolder.tvProductSoldCount2 = (TextView) convertView.findViewById(R.id.tv_product_sold_count2);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Store store = getItem(position);
        // Called on every bind, so a recycled row never shows the previous store's logo.
        loadImage(viewHolder.ivImg, store.live_store_logo);
        // live_store_name takes precedence whenever it is non-null, even if it is empty.
        if (store.live_store_name != null) {
            viewHolder.tvName.setText(store.live_store_name);
        } else {
            viewHolder.tvName.setText(store.store_name);
        }
        String score = store.live_store_star;
        // A missing or empty star value counts as "5.0"; a non-numeric value makes
        // Float.parseFloat throw.
        if (StringUtils.isEmpty(score)) {
            score = "5.0";
        }
        viewHolder.rbGrade.setRating(Float.parseFloat(score));
        // Example: a score of "4" sets the bar to 4 stars and shows "4.0分".
        viewHolder.tvGrade.setText(String.format(Locale.CHINA, "%.1f分", Float.parseFloat(score)));

        viewHolder.tvType.setText(store.live_store_content);
        viewHolder.tvDistance.setText(store.distance);

        // With no goods list both product rows are hidden.
        if (store.goods_list == null) {
            viewHolder.llProductItem1.setVisibility(View.GONE);
            viewHolder.llProductItem2.setVisibility(View.GONE);
            // Returning early leaves a recycled row's product texts unchanged, but both rows are
            // hidden.
            return convertView;
        }
        // Each product row is shown or hidden on every bind, so a recycled row doesn't keep rows
        // from a store with more goods. For example, a store with one goods item shows row 1 and
        // hides row 2.
        if (store.goods_list.size() > 0) {
            viewHolder.llProductItem1.setVisibility(View.VISIBLE);
            Goods goods = store.goods_list.get(0);
            viewHolder.tvProductName1.setText(goods.getGoods_name());
            // goods_price must parse as a double; the parsed value goes through
            // PublicUtils.getTenThousandFormatString and is followed by the str_yuan text.
            viewHolder.tvProductRealPrice1
                    .setText(PublicUtils.getTenThousandFormatString(
                            Double.parseDouble(goods.getGoods_price()))
                            + mContext.getString(R.string.str_yuan));
            // The market price goes unchanged into the str_market_price format string.
            viewHolder.tvProductMarketPrice1.setText(
                    String.format(Locale.CHINA,
                            mContext.getString(R.string.str_market_price),
                            goods.getGoods_market_price()));
            viewHolder.tvProductSoldCount1
                    .setText(mContext.getString(R.string.str_sold_count)
                            + goods.getGoods_salenum());
        } else {
            viewHolder.llProductItem1.setVisibility(View.GONE);
        }

        // Same binding as the first row, using the second goods item.
        if (store.goods_list.size() > 1) {
            viewHolder.llProductItem2.setVisibility(View.VISIBLE);
            Goods goods = store.goods_list.get(1);
            viewHolder.tvProductName2.setText(goods.getGoods_name());
            viewHolder.tvProductRealPrice2
                    .setText(PublicUtils.getTenThousandFormatString(
                            Double.parseDouble(goods.getGoods_price()))
                            + mContext.getString(R.string.str_yuan));
            viewHolder.tvProductMarketPrice2.setText(
                    String.format(Locale.CHINA,
                            mContext.getString(R.string.str_market_price),
                            goods.getGoods_market_price()));
            viewHolder.tvProductSoldCount2
                    .setText(mContext.getString(R.string.str_sold_count)
                            + goods.getGoods_salenum());
        } else {
            viewHolder.llProductItem2.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * An empty path cancels any pending Picasso request on this view before setting the default
     * photo, so a load started for an earlier store in a recycled row cannot overwrite it
     * afterwards.
     */
    private void loadImage(ImageView iv, String iconPath) {
        if (StringUtils.isEmpty(iconPath)) {
            Picasso.with(mContext).cancelRequest(iv);
            iv.setImageResource(R.drawable.defaultphoto);
            return;
        }
        // A failed load shows the default photo through the error drawable.
        Picasso.with(mContext)
                .load(iconPath)
                .error(R.drawable.defaultphoto)
                .into(iv);
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvAddress;
        RatingBar rbGrade;
        TextView tvGrade;
        TextView tvType;
        LinearLayout llProductItem1;
        TextView tvProductRealPrice1;
        TextView tvProductMarketPrice1;
        TextView tvProductName1;
        TextView tvProductSoldCount1;
        LinearLayout llProductItem2;
        TextView tvProductRealPrice2;
        TextView tvProductMarketPrice2;
        TextView tvProductName2;
        TextView tvProductSoldCount2;
        TextView tvDistance;
    }
}
