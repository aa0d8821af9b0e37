/*
 * Shows MySalary withdrawal records as rows in the wallet item layout, with payment method, date,
 * amount and the takemoney value. As in the other adapters, getView keeps an injected MySalaryItem
 * holder in each row's tag, so recycled rows skip inflation and injection.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MySalary;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 我的提现adapter
 */
public class MySalaryAdapter extends BaseAdapter{

	Context mContext ;
	/**
	 * Used by reference, so the rows reflect whatever the caller later puts in this list once the
	 * adapter is notified.
	 */
	List<MySalary> mySalaryList ;	
	LayoutInflater mInflater ;
	
	public MySalaryAdapter(Context context, List<MySalary> mySalaryList){
		this.mContext = context;
		this.mySalaryList = mySalaryList;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mySalaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mySalaryList.get(position);
	}

	@Override
	public long getItemId(int poition) {
		return poition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MySalaryItem mySalaryItem = null ;
		if(convertView == null){
			mySalaryItem = new MySalaryItem();
			convertView = mInflater.inflate(R.layout.mywallte_wallteitem, null);
			ViewUtils.inject(mySalaryItem, convertView);
			convertView.setTag(mySalaryItem);
		}else{
			mySalaryItem = (MySalaryItem)convertView.getTag();
		}
		
		MySalary  mySalary = (MySalary)getItem(position);
		// The shared layout's label view is hidden for this list, and it is reset on every bind
		// because recycled rows also pass through here.
		mySalaryItem.txtLable.setVisibility(View.GONE);
		mySalaryItem.txtType.setText(mySalary.getPaymethod());
		mySalaryItem.txtDate.setText(mySalary.getDate());
		mySalaryItem.txtMoney.setText(mySalary.getMoney());
		// The view named for an order id shows the takemoney field in this list.
		mySalaryItem.txtOrderId.setText(mySalary.getTakemoney());
		return convertView;
	}

	private class MySalaryItem{
		
		@ViewInject(R.id.txt_wallte_item_idlable)
		private TextView txtLable;
		
		@ViewInject(R.id.txt_wallte_item_name)
		private TextView txtType;
		
		@ViewInject(R.id.txt_wallte_item_id)
		private TextView txtOrderId;
		
		@ViewInject(R.id.txt_wallte_item_time)
		private TextView txtDate;
		
		@ViewInject(R.id.txt_wallte_item_money)
		private TextView txtMoney;
		
	}
}
