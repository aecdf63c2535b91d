/*
 * Lists a user's bank cards to choose from. Each row shows the bank name and logo, a masked card
 * number, the card type and a tick. The logo is looked up by bank name in
 * Config.BACK_ICON_MAPPING, and the checked image appears only on the row whose position equals
 * selectedPosition. The selection starts at the first card and changes through
 * setSelectedPosition, which does not redraw the list; the caller must trigger that.
 */
package com.meltazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.entity.ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList;
import com.meltazo.main.Config;

import java.util.List;

public class SelectBankCardAdapter extends BaseAdapter {
    private List<ItemForMyBankList> list;
    private LayoutInflater inflater;
    /**
     * Not checked against the list size; a value past the end leaves every row unticked.
     */
    private int selectedPosition = 0; // 首张卡被选中
    private Context context;

    public SelectBankCardAdapter(Context context, List<ItemForMyBankList> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null.
        return list.size();
    }

    @Override
    public ItemForMyBankList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_selectbankcard, null);
            viewHolder.iv_bank = (ImageView) convertView.findViewById(R.id.iv_bank);
            viewHolder.tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
            viewHolder.tv_cardno = (TextView) convertView.findViewById(R.id.tv_cardno);
            viewHolder.tv_cardtype = (TextView) convertView.findViewById(R.id.tv_cardtype);
            viewHolder.iv_tick = (ImageView) convertView.findViewById(R.id.iv_tick);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }


        String bankName = list.get(position).getBank_name(); // 农业银行
        viewHolder.tv_bankname.setText(bankName);
        // Clearing the drawable for unmapped banks matters, because otherwise a recycled row would
        // keep the previous bank's logo.
        Integer res = Config.BACK_ICON_MAPPING.get(bankName);
        if(res != null) {
            viewHolder.iv_bank.setImageResource(res);
        }else {
            viewHolder.iv_bank.setImageDrawable(null);
        }

        // 加上 *****
        final String cardno = list.get(position).getAccount_no();
        final StringBuffer xing = new StringBuffer();
        for(int i=0; i<cardno.length(); i++) {
            xing.append("*");
            if(i%4==0) {
                xing.append(" ");
            }
        }
        // Three fixed masked groups come before the stored account number as given, so a stored
        // value of "1234" reads "**** **** **** 1234".
        viewHolder.tv_cardno.setText("**** **** **** " + list.get(position).getAccount_no());

        String type = list.get(position).getCard_type();
        // "1" is a credit card and "2" a debit card; other values show no text. getCard_type must
        // not be null, because equals is called on it.
        if(type.equals("1")) {
            viewHolder.tv_cardtype.setText("信用卡");
        }else if(type.equals("2")) {
            viewHolder.tv_cardtype.setText("借记卡");
        }else {
            viewHolder.tv_cardtype.setText("");
        }

        // Each bind sets one of the two tick images, so a recycled row never keeps a stale tick.
        if(selectedPosition==position) {
            viewHolder.iv_tick.setImageResource(R.drawable.ic_check_checked);
        }else {
            viewHolder.iv_tick.setImageResource(R.drawable.ic_check_default);
        }
        return convertView;
    }

    /**
     * Caches a row's views and is stored in the row's tag.
     */
    public static class ViewHolder {
        ImageView iv_bank;
        TextView tv_bankname;
        TextView tv_cardno;
        TextView tv_cardtype;
        ImageView iv_tick;
    }

}
