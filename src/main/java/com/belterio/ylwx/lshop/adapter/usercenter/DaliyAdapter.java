/*
 * Lays out one daliy_daliyitem cell per DaliyCheckInfo entry and labels each with its day number.
 * The checked flag decides both whether a row may be reused and which drawables it shows.
 * setCheckInfoList swaps the backing list, and the new list appears the next time the list view
 * asks the adapter for rows.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.DaliyCheckInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DaliyAdapter extends BaseAdapter {
	private List<DaliyCheckInfo> checkInfoList;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Only replaces the reference. Rows already on screen keep their content until the view
	 * redraws, for example after notifyDataSetChanged.
	 */
	public void setCheckInfoList(List<DaliyCheckInfo> checkInfoList) {
		this.checkInfoList = checkInfoList;
	}

	public DaliyAdapter(Context context, List<DaliyCheckInfo> checkList) {
		mContext = context;
		checkInfoList = checkList;

		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {

		return checkInfoList.size();
	}

	@Override
	public Object getItem(int position) {

		return checkInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DaliyItem daliyItem;
		// Checked entries never take a recycled row, because a reused row may carry the drawables
		// set for an unchecked entry in the else branch below.
		if (convertView == null || ((DaliyCheckInfo) getItem(position)).isCheck()) {
			daliyItem = new DaliyItem();
			convertView = mInflater.inflate(R.layout.daliy_daliyitem, null);
			ViewUtils.inject(daliyItem,convertView);
			convertView.setTag(daliyItem);

		}
		else {
			daliyItem = (DaliyItem) convertView.getTag();
		}

		DaliyCheckInfo daliyCheckInfo = (DaliyCheckInfo) getItem(position);
		// Only unchecked items change their drawables here. Checked items always get a freshly
		// inflated row, so they show the layout's own drawables.
		if (daliyCheckInfo.isCheck()) {

		}
		else {
			// These drawables stay on the row view after it is recycled, which is why checked
			// entries always get a fresh inflation.
			daliyItem.txtDay.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.daliybig));
			daliyItem.imgDay.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.daliysamll));
		}
		// The sum is evaluated before the string concatenation, so position 0 shows "1天" and
		// position 6 shows "7天".
		daliyItem.txtDay.setText(position + 1 + "天");

		return convertView;
	}

	private class DaliyItem {

		@ViewInject(R.id.txt_daily_day)
		TextView txtDay;
		@ViewInject(R.id.img_daily_day)
		ImageView imgDay;

	}

}
