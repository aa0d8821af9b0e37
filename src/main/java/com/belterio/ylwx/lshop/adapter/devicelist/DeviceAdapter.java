/*
 * Backs a dialog list of Devices in which each row shows only the device's type name. Row views
 * are recycled, and a holder whose single TextView xUtils injects from the row layout rides on
 * each view's tag. The adapter keeps the caller's list by reference, so count and rows always
 * reflect that same list object.
 */
package com.belterio.ylwx.lshop.adapter.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.device.Devices;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private Context context;
	private List<Devices> listDevice;
	private LayoutInflater mInflater;

	public DeviceAdapter(List<Devices> mListDevice, Context context) {
		this.listDevice = mListDevice;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return listDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		DeviceHolder holder;
		// A new row is inflated and injected once, and its holder is kept in the tag. Recycled
		// rows get the holder back from the tag and skip the view lookup.
		if (convertView == null) {
			holder = new DeviceHolder();
			convertView = mInflater.inflate(R.layout.item_listview_dialog_devicelist, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}
		// A blank name sets empty text rather than leaving the view alone, so a recycled row never
		// keeps the previous device's type name.
		if (StringUtil.isNotBlank(listDevice.get(position).get_typename())) {
			holder.txt_typename_item_listview_dialog_devicelist.setText(listDevice.get(position).get_typename());
		} else {
			holder.txt_typename_item_listview_dialog_devicelist.setText("");
		}

		return convertView;
	}
	
	/**
	 * ViewUtils.inject fills this field from the annotated view id when the row is first inflated.
	 */
	private class DeviceHolder {
		@ViewInject(R.id.txt_typename_item_listview_dialog_devicelist)
		TextView txt_typename_item_listview_dialog_devicelist;
	}

}
