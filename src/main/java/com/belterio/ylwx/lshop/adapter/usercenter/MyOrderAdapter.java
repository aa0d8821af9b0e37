/*
 * Lists the user's orders and maps each order state to the actions its row offers, sending clicks
 * for pay, receive, cancel and detail to an OrderCallback. The isZhiNeng flag chosen at
 * construction decides which id a detail query sends. Rows are reused through a holder in the view
 * tag, so each bind resets the visibility and listeners of all three action views.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MyOrderInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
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
	private List<MyOrderInfo> mOrderList;
	
	/**
	 *	是否是只能机具书单 
	 * */
	private Boolean isZhiNeng;

	private OrderCallback orderCallback;
	public void setOrderCallback(OrderCallback orderCallback){
		this.orderCallback = orderCallback;
	}
	
	/**
	 * The flag applies to every row this adapter shows.
	 */
	public MyOrderAdapter(Context context,List<MyOrderInfo> orderList,boolean isZhiNeng) {
    mContext = context;
    mOrderList = orderList;
    mInflater = LayoutInflater.from(mContext);
    this.isZhiNeng = isZhiNeng;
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
		if (convertView == null) {
			orderItem = new OrderItemView();
			convertView = mInflater.inflate(R.layout.myorder_order_item, null);
			ViewUtils.inject(orderItem, convertView);
			convertView.setTag(orderItem);
		} else {
			orderItem = (OrderItemView) convertView.getTag();
		}
		final MyOrderInfo order = (MyOrderInfo) getItem(position);
		orderItem.txtOrderName.setText(order.getProname());
		orderItem.txtOrderStatus.setText(order.getProstate());
		orderItem.txtOrderId.setText(order.getOrderid());
		orderItem.txtOrderTime.setText(order.getAdddate());
		orderItem.txtOrderTatol.setText(order.getSummoney());
		// Awaiting receipt shows only the status button, labelled "收货". Complete, cancelled or
		// awaiting shipment show only the detail link. Every other state shows the status button
		// labelled "付款" plus the cancel button.
		if (order.getProstate().equals("待收货")) {
			orderItem.btnOrdereStatus.setText("收货");
			orderItem.btnOrdereStatus.setVisibility(View.VISIBLE);
			orderItem.txtOrderDetail.setVisibility(View.GONE);
			orderItem.btnOrderCancle.setVisibility(View.GONE);
		} else if (order.getProstate().equals("交易完成")
				|| order.getProstate().equals("订单已取消")
				|| order.getProstate().equals("待发货")) {
			orderItem.btnOrdereStatus.setVisibility(View.GONE);
			orderItem.btnOrderCancle.setVisibility(View.GONE);
			orderItem.txtOrderDetail.setVisibility(View.VISIBLE);
		} else {
			orderItem.btnOrdereStatus.setText("付款");
			orderItem.txtOrderDetail.setVisibility(View.GONE);
			orderItem.btnOrdereStatus.setVisibility(View.VISIBLE);
			orderItem.btnOrderCancle.setVisibility(View.VISIBLE);
		}

		// Listeners are replaced on each bind so that they capture this row's current position and
		// order.
		orderItem.btnOrderCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderCallback != null) {
					orderCallback.cancelOrder(position);
				}
			}
		});
		orderItem.btnOrdereStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderCallback != null) {
					// Both labels of the status button go through changeStatus, and the state
					// string passed along is what tells them apart.
					orderCallback.changeStatus(position,order.getProstate());
				}
			}
		});

		orderItem.txtOrderDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderCallback != null) {
					//order.getId()机械书单订单号  order.getOrderid()普通订单订单号
					if(isZhiNeng){
						orderCallback.queryOrderDetail(order.getId(),"false");
					}else{
						orderCallback.queryOrderDetail(order.getOrderid(),"true");
					}
					
				}
			}
		});
		
		// Final copy of the holder so that the listener can read the detail link's visibility when
		// clicked, after the state branch above has set it for this bind.
		final OrderItemView itemHolder = orderItem;
		
		orderItem.txtOrderName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderCallback != null) {
					// The flag sent is the opposite of the detail link's visibility: hidden sends
					// "true" and visible sends "false", with the same id as the detail link.
					if(itemHolder.txtOrderDetail.getVisibility() == View.INVISIBLE || itemHolder.txtOrderDetail.getVisibility() ==View.GONE){
						orderCallback.queryOrderDetail(isZhiNeng ? order.getId() : order.getOrderid(),"true");
					}else if(itemHolder.txtOrderDetail.getVisibility() ==	View.VISIBLE){
						orderCallback.queryOrderDetail(isZhiNeng ? order.getId() : order.getOrderid(),"false");
					}
					
				}
			}
		});

		return convertView;
	}

	/**
	 * Holder injected from the order item layout; the two buttons are typed as TextViews.
	 */
	private class OrderItemView {
		@ViewInject(R.id.txt_myorder_orderitemname)
		TextView txtOrderName;
		@ViewInject(R.id.txt_myorder_orderstatus)
		TextView txtOrderStatus;
		@ViewInject(R.id.txt_myorder_orderid)
		TextView txtOrderId;
		@ViewInject(R.id.txt_myorder_ordertime)
		TextView txtOrderTime;
		@ViewInject(R.id.txt_myorder_ordertotal)
		TextView txtOrderTatol;
		@ViewInject(R.id.btn_myorder_status)
		TextView btnOrdereStatus;
		@ViewInject(R.id.btn_myorder_cancel)
		TextView btnOrderCancle;
		@ViewInject(R.id.txt_myorder_orderdetail)
		TextView txtOrderDetail;
	}
}
