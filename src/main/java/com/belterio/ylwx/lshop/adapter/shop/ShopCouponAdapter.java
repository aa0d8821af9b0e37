/*
 * Lists shop coupons and lets the user claim them: each row shows the minimum spend, the amount,
 * the coupon's scope, its validity period, and either a claim button or a claimed image. Tapping
 * the claim button calls the ShopCouponCallback set through setCouponCallback with the row
 * position and coupon id. The adapter itself changes no coupon state, so a row only switches to
 * claimed once its data says so and the list is redrawn. Rows are recycled through a holder kept
 * in each view's tag.
 */
package com.belterio.ylwx.lshop.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ShopCoupon;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ShopCouponAdapter extends BaseAdapter {

	Context mContext;

	private LayoutInflater mInflater;
	/**
	 * Must be set through setCouponCallback before any claim button is tapped, because the click
	 * handler calls it directly.
	 */
	ShopCouponCallback couponCallback;

	public void setCouponCallback(ShopCouponCallback couponCallback) {
		this.couponCallback = couponCallback;
	}

	private List<ShopCoupon> shopCouponList;

	public ShopCouponAdapter(Context context, List<ShopCoupon> shopCoupons) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.shopCouponList = shopCoupons;

	}

	@Override
	public int getCount() {

		return shopCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopCouponItem shopCouponItem = null;
		if (convertView == null) {
			shopCouponItem = new ShopCouponItem();

			convertView = mInflater.inflate(R.layout.shop_shoppoucon_item, null);
			ViewUtils.inject(shopCouponItem, convertView); // 注入view和事件
			convertView.setTag(shopCouponItem);
		} else {
			shopCouponItem = (ShopCouponItem) convertView.getTag();
		}

		final ShopCoupon shopCoupon = (ShopCoupon) getItem(position);
		// For example, a minimum of 100 and an amount of 20 give "满100元使用" and "¥20"; a null
		// amount leaves the amount text blank.
		shopCouponItem.txtMiniMony.setText("满"+shopCoupon.get_minmoney()+"元使用"); 										// 获取最小金额
		shopCouponItem.txtMony.setText(shopCoupon.get_moneys() != null ? "\u00a5" + shopCoupon.get_moneys() : "");	// 优惠券的金额
		// The tag keeps the raw amount, without the ¥ prefix.
		shopCouponItem.txtMony.setTag(shopCoupon.get_moneys());

		// Types "0", "1" and "2" select the whole-store, shop-wide and product-only labels, and
		// the latter two append the shop or product name; any other value leaves the label text as
		// it was.
		if (shopCoupon.get_coupontype().equals("0")) {
			shopCouponItem.txtCouponType.setText("全场通用");
		} else if (shopCoupon.get_coupontype().equals("1")) {
			shopCouponItem.txtCouponType.setText("店铺通用:" + shopCoupon.get_flddianname());
		} else if (shopCoupon.get_coupontype().equals("2")) {
			shopCouponItem.txtCouponType.setText("产品专用:" + shopCoupon.get_fldname());
		}

		// When both dates are present they are joined with a hyphen after the label; if either one
		// is null, only the label is shown.
		shopCouponItem
				.txtTime.setText(shopCoupon.get_startdate() != null
						&& shopCoupon.get_enddate() != null ? "使用期限:"
						+ shopCoupon.get_startdate() + "-"
						+ shopCoupon.get_enddate() : "使用期限:");

		// The listener is replaced on every bind so that a recycled row reports the position and
		// id of the coupon it now shows, both captured as finals.
		shopCouponItem.txtReceive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				couponCallback.onClick(position, shopCoupon.get_id());
			}
		});

		// "1" marks a claimed coupon and "0" an unclaimed one; the constant-first equals tolerates
		// a null flag, and any other value leaves both views' visibility unchanged.
		if ("1".equals(shopCoupon.getIsling())) {
			shopCouponItem.txtReceive.setVisibility(View.GONE);  // 已领取：隐藏领取按钮，显示已领取图片
			shopCouponItem.txtReceived.setVisibility(View.VISIBLE);
			shopCouponItem.txtReceived.setImageResource(R.drawable.received);
		} else if ("0".equals(shopCoupon.getIsling())) {
			shopCouponItem.txtReceive.setVisibility(View.VISIBLE);  // 未领取：可以点击领取
			shopCouponItem.txtReceived.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ShopCouponItem {

		@ViewInject(R.id.shopcoupon_item_receive)
		TextView txtReceive;    			// 点击领取

		@ViewInject(R.id.shopcoupon_item_received)
		ImageView txtReceived; 				// 已领取时显示

		@ViewInject(R.id.shopcoupon_item_time)
		TextView txtTime; 						// 使用期限

		@ViewInject(R.id.txt_shopcoupon_item_minimony)
		TextView txtMiniMony;				// 最小金额，满多少可以用

		@ViewInject(R.id.txt_shopcoupon_item_coupontype)
		TextView txtCouponType;			// 优惠券类型

		@ViewInject(R.id.shopcoupon_item_mony)
		TextView txtMony;						// 优惠券金额

	}

}
