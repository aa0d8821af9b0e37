/*
 * Renders direct orders as list rows and passes the confirm-receipt action to a caller-supplied
 * OrderCallback. getView reuses rows through a holder kept in the view tag. It copies the order's
 * product, state, number, date, total and recipient into the row, builds one address line, and
 * shows the action button only for the awaiting-receipt state. The callback can be set at any time
 * after construction; clicks made while it is null do nothing.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyDirectOrderInfo;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyDirectOrderAdapter extends BaseAdapter {
	/**
	 *  适配器上下文
	 */
	private Context mContext;
	/**
	 * 定义LayoutInflater 解析器
	 */
	private LayoutInflater mInflater;
	/**
	 * 订单集合
	 */
	private List<MyDirectOrderInfo> mOrderList;

	/**
	 * Receiver of button clicks, set through setOrderCallback. It is read when a click happens
	 * rather than when the row is bound, so replacing it also affects rows that are already on
	 * screen.
	 */
	private OrderCallback orderCallback;
	public void setOrderCallback(OrderCallback orderCallback){
		this.orderCallback = orderCallback;
	}
	
	/**
	 * The caller's list is kept, not copied, so count and rows follow later changes to it once
	 * notifyDataSetChanged is called.
	 */
	public MyDirectOrderAdapter(Context context,List<MyDirectOrderInfo> orderList) {
    mContext = context;
    mOrderList = orderList;
    mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderItemView orderItem;
		// A new row is inflated and injected once, then its holder is stored in the tag; recycled
		// rows skip both steps and take the holder from the tag.
		if (convertView == null) {
			orderItem = new OrderItemView();
			convertView = mInflater.inflate(R.layout.directorder_order_item,
					null);
			ViewUtils.inject(orderItem, convertView);
			convertView.setTag(orderItem);
		} else {
			orderItem = (OrderItemView) convertView.getTag();
		}
		final MyDirectOrderInfo order = (MyDirectOrderInfo) getItem(position);
		
		orderItem.txt_directorder_name.setText(order.get_fldproname());
		orderItem.txt_directorder_orderstatus.setText(order.get_fldstate());
		orderItem.txt_directorder_orderid.setText(order.get_fldordernum());
		orderItem.txt_directorder_ordertime.setText(order.get_fldadddate());
		orderItem.txt_directorder_ordertotal.setText(order.get_fldsummoney());
		orderItem.txt_directorder_addressname.setText(order.get_fldaddressusername());
		orderItem.txt_directorder_phone.setText(order.get_fldaddressuserphone());
		
		// The address is province + city, then the district part if not blank, then the street
		// part if not blank. For example, province "A", city "B", a blank district and street "C"
		// give "ABC". All four branches end by setting the text, so a recycled row never keeps an
		// old address.
		String address = "";
		if(StringUtil.isNotBlank(order.get_fldcountry())){
			if(StringUtil.isNotBlank(order.get_fldaddress())){
				address = order.get_fldprovince() + order.get_fldcity() + order.get_fldcountry() + order.get_fldaddress();;
			}else{
				address = order.get_fldprovince() + order.get_fldcity() + order.get_fldcountry();
			}
			
			orderItem.txt_directorder_address.setText(address);
		}else{
			if(StringUtil.isNotBlank(order.get_fldaddress())){
				address = order.get_fldprovince() + order.get_fldcity() + order.get_fldaddress();;
			}else{
				address = order.get_fldprovince() + order.get_fldcity();
			}
			orderItem.txt_directorder_address.setText(address);
		}
		

		// Only "0" and "1" are mapped; a blank value clears the text, other values leave the
		// previous text of a recycled row.
		if(StringUtil.isNotBlank(order.get_fldiscompany())){
			if("0".equals(order.get_fldiscompany())){
				orderItem.txt_directorder_iscompany.setText("否");
			}else if("1".equals(order.get_fldiscompany())){
				orderItem.txt_directorder_iscompany.setText("是");
			}
			
		}else{
			orderItem.txt_directorder_iscompany.setText("");
		}
		

		// Shop, color, count and size show their values when not blank and are cleared otherwise.
		if(StringUtil.isNotBlank(order.get_fldshopname())){
			orderItem.txt_directorder_shop.setText(order.get_fldshopname());
		}else{
			orderItem.txt_directorder_shop.setText("");
		}
		if(StringUtil.isNotBlank(order.get_fldcolor())){
			orderItem.txt_directorder_color.setText(order.get_fldcolor());
		}else{
			orderItem.txt_directorder_color.setText("");
		}
		if(StringUtil.isNotBlank(order.get_fldcount())){
			orderItem.txt_directorder_count.setText(order.get_fldcount());
		}else{
			orderItem.txt_directorder_count.setText("");
		}
		if(StringUtil.isNotBlank(order.get_fldsize())){
			orderItem.txt_directorder_size.setText(order.get_fldsize());
		}else{
			orderItem.txt_directorder_size.setText("");
		}
		
		// Only the awaiting-receipt state shows the button; equals is called on the state itself,
		// so every order needs a non-null state.
		if (order.get_fldstate().equals("待收货")) {
			orderItem.btn_directorder_status.setVisibility(View.VISIBLE);
		} else {
			orderItem.btn_directorder_status.setVisibility(View.GONE);
		}

		// A new listener is set on every bind and replaces the one from the row's previous
		// position. A click therefore reports the position and order number of the order now
		// shown.
		orderItem.btn_directorder_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderCallback != null) {
					orderCallback.changeStatus(position,order.get_fldordernum());
				}
			}
		});

		return convertView;
	}

	/**
	 * Holder injected from the directorder item layout; the status button is typed as a TextView
	 * here.
	 */
	private class OrderItemView {
		@ViewInject(R.id.txt_directorder_name)
		TextView txt_directorder_name;
		@ViewInject(R.id.txt_directorder_address)
		TextView txt_directorder_address;
		@ViewInject(R.id.txt_directorder_orderstatus)
		TextView txt_directorder_orderstatus;
		@ViewInject(R.id.txt_directorder_orderid)
		TextView txt_directorder_orderid;
		@ViewInject(R.id.txt_directorder_ordertime)
		TextView txt_directorder_ordertime;
		@ViewInject(R.id.txt_directorder_ordertotal)
		TextView txt_directorder_ordertotal;
		@ViewInject(R.id.btn_directorder_status)
		TextView btn_directorder_status;
		@ViewInject(R.id.txt_directorder_addressname)
		TextView txt_directorder_addressname;
		@ViewInject(R.id.txt_directorder_phone)
		TextView txt_directorder_phone;
		@ViewInject(R.id.txt_directorder_iscompany)
		TextView txt_directorder_iscompany;
		@ViewInject(R.id.txt_directorder_shop)
		TextView txt_directorder_shop;
		@ViewInject(R.id.txt_directorder_color)
		TextView txt_directorder_color;
		@ViewInject(R.id.txt_directorder_count)
		TextView txt_directorder_count;
		@ViewInject(R.id.txt_directorder_size)
		TextView txt_directorder_size;
	}
}
