/*
 * Receives a claim tap from ShopCouponAdapter with the row position and the coupon id.
 */
package com.belterio.ylwx.lshop.adapter.shop;

/**
 * @describe 点击领取
 */
public interface ShopCouponCallback {

	void onClick(int position, String id);

}
