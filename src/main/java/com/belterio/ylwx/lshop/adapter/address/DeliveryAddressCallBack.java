/*
 * Lets the address list's owner act on a row's delete or modify by its position.
 */
package com.belterio.ylwx.lshop.adapter.address;

/**
 * 收货地址管理CallBack
 */
public interface DeliveryAddressCallBack {

	public void delDeliveryAddress(int position);

	public void modifyDeliveryAddress(int position);
}
