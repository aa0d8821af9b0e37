/*
 * Shows each bound bank card next to a radio button, as its bank name, a savings or credit label
 * and the last four digits of its account number. Each button's checked state comes from a map
 * keyed by account number. The caller owns that map and can read it back through
 * getSubjectItemMap. A null card list is replaced by an empty one, so the adapter shows no rows.
 */
package com.mirolio.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectBankCardListAdapter extends BaseAdapter {
	private Context context;
	private HashMap<String, Boolean> map;
	private ArrayList<BankCardEntity> mList;	//绑定银行卡列表

	
	public SelectBankCardListAdapter(Context context,ArrayList<BankCardEntity> mList,HashMap<String, Boolean> map){
		this.context = context;
		this.map = map;
		if(mList!=null){
			this.mList = mList;
		}else{
			this.mList = new ArrayList<BankCardEntity>();
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardEntity mEntity = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, MResource.getIdByName(context, "layout", "selector_bankcard_list_item"), null);
			holder = new ViewHolder();
			holder.mBankNoTv = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "selector_bankcard_list_item_tv"));
			holder.mRb = (RadioButton) convertView.findViewById(MResource.getIdByName(context, "id", "pay_set_pay_pwd_checkBox_cb"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The account number needs at least four characters. For example, "6222001234" yields
		// "1234".
		String result = mEntity.getAccountno().substring(mEntity.getAccountno().length()-4, mEntity.getAccountno().length());
		String bankStr = "";
		// Only cardtype "0" gets the savings label. Every other value, including null, gets the
		// credit label.
		if("0".equals(mEntity.getCardtype())){
			bankStr = mEntity.getBankName()+"储蓄卡"+ " ("+result+")";
		}else{
			bankStr = mEntity.getBankName()+"信用卡"+ " ("+result+")";
		}
		holder.mBankNoTv.setText(bankStr);
		// Every displayed account number needs an entry in map, because the Boolean is unboxed
		// here.
		holder.mRb.setChecked(map.get(mEntity.getAccountno()));
		return convertView;
	}
	
	/**
	 * 得到每个Item是否被选中的map
	 * @return
	 */
	public HashMap<String, Boolean> getSubjectItemMap() {
		return map;
	}

	public class ViewHolder {
		TextView mBankNoTv;
		public RadioButton mRb;
	}

}
