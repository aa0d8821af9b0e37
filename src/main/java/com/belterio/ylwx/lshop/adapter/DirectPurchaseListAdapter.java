/*
 * Binds a list of DirectPurchaseInfo records to rows of the balance_charge layout for a ListView.
 * getView reuses a recycled row's ItemHolder, found through the view tag, or builds one whose
 * TextView fields xUtils fills from their @ViewInject ids. It then writes the record's date,
 * amount, order number and payment method into that holder's views.
 */
package com.belterio.ylwx.lshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.DirectPurchaseInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class DirectPurchaseListAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<DirectPurchaseInfo> mDirectList;

	public DirectPurchaseListAdapter(Context context, ArrayList<DirectPurchaseInfo> directList) {
		mDirectList = directList;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return mDirectList == null ? 0 : mDirectList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDirectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DirectPurchaseInfo info = mDirectList.get(position);

		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.balance_charge, null);
			holder = new ItemHolder(convertView, info);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Reassigned on every bind so a recycled holder refers to this position's record, not the
		// one it was first built for.
		holder.info = info;
		convertView.setTag(holder);
		holder.time.setText(info.getAdddate());
		holder.chargeMoney.setText(info.getMoneys());
		holder.orderNum.setText(info.getOrdernum());
		holder.recordType.setText(info.getPaymethod());
		return convertView;
	}

	private class ItemHolder {

		@ViewInject(R.id.time)
		private TextView time;
		@ViewInject(R.id.chargeMoney)
		private TextView chargeMoney;
		@ViewInject(R.id.orderNum)
		private TextView orderNum;
		@ViewInject(R.id.recordType)
		private TextView recordType;

		DirectPurchaseInfo info;

		private ItemHolder(View view, DirectPurchaseInfo info) {
			// Fills the annotated fields by looking up each id in the inflated row; this must run
			// before getView writes any text.
			ViewUtils.inject(this, view);
			this.info = info;
		}

	}
}
