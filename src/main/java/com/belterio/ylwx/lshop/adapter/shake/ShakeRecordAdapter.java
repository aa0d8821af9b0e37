/*
 * Fills a list with shake records, one row per record showing its product name, draw date and shop
 * name. Rows are inflated once and recycled through the ShakeItemView holder kept in each row's
 * tag. Each call rebinds all three texts from the record at that position.
 */
package com.belterio.ylwx.lshop.adapter.shake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.shake.ShakeRecord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 摇一摇记录，自定义Adapter并继承BaseAdapter
 */
public class ShakeRecordAdapter extends BaseAdapter {

	private Context mContext;											//上下文对象
	private LayoutInflater mInflater;								//用于将一个xml布局文件实例化
	private List<ShakeRecord> shakeRecordList;		//摇一摇记录列表

	public ShakeRecordAdapter(Context context, List<ShakeRecord> list) {
		this.mContext = context;
		this.shakeRecordList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return shakeRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return shakeRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow a record if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShakeItemView itemView;
		// A new row is inflated and injected only when no recycled view is passed in; otherwise
		// the holder saved in the tag is reused.
		if (convertView == null) {
			itemView = new ShakeItemView();
			convertView = mInflater.inflate(R.layout.shakerecord_activity_item, null);
			ViewUtils.inject(itemView, convertView);// 初始化所有控件
			convertView.setTag(itemView);// 保存itemView
		} else {
			itemView = (ShakeItemView) convertView.getTag();
		}

		// Every field is set on every call, with null turned into an empty string, so a recycled
		// row shows nothing of the record it held before.
		final ShakeRecord sr = shakeRecordList.get(position);
		itemView.chanpinname.setText(sr.getProname()!=null? sr.getProname():"");			//产品名称
		itemView.yaojiangtime.setText(sr.getAdddate()!=null?sr.getAdddate():"");			//摇奖日期
		itemView.dianpuname.setText(sr.getShopname()!=null?sr.getShopname():"");			//店铺名称
		return convertView;
	}

	/**
	 * The field values come from ViewUtils.inject, matching each annotation's id in the record row
	 * layout.
	 */
	private class ShakeItemView {

		@ViewInject(R.id.txt_chanpinname_shakercod_item)
		TextView chanpinname; 		//产品名称

		@ViewInject(R.id.txt_yaojiangtime_shakercod_item)
		TextView yaojiangtime;		//摇奖日期

		@ViewInject(R.id.txt_dianpuname_shakercod_item)
		TextView dianpuname;			//店铺名称

	}

}
