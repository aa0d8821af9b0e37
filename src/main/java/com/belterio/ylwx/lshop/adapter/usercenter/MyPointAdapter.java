/*
 * Shows point records using the same row layout as the wallet list, binding each record's name,
 * date, point amount and order number. Rows are reused through a holder kept in the view tag.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyPointRecord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyPointAdapter extends BaseAdapter {

	/**
	 * These fields have package access, so other classes in this package can read them.
	 */
	Context mContext;
	LayoutInflater mInflater;
	List<MyPointRecord> myPointList;
	
	public MyPointAdapter(Context context,List<MyPointRecord> pointList){
		this.mContext = context;
		this.myPointList = pointList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return myPointList.size();
	}

	@Override
	public Object getItem(int position) {
		return myPointList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPointItem mySalaryItem=null;
		// Only a missing convertView leads to inflating and injecting; recycled rows reuse the
		// holder saved in their tag.
		if(convertView==null){
			mySalaryItem = new MyPointItem();
			// Uses the wallet item layout, so the ids injected below are the txt_wallte_item ones
			// that the recharge list also uses.
			convertView = mInflater.inflate(R.layout.mywallte_wallteitem, null);  
			ViewUtils.inject(mySalaryItem, convertView);
			convertView.setTag(mySalaryItem);
		}else{
			mySalaryItem = (MyPointItem)convertView.getTag();
		}
		MyPointRecord mySalary = (MyPointRecord)getItem(position);
		mySalaryItem.txtType.setText(mySalary.getName());
		mySalaryItem.txtDate.setText(mySalary.getDate());
		// The point value goes into the money field of the shared layout.
		mySalaryItem.txtMoney.setText(mySalary.getIntegral());
		mySalaryItem.txtOrderId.setText(mySalary.getOrdernum());
		return convertView;
	}

	/**
	 * Holder for the wallet item views, filled by ViewUtils.inject.
	 */
	private class MyPointItem{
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
