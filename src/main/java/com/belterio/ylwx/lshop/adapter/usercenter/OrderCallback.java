/*
 * Receives the order actions raised from rows of MySundayOrderAdapter.
 */
package com.belterio.ylwx.lshop.adapter.usercenter;

public interface OrderCallback {
	public void cancelOrder(int position);
	public void changeStatus(int position,String status);
	public void queryOrderDetail( String orderId, String falge);
}
