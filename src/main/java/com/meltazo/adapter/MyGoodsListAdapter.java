/*
 * Shows the user's goods as list rows with a picture, name, description, id, price, storage, sales
 * count and an edit button. The hosting screen fills the list through addAll and clear, and either
 * call may skip the redraw so that several changes share one notifyDataSetChanged. getView
 * recycles rows through a ViewHolder in the row tag and loads pictures with Picasso, falling back
 * to a default image. Edit taps go to the single OnEditListener set through setOnEditListener, if
 * one is set.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

/**
 * My goods list adapter.
 */
public class MyGoodsListAdapter extends BaseAdapter {
    /**
     * This interface is on edit listener.
     */
    public interface OnEditListener {
        /**
         * This method is called when click edit button.
         * 
         * @param data
         * @param position
         */
        public void onEdit(Goods data, int position);
    }

    private Context mContext = null;
    private List<Goods> mData = new ArrayList<>();
    /**
     * May stay null, and edit taps are then ignored. Setting a new listener affects rows already
     * bound too, because the click handler reads this field at tap time.
     */
    private OnEditListener mOnEditListener;

    public MyGoodsListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null or empty input is ignored with no redraw; otherwise records are appended, so
     * clear(false) then addAll(page, true) redraws once with only the new page.
     */
    public void addAll(Collection<Goods> data, boolean changed) {
        if (data == null || data.isEmpty()) {
            return;
        }

        mData.addAll(data);
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void clear(boolean changed) {
        mData.clear();
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Goods getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row looks up its child views once and keeps them in a holder on its tag;
        // recycled rows reuse that holder.
        if (null == view) {
            view = View.inflate(mContext, R.layout.item_xlistview_my_goods,
                    null);
            holder = new ViewHolder();
            holder.ivImg = (ImageView) view
                    .findViewById(R.id.iv_goods_list_item);
            holder.tvName = (TextView) view
                    .findViewById(R.id.tv_goods_list_item_name);
            holder.tvDesc = (TextView) view
                    .findViewById(R.id.tv_goods_list_item_desc);
            holder.tvId = (TextView) view
                    .findViewById(R.id.tv_goods_list_item_id);
            holder.tvPrice = (TextView) view
                    .findViewById(R.id.tv_goods_list_item_price);
            holder.tvStorage = (TextView) view
                    .findViewById(R.id.tv_goods_list_item_storage);
            holder.tvSalesNumber = (TextView) view
                    .findViewById(R.id.tv_goods_list_item_salenum);
            holder.btnEdit = (Button) view
                    .findViewById(R.id.btn_goods_list_item_edit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Goods data = getItem(position);
        loadImage(holder.ivImg, data.getGoods_image());
        holder.tvName.setText(data.getGoods_name());
        holder.tvDesc.setText(data.getGoods_content());
        // The id, storage and sales texts each fill a format string from resources with the value,
        // using a fixed locale rather than the device's.
        holder.tvId.setText(String.format(Locale.CHINA,
                mContext.getString(R.string.str_my_goods_id),
                data.getGoods_id()));
        // The price must be numeric text, since Double.parseDouble throws on null or on text it
        // cannot parse.
        holder.tvPrice.setText(PublicUtils.getThousandFormatString(
                Double.parseDouble(data.getGoods_price()), true));
        holder.tvStorage.setText(String.format(Locale.CHINA,
                mContext.getString(R.string.str_my_goods_storage),
                data.getGoods_storage()));
        holder.tvSalesNumber.setText(String.format(Locale.CHINA,
                mContext.getString(R.string.str_my_goods_salenum),
                data.getGoods_salenum()));
        // The handler is rebound on each bind, so a recycled button reports the goods and position
        // it now shows.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mOnEditListener) {
                    mOnEditListener.onEdit(data, position);
                }
            }
        });
        return view;
    }

    /**
     * Cancelling the pending request before setting the default stops an earlier row's download
     * from landing on this recycled view later.
     */
    private void loadImage(ImageView iv, String url) {
        if (StringUtils.isEmpty(url)) {
            Picasso.with(mContext).cancelRequest(iv);
            iv.setImageResource(R.drawable.defaultphoto);
        } else {
            Picasso.with(mContext).load(url).error(R.drawable.defaultphoto)
                    .into(iv);
        }
    }

    private class ViewHolder {
        ImageView ivImg = null;
        TextView tvName = null;
        TextView tvDesc = null;
        TextView tvId = null;
        TextView tvPrice = null;
        TextView tvStorage = null;
        TextView tvSalesNumber = null;
        Button btnEdit = null;
    }

    /**
     * set on edit listener
     * 
     * @param listener
     */
    public void setOnEditListener(OnEditListener listener) {
        mOnEditListener = listener;
    }
}
