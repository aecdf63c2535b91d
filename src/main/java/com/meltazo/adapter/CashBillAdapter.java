/*
 * Shows cash bill entries in a list, with each row giving an entry's time, amount and description.
 * The list given to the constructor is read directly for the count, for items and on every bind. A
 * single LayoutInflater is built up front and used for all row inflation.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.ItemForCashBill;

import java.util.List;

public class CashBillAdapter extends BaseAdapter {

    private Context mContext;

    private List<ItemForCashBill> mList;

    private LayoutInflater mInflater;

    public CashBillAdapter(Context mContext, List<ItemForCashBill> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read without a check.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int postion, View convertview, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertview == null) {
            convertview = mInflater.inflate(R.layout.item_xlistview_cashbill, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertview.findViewById(R.id.tv_time);
            holder.tv_amount = (TextView) convertview.findViewById(R.id.tv_amount);
            holder.tv_typename = (TextView) convertview.findViewById(R.id.tv_typename);
            holder.ll_content=(LinearLayout)convertview.findViewById(R.id.ll_content);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        holder.tv_time.setText(mList.get(postion).getAdd_time());
        // The amount string is parsed and shown with two decimals and a trailing space in the
        // default locale, so "12.5" becomes "12.50 ". A non-numeric or null amount throws instead.
        holder.tv_amount.setText(String.format("%.2f ",Double.parseDouble(mList.get(postion).getLg_av_amount())));
        holder.tv_typename.setText(mList.get(postion).getLg_desc());

        return convertview;
    }

    public static class ViewHolder {
        TextView tv_time;
        TextView tv_amount;
        TextView tv_typename;
        LinearLayout ll_content;
    }

}
