/*
 * Shows bank card records in list rows with a bank icon, the bank name, a masked card number and a
 * card type label. The adapter keeps the caller's list itself rather than a copy, so remove
 * deletes from that list too and then redraws. Rows are recycled through a ViewHolder kept in each
 * row's tag.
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
import com.meltazo.entity.ResultForMyBankCard;
import com.meltazo.main.Config;

import java.util.List;

public class MyBankCardAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;
	private Context context;
	private List<ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList> list;

	
	
	public MyBankCardAdapter(Context context,List<ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only an index below the list size is removed; a null list or a larger index returns without
	 * a redraw.
	 */
	public void remove(int i){
		if(list!=null && list.size()>i){
			list.remove(i);
            this.notifyDataSetChanged();	
		}else{
			return;
		}
	}

	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a fresh row is inflated; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_xlistview_mybankcard, null);
			holder.iv_bank = (ImageView) convertView.findViewById(R.id.iv_bank);
			holder.tv_bankname = (TextView) convertView
					.findViewById(R.id.tv_bankname);
			holder.tv_cardno = (TextView) convertView
					.findViewById(R.id.tv_cardno);
			holder.tv_cardtype = (TextView) convertView
					.findViewById(R.id.tv_cardtype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String bank_name = list.get(position).getBank_name();
		holder.tv_bankname.setText(bank_name);
		// A bank name with no entry in the mapping shows no icon.
		Integer bankIcon = Config.BACK_ICON_MAPPING.get(bank_name);
		// Clearing the image on a miss matters because a recycled row would otherwise keep the
		// previous card's icon.
		if(bankIcon != null){
			holder.iv_bank.setImageResource(bankIcon);
		}else {
			holder.iv_bank.setImageDrawable(null);
		}

		String cardno=list.get(position).getAccount_no();

		StringBuffer xing = new StringBuffer();
		for (int i = 0; i < cardno.length(); i++) {
			xing.append("*");
			if (i % 4 == 0) {
				xing.append(" ");
			}
		}

		// The account number is shown as stored, after a fixed masked prefix; for example "1234"
		// displays as "**** **** **** 1234".
		holder.tv_cardno.setText("**** **** **** "+list.get(position).getAccount_no());
		
		String type=list.get(position).getCard_type();
		// Type "1" shows as credit card, "2" as debit card and others no text; the type must not be null.
		if(type.equals("1")){
			holder.tv_cardtype.setText("信用卡");

		}else if(type.equals("2")){
			holder.tv_cardtype.setText("借记卡");
		}else {
			holder.tv_cardtype.setText("");
		}

		return convertView;
	}


	public static class ViewHolder{
		ImageView iv_bank;
		TextView tv_bankname;
		TextView tv_cardno;
		TextView tv_cardtype;
	}
}
