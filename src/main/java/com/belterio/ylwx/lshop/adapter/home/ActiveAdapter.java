/*
 * Renders a list of Active campaigns as rows showing an image, name, description and a
 * start-to-end date range. Rows are recycled through a holder stored as the view tag and filled by
 * xUtils injection. Images are loaded through the shared bitmap utility from BitmapHelp when a
 * photo URL exists. Otherwise a local placeholder drawable is set directly.
 */
package com.belterio.ylwx.lshop.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Active;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ActiveAdapter extends BaseAdapter {

	private Context mContext;
	LayoutInflater mInflater;
	private List<Active> mActiveList;

	public ActiveAdapter(Context context, List<Active> mList) {
		mActiveList = mList;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mActiveList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActiveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActiveItemViewHolder holder;
		// Inflate and inject only for brand-new rows. A recycled row already carries its holder in
		// the tag.
		if (convertView == null) {
			holder = new ActiveItemViewHolder();
			convertView = mInflater.inflate(R.layout.activeitem, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ActiveItemViewHolder) convertView.getTag();
		}
		Active mActive = (Active) getItem(position);
		// StringUtils.isNotEmpty treats both null and "" as empty. Those rows get the placeholder,
		// so a recycled row never shows the previous campaign's picture.
		if (StringUtils.isNotEmpty(mActive.getCampaignPhotoUrl())) {
			BitmapHelp.getBitmapUtils(mContext).display(holder.imgActive, mActive.getCampaignPhotoUrl());
		} else {
			//这里需要一张默认图片
			holder.imgActive.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smallimagebg));
		}
		holder.txtTitle.setText(mActive.getCampaignName());
		holder.txtDesc.setText(mActive.getCampaignDesc());
		// Start and end are joined with "--": start "A" and end "B" give "A--B". Java string
		// concatenation prints a null value as "null".
		holder.txtDate.setText(mActive.getCampaign_Strat() + "--" + mActive.getCampaign_End());
		return convertView;
	}

	/**
	 * Each field is bound by ViewUtils.inject to the view with the annotated id in the row layout.
	 */
	private class ActiveItemViewHolder {
		@ViewInject(R.id.img_activeitem_activeimage)
		ImageView imgActive;
		@ViewInject(R.id.txt_activeitem_activetitle)
		TextView txtTitle;
		@ViewInject(R.id.txt_activeitem_activedesc)
		TextView txtDesc;
		@ViewInject(R.id.txt_activeitem_activedate)
		TextView txtDate;
	}
}
