/*
 * Adapts a caller-owned list of MyQuan records to rows of a list view, one inflated row per
 * record. Each row's four text views are found once through xUtils annotation injection and kept
 * in a holder on the row tag, so recycled rows skip the lookups. The adapter keeps the caller's
 * list reference, so the caller changes the list and then calls notifyDataSetChanged.
 */
package com.belterio.ylwx.lshop.ui.youhuiquan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyQuan;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyQuanAdapter extends BaseAdapter{


	Context mContext;
	List<MyQuan> quanList;
	LayoutInflater mInflater;
	
	public MyQuanAdapter(Context context,List<MyQuan> myQuanList){
		this.mContext = context;
		this.quanList = myQuanList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both branches give the list size. A null list throws here.
		return quanList.size()==0?0:quanList.size();
	}

	@Override
	public Object getItem(int position) {
		return quanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mywallte_wallteitem, null);
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		} else {
			// A recycled row already carries the holder that was injected when it was first
			// inflated.
			mHolder = (ViewHolder) convertView.getTag();
		}
		MyQuan myQuan = (MyQuan) getItem(position);
		
		// A blank field is shown as an empty string, so a recycled row never keeps text from its
		// last record.
		mHolder.txtType.setText(StringUtil.isNotBlank(myQuan.getFldPayMethod())?myQuan.getFldPayMethod():"");
		mHolder.txtMoney.setText(StringUtil.isNotBlank(myQuan.getFldMoney())?myQuan.getFldMoney():"");
		mHolder.txtOrderId.setText(StringUtil.isNotBlank(myQuan.getFldOrderNum())?myQuan.getFldOrderNum():"");
		mHolder.txtDate.setText(StringUtil.isNotBlank(myQuan.getFldAdddate())?myQuan.getFldAdddate():"");
		
		return convertView;
	}
	
	/**
	 * The field annotations bind each TextView to its id in the row layout when ViewUtils.inject
	 * runs.
	 */
	private class ViewHolder {
		@ViewInject(R.id.txt_wallte_item_name)
		TextView txtType;
		
		@ViewInject(R.id.txt_wallte_item_money)
		TextView txtMoney;
		
		@ViewInject(R.id.txt_wallte_item_id)
		TextView txtOrderId;
		
		@ViewInject(R.id.txt_wallte_item_time)
		TextView txtDate;
	}
}
