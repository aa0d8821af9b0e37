package com.belterio.ylwx.lshop.entity;

/**
 * 描 述:我的优惠券(字段与店铺优惠券相同)
 */
public class MyCoupon extends ShopCoupon {
}
