/*
 * Events the cart adapter reports to its host, such as a changed total or a server-confirmed
 * deletion.
 */
package com.belterio.ylwx.lshop.adapter.shopcart;

import com.belterio.ylwx.lshop.entity.SharedWareHouseCar;

import java.math.BigDecimal;

public interface SharedWareHouseShopCartCallBack {
    public void changeChkAll(boolean isAll);
    public void changeTotal(BigDecimal total);
    public void delShopCart(SharedWareHouseCar shopCart);
}
