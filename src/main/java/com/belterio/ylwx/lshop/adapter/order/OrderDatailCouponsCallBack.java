/*
 * Lets the coupon adapter report which row's radio button was clicked.
 */
package com.belterio.ylwx.lshop.adapter.order;

public interface OrderDatailCouponsCallBack {

	public void updateCheckInfo(int selPosition);

}
