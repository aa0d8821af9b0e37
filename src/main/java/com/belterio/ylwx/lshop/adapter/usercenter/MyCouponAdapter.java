/*
 * Backs a list of the user's coupons, reading rows straight from the list given to the
 * constructor. A new row is inflated from the coupon layout, its views are injected by xUtils, and
 * the holder is stored in the view's tag; a recycled row gets its holder back from that tag. Each
 * row shows the minimum spend, the amount with a yuan sign, the scope chosen by the coupon-type
 * code and the validity period. The receive control is hidden on every row.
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
import com.belterio.ylwx.lshop.entity.MyCoupon;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyCoupon> myCouponList;
	
	public MyCouponAdapter(Context context,List<MyCoupon> couponList){
		this.mContext = context;
		this.myCouponList = couponList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return myCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return myCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and injected; a recycled convertView already carries its
		// holder, so the layout is inflated once per row view, not once per bind.
		MyCouponItem myCouponItem=null;
		if(convertView==null){
			myCouponItem = new MyCouponItem();
			convertView = mInflater.inflate(R.layout.shop_shoppoucon_item, null);
			ViewUtils.inject(myCouponItem, convertView);
			convertView.setTag(myCouponItem);
		}else{
			myCouponItem = (MyCouponItem)convertView.getTag();
		}
		
		MyCoupon myCoupon = (MyCoupon)getItem(position);
		
		myCouponItem.txtMiniMony.setText("满"+myCoupon.get_minmoney()+"元使用");
		myCouponItem.txtMony.setText(myCoupon.get_moneys()!=null?"¥"+myCoupon.get_moneys():"");
		// The raw amount is also kept as the amount view's tag, so code that reads the tag gets
		// the value without the yuan sign.
		myCouponItem.txtMony.setTag(myCoupon.get_moneys());
		// Codes "0", "1" and "2" give store-wide, per-shop (with shop name) or per-product (with
		// product name) wording; any other code leaves the text from a recycled row.
		if(myCoupon.get_coupontype().equals("0")){
			myCouponItem.txtCouponType.setText("全场通用");
		}else if(myCoupon.get_coupontype().equals("1")){
			myCouponItem.txtCouponType.setText("店铺通用:"+myCoupon.get_flddianname());
		}else if(myCoupon.get_coupontype().equals("2")){
			myCouponItem.txtCouponType.setText("产品专用:"+myCoupon.get_fldname());
		}
		myCouponItem.txtTime.setText(myCoupon.get_startdate()+"-"+myCoupon.get_enddate()!=null
				? "使用期限:"+myCoupon.get_startdate()+"-"+myCoupon.get_enddate():"使用期限:");
		myCouponItem.txtReceive.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Holder filled by ViewUtils.inject from the annotated ids; one instance per inflated row,
	 * found again through the row's tag.
	 */
	private class MyCouponItem{
		@ViewInject(R.id.shopcoupon_item_mony)
		TextView txtMony;
		@ViewInject(R.id.txt_shopcoupon_item_minimony)
		TextView txtMiniMony;
		@ViewInject(R.id.shopcoupon_item_time)
		TextView txtTime;
		@ViewInject(R.id.shopcoupon_item_receive)
		TextView txtReceive;
		@ViewInject(R.id.txt_shopcoupon_item_coupontype)
		TextView txtCouponType;
		@ViewInject(R.id.shopcoupon_item_received)
		ImageView txtReceived;
	}

}
