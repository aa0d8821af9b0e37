/*
 * Lists BackAndBuyDetails records in mywallte_wallteitem rows, showing payment method, date,
 * amount and order number. Rows are recycled through a MyPhotovoltaicItem holder that is injected
 * once by xUtils and kept in the row tag. Values are copied straight into the TextViews on each
 * bind, with no blank handling.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.BackAndBuyDetails;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 
 * 类说明 ：返利余额显示列表界面
 * 
 */
public class MyBackAndPayAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * The list is held by reference, so later edits by the caller show once the view redraws.
	 */
	List<BackAndBuyDetails> photovoltaicList;

	public MyBackAndPayAdapter(Context context,
			List<BackAndBuyDetails> photovoltaicList) {
		this.mContext = context;
		this.photovoltaicList = photovoltaicList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return photovoltaicList.size();
	}

	@Override
	public Object getItem(int position) {
		return photovoltaicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyPhotovoltaicItem myPhotovoltaicItem;
		if (convertView == null) {
			myPhotovoltaicItem = new MyPhotovoltaicItem();
			convertView = mInflater.inflate(R.layout.mywallte_wallteitem, null);
			ViewUtils.inject(myPhotovoltaicItem, convertView);
			convertView.setTag(myPhotovoltaicItem);
		} else {
			myPhotovoltaicItem = (MyPhotovoltaicItem) convertView.getTag();
		}
		BackAndBuyDetails myPhotovoltaic = (BackAndBuyDetails) getItem(position);
		// txtType shows the payment method, not a separate type field.
		myPhotovoltaicItem.txtType.setText(myPhotovoltaic.getPaymethod());
		myPhotovoltaicItem.txtDate.setText(myPhotovoltaic.getAdddate());
		myPhotovoltaicItem.txtMoney.setText(myPhotovoltaic.getMoneys());
		myPhotovoltaicItem.txtOrderId.setText(myPhotovoltaic.getOrdernum());
		// All four texts are overwritten on each call, so a recycled row never shows the previous
		// record's values.
		return convertView;
	}

	/**
	 * Maps the four wallet-row TextViews by id for ViewUtils.inject.
	 */
	private class MyPhotovoltaicItem {
		@ViewInject(R.id.txt_wallte_item_name)
		TextView txtType;
		@ViewInject(R.id.txt_wallte_item_time)
		TextView txtDate;
		@ViewInject(R.id.txt_wallte_item_money)
		TextView txtMoney;
		@ViewInject(R.id.txt_wallte_item_id)
		TextView txtOrderId;
	}

}
