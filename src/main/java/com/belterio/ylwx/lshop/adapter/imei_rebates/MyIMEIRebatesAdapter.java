/*
 * Lists per-phone rebate records from IMEIRebates entries. Each row shows the device type name, a
 * fixed label, the IMEI and the remaining rebate. Row views are recycled with a holder kept in the
 * view tag and filled by xUtils injection. Every text field is written on each bind, and blank
 * values are written as "". This stops recycled rows from showing stale data from an earlier
 * record.
 */
package com.belterio.ylwx.lshop.adapter.imei_rebates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.IMEIRebates;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyIMEIRebatesAdapter extends BaseAdapter {
	private List<IMEIRebates> list;
	private LayoutInflater lif;
	private Context context;
	private String TAG = "MyIMEIRebatesAdapter";

	public MyIMEIRebatesAdapter(Context context, List<IMEIRebates> list) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		IMEIRebatesHolder holder;
		// New rows are inflated and injected once. Recycled rows take their holder back from the
		// tag.
		if (convertView == null) {
			holder = new IMEIRebatesHolder();
			convertView = lif.inflate(R.layout.activity_telrebates_imeirebates_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (IMEIRebatesHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			// A blank type name becomes "" rather than leaving the old text in place.
			holder.mTxtSheBei.setText(StringUtil.isNotBlank(list.get(position).getTypename())?list.get(position).getTypename():"");
			// The label text is set on every bind, replacing whatever the layout defines for that
			// view.
			holder.textView1.setText("串号:");
			// The IMEI and remaining-rebate fields are cleared when the value is blank.
			if(StringUtil.isNotBlank(list.get(position).getPhoneimei())){
				holder.txt_IMEI.setText(list.get(position).getPhoneimei());
			} else {
				holder.txt_IMEI.setText("");
			}
			if(StringUtil.isNotBlank(list.get(position).getSubback())){
				// The remaining rebate is shown exactly as the stored string, with no number
				// formatting.
				holder.txt_remain_rebates.setText(list.get(position).getSubback());
			} else {
				holder.txt_remain_rebates.setText("");
			}
		}

		return convertView;
	}

	/**
	 * The fields are private, but ViewUtils.inject still assigns them from the annotated ids.
	 */
	private class IMEIRebatesHolder {
		@ViewInject(R.id.txt_shebei)
		private TextView mTxtSheBei;
		@ViewInject(R.id.txt_IMEI)
		private TextView txt_IMEI;
		@ViewInject(R.id.textView1)
		private TextView textView1;
		@ViewInject(R.id.txt_remain_rebates)
		private TextView txt_remain_rebates;
	}

}
