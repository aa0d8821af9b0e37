/*
 * Supplies an Android list view with one row per MyRebatesInfo record, showing its order number,
 * add date, amount and payment method. getView inflates activity_telrebates_item only when no
 * recycled row is offered. In that case it binds the row's TextViews into a MyRebatesHolder
 * through xUtils injection and stores the holder in the row tag, so reused rows skip the lookup.
 */
package com.belterio.ylwx.lshop.adapter.telrebates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.usercenter.MyRebatesInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 
 * 类说明 ：手机充值返利列表
 * 
 */
public class MyRebatesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater lif;
	private List<MyRebatesInfo> list;

	public MyRebatesAdapter(Context context, List<MyRebatesInfo> list) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it appear on the next
		// redraw.
		this.list = list;
		this.lif = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyRebatesHolder hold;
		if (convertView == null) {
			hold = new MyRebatesHolder();
			convertView = lif.inflate(R.layout.activity_telrebates_item, null);
			ViewUtils.inject(hold, convertView);
			convertView.setTag(hold);
		}else{
			// A recycled row already carries the holder that was attached to its tag when it was
			// first inflated.
			hold = (MyRebatesHolder) convertView.getTag();
		}
		//订单编号
		if (!list.get(position).getOrdernum().equals(""))
			hold.txt_rebates_ordernum.setText(list.get(position).getOrdernum());
		else
			hold.txt_rebates_ordernum.setText("");
		//加入时间
		if (!list.get(position).getAdddate().equals(""))
			hold.txt_rebates_adddate.setText(list.get(position).getAdddate());
		else
			hold.txt_rebates_adddate.setText("");
		//充值金额
		if (!list.get(position).getMoneys().equals(""))
			hold.txt_rebates_moneys.setText(list.get(position).getMoneys());
		else
			hold.txt_rebates_moneys.setText("");
		//支付方式
		if (!list.get(position).getPaymethod().equals(""))
			hold.txt_rebates_paymethod.setText(list.get(position).getPaymethod());
		else
			hold.txt_rebates_paymethod.setText("");
		// All four fields are rewritten above for every call, so no text from the row's previous
		// item survives reuse.
		return convertView;
	}

	private class MyRebatesHolder {
		@ViewInject(R.id.txt_rebates_ordernum)
		private TextView txt_rebates_ordernum;
		@ViewInject(R.id.txt_rebates_adddate)
		private TextView txt_rebates_adddate;
		@ViewInject(R.id.txt_rebates_moneys)
		private TextView txt_rebates_moneys;
		@ViewInject(R.id.txt_rebates_paymethod)
		private TextView txt_rebates_paymethod;
	}
}
