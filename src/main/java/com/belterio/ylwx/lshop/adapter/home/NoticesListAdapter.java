/*
 * Lists Notice entries as rows with a plain-text title and a body rendered from HTML markup. Rows
 * are recycled through a holder stored as the view tag and populated by xUtils injection. No
 * inflater is cached: one is obtained from the context each time a new row is built.
 */
package com.belterio.ylwx.lshop.adapter.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NoticesListAdapter extends BaseAdapter {

	private List<Notice> noticeslist;
	private Context context;

	public NoticesListAdapter(List<Notice> mNoticeslist, Context context) {
		super();
		this.noticeslist = mNoticeslist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return noticeslist.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NoticeHolder holder;
		// Only new rows are inflated and injected. Recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new NoticeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_noticeslust, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (NoticeHolder) convertView.getTag();
		}

		holder.title.setText(noticeslist.get(position).get_fldtitle());
		// Html.fromHtml turns the stored markup into styled text, so tags appear as formatting
		// rather than literal characters.
		holder.content.setText(Html.fromHtml(noticeslist.get(position).get_fldcontent()));
		return convertView;
	}

	/**
	 * ViewUtils.inject binds these fields to the annotated ids in the notice row layout.
	 */
	class NoticeHolder {
		@ViewInject(R.id.noticetitle)
		TextView title;
		@ViewInject(R.id.noticecontent)
		TextView content;
	}
}
