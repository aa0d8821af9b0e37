/*
 * Shows selectable coupons as rows with a scope label, minimum spend, amount and a radio button.
 * Row views are recycled through a tagged holder. Each time a row is bound, the radio's checked
 * state is taken from that coupon's isCheck flag. A click only forwards the row position to an
 * optional OrderDatailCouponsCallBack. The adapter never changes isCheck itself, so whoever
 * handles the callback owns the selection and must update the coupons and redraw before the change
 * appears.
 */
package com.belterio.ylwx.lshop.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.order.Coupon;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OrderDatailCouponsAdapter extends BaseAdapter {

	/**
	 * Optional. Clicks are ignored while it is null.
	 */
	private OrderDatailCouponsCallBack orderDatailCouponsCallBack;
	private List<Coupon> coupons;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public OrderDatailCouponsAdapter(Context context, List<Coupon> coupons) {
		this.coupons = coupons;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class CouponItem {
		@ViewInject(R.id.txt_coupontype_orderclearing_activity_coupons_item)
		private TextView txt_coupontype;
		@ViewInject(R.id.txt_minmoney_orderclearing_activity_coupons_item)
		private TextView txt_minmoney;
		@ViewInject(R.id.txt_moneys_orderclearing_activity_coupons_item)
		private TextView txt_moneys;
		@ViewInject(R.id.rdo_coupons_orderclearing_activity_coupons_item)
		private RadioButton rdo_coupons;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CouponItem couponItem = null;
		if (view == null) {
			couponItem = new CouponItem();
			view = mInflater.inflate(R.layout.orderclearing_activity_coupons_item, null);
			ViewUtils.inject(couponItem, view);
			view.setTag(couponItem);
		} else {
			couponItem = (CouponItem) view.getTag();
		}
		// A final copy of the position lets the anonymous listener below capture it.
		final int selPosition = position;
		Coupon coupon = coupons.get(position);
		// A code of "0", "1" or "2" picks one of three fixed scope labels. A null or any other
		// code leaves the label empty.
		String coupontype = "";
		if (coupon.getCoupontype() != null) {
			if (coupon.getCoupontype().equals("0")) {
				coupontype = "全场通用";
			} else if (coupon.getCoupontype().equals("1")) {
				coupontype = "店铺通用";
			} else if (coupon.getCoupontype().equals("2")) {
				coupontype = "产品专用";
			}
		}
		// Both branches set the state so a recycled row never keeps the previous coupon's check.
		if (coupon.isCheck()) {
			couponItem.rdo_coupons.setChecked(true);
		} else {
			couponItem.rdo_coupons.setChecked(false);
		}
		couponItem.txt_coupontype.setText(coupontype);
		couponItem.txt_minmoney.setText(coupon.getMinmoney() == null ? "" : coupon.getMinmoney());
		couponItem.txt_moneys.setText(coupon.getMoneys() == null ? "" : coupon.getMoneys());

		// A fresh listener replaces the one left on a recycled row, so the position reported is
		// always this row's.
		couponItem.rdo_coupons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderDatailCouponsCallBack != null) {
					orderDatailCouponsCallBack.updateCheckInfo(selPosition);
				}
			}
		});
		return view;
	}

	public OrderDatailCouponsCallBack getOrderDatailCouponsCallBack() {
		return orderDatailCouponsCallBack;
	}

	public void setOrderDatailCouponsCallBack(OrderDatailCouponsCallBack orderDatailCouponsCallBack) {
		this.orderDatailCouponsCallBack = orderDatailCouponsCallBack;
	}
}
