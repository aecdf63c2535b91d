/*
 * Binds a list of goods into rows showing image, name, formatted price, stock and sales count.
 * Callers fill the backing list through addAll and clear, and choose each time whether to notify
 * the attached view. getView reuses each row's view holder, so view lookups happen once per
 * inflated row. Images are loaded with Picasso, and a default photo covers missing or failed
 * loads.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.Goods;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class StoreGoodsListAdapter extends BaseAdapter {

    /**
     * Starts empty and is never replaced, so getCount is zero until addAll succeeds.
     */
    private List<Goods> mData = new ArrayList<Goods>();
    private Context mContext;

    private OnEditListener mOnEditListener;

    public StoreGoodsListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null or empty input is ignored with no notification. Pass false for isNotify when batching a
     * clear with an add, so the view refreshes only once.
     */
    public void addAll(Collection<Goods> data, boolean isNotify) {
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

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
    public Goods getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay stable across clear and addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_xlistview_goods, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_goods_list_item);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_list_item_name);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_goods_list_item_price);
            viewHolder.tvStorage = (TextView) convertView.findViewById(R.id.tv_goods_list_item_storage);
            viewHolder.tvSalesNumber = (TextView) convertView.findViewById(R.id.tv_goods_list_item_salenum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Goods data = getItem(position);

        loadImage(viewHolder.ivImg, data.getGoods_image());
        viewHolder.tvName.setText(data.getGoods_name());
        // The price string is parsed as a double before formatting, so a non-numeric or null price
        // throws here and the row fails to bind.
        viewHolder.tvPrice.setText(PublicUtils.getThousandFormatString(Double.parseDouble(data.getGoods_price()), true));
        // Formats with Locale.CHINA so the output does not depend on the device locale. The
        // resource string must hold a placeholder that matches the storage value's type.
        viewHolder.tvStorage.setText(String.format(Locale.CHINA, mContext.getString(R.string.str_my_goods_storage), data.getGoods_storage()));
        viewHolder.tvSalesNumber.setText(String.format(Locale.CHINA, mContext.getString(R.string.str_sold_count_format), data.getGoods_salenum()));

        return convertView;
    }

    /**
     * 加载图片
     */
    private void loadImage(ImageView iv, String path) {
        // Cancelling first stops a pending Picasso request for a recycled row from later
        // overwriting the default photo.
        if (StringUtils.isEmpty(path)) {
            Picasso.with(mContext).cancelRequest(iv);
            iv.setImageResource(R.drawable.defaultphoto);
            return;
        }
        Picasso.with(mContext).load(path).error(R.drawable.defaultphoto).into(iv);
    }

    public static interface OnEditListener {
        void onEdit(Goods data, int position);
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        mOnEditListener = onEditListener;
    }

    private class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvPrice;
        TextView tvStorage;
        TextView tvSalesNumber;
    }
}
