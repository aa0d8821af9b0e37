/*
 * Shows recharge records in the wallet row layout, binding name, date, amount and order number for
 * each record. Rows are reused through a holder in the view tag. It matches the point list in
 * layout and ids and differs only in the entity type and in showing getMoney.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyRecharge;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyRechargeAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;
	List<MyRecharge> rechargeList;
	
	/**
	 * Keeps the caller's list; row count and contents follow it after notifyDataSetChanged.
	 */
	public MyRechargeAdapter(Context context,List<MyRecharge> myRechargeList){
		this.mContext = context;
		this.rechargeList = myRechargeList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return rechargeList.size();
	}

	@Override
	public Object getItem(int position) {
		return rechargeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyRechargeItem myRechargeItem = null;
		// A new row is inflated and injected once and keeps its holder in the tag; recycled rows
		// skip straight to binding.
		if(convertView == null){
			myRechargeItem = new MyRechargeItem();
			convertView = mInflater.inflate(R.layout.mywallte_wallteitem, null);
			ViewUtils.inject(myRechargeItem, convertView);
			convertView.setTag(myRechargeItem);
		}else{
			myRechargeItem = (MyRechargeItem)convertView.getTag();
		}
		MyRecharge myRecharge = (MyRecharge)getItem(position);
		myRechargeItem.txtType.setText(myRecharge.getName());
		myRechargeItem.txtDate.setText(myRecharge.getDate());
		// Unlike the point list, this field shows the recharge amount.
		myRechargeItem.txtMoney.setText(myRecharge.getMoney());
		myRechargeItem.txtOrderId.setText(myRecharge.getOrdernum());
		return convertView;
	}

	/**
	 * Holder for the shared wallet item ids, filled by ViewUtils.inject.
	 */
	private class MyRechargeItem{
		@ViewInject(R.id.txt_wallte_item_name)
		TextView txtType;
		@ViewInject(R.id.txt_wallte_item_time)
		TextView txtDate;
		@ViewInject(R.id.txt_wallte_item_id)
		TextView txtOrderId;
		@ViewInject(R.id.txt_wallte_item_money)
		TextView txtMoney;
	}

}
