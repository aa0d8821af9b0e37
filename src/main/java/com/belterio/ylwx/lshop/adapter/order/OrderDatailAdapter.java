/*
 * Binds a list of order line items to rows that show a product image, name, quantity and price.
 * getView reuses recycled rows through a holder stored in the view's tag, and xUtils annotation
 * injection fills that holder. Each row is read straight from the list passed to the constructor,
 * so changes to that list appear once the list view redraws.
 */
package com.belterio.ylwx.lshop.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OrderDatailAdapter extends BaseAdapter {

	/**
	 * Held by reference. getCount and getView index into it directly, so it must not be null.
	 */
	private List<OrderDetail> orderDetails;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public OrderDatailAdapter(Context context, List<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return orderDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return orderDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when items are inserted or
		// removed.
		return position;
	}

	public class OrderItem {
		@ViewInject(R.id.txt_proname_orderclearing_activity_item)
		private TextView txt_proname;
		@ViewInject(R.id.txt_procount_orderclearing_activity_item)
		private TextView txt_procount;
		@ViewInject(R.id.txt_price_orderclearing_activity_item)
		private TextView txt_price;
		@ViewInject(R.id.img_productimg_orderclearing_activity_item)
		private ImageView img_productimg;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OrderItem orderItem = null;
		// A new row is inflated and injected only when none is recycled, because a recycled row
		// already carries its holder in the tag.
		if (view == null) {
			orderItem = new OrderItem();
			view = mInflater.inflate(R.layout.orderclearing_activity_item, null);
			ViewUtils.inject(orderItem, view);
			view.setTag(orderItem);
		} else {
			orderItem = (OrderItem) view.getTag();
		}
		OrderDetail orderDetail = orderDetails.get(position);
		// A null photo URL is handed to the image loader as an empty string rather than as null.
		bitmapUtils.display(orderItem.img_productimg, (orderDetail.getPhotourl() == null ? "" : orderDetail.getPhotourl()));
		orderItem.txt_proname.setText(orderDetail.getProname() == null ? "" : orderDetail.getProname());
		// The quantity gets a multiplication-sign prefix, so a count of 3 shows as ×3. A null
		// count shows nothing.
		orderItem.txt_procount.setText(orderDetail.getProcount() == null ? "" : "×" + orderDetail.getProcount());
		orderItem.txt_price.setText(orderDetail.getPrice() == null ? "" : orderDetail.getPrice());
		return view;
	}

}
