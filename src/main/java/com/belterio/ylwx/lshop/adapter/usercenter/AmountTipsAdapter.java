/*
 * Shows a list of AmountTips balance-change records, one item_amounttips row each, with content,
 * money and sign-money texts. Rows are recycled through an AmountItem holder that is injected once
 * by xUtils and kept in the view tag. Every call to getView rebinds the three texts.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.AmountTips;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 
 * 类说明 ：余额变更记录
 * 
 */
public class AmountTipsAdapter extends BaseAdapter {

	private Context mContext;
	private List<AmountTips> mList;
	private LayoutInflater mInflater;

	public AmountTipsAdapter(Context context, List<AmountTips> tipsList) {
		mContext = context;
		// The list is held by reference, and getCount and getView read it live.
		mList = tipsList;
		mInflater = LayoutInflater.from(mContext);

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
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AmountItem mAmountItem;

		if (convertView == null) {
			mAmountItem = new AmountItem();
			convertView = mInflater.inflate(R.layout.item_amounttips, null);
			ViewUtils.inject(mAmountItem, convertView);
			convertView.setTag(mAmountItem);
		} else {
			mAmountItem = (AmountItem) convertView.getTag();
		}

		// When StringUtil.isNotBlank rejects a value, the view gets an empty string instead, which
		// also overwrites whatever a recycled row showed before.
		mAmountItem.txtContent.setText(StringUtil.isNotBlank(mList.get(position).getContent()) ? mList.get(position).getContent() : "");
		mAmountItem.txtBeforeBalance.setText(StringUtil.isNotBlank(mList.get(position).getMoney()) ? mList.get(position).getMoney() : "");
		mAmountItem.txtBeforeGiveBalance.setText(StringUtil.isNotBlank(mList.get(position).getSignMoney()) ? mList.get(position).getSignMoney() : "");
		

		return convertView;
	}

	/**
	 * Maps the three TextViews of item_amounttips by id. getMoney feeds txtBeforeBalance and
	 * getSignMoney feeds txtBeforeGiveBalance.
	 */
	private class AmountItem {
		@ViewInject(R.id.txt_amounttips_content)
		TextView txtContent;
		@ViewInject(R.id.txt_amounttips_beforbalance)
		TextView txtBeforeBalance;
		@ViewInject(R.id.txt_amounttips_beforgivebalance)
		TextView txtBeforeGiveBalance;
		
	}

}
