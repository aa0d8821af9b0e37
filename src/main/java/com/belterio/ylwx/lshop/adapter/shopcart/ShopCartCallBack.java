/*
 * Host hooks for the cart adapter: delete confirmations and total changes after selection or
 * quantity edits.
 */
package com.belterio.ylwx.lshop.adapter.shopcart;

import com.belterio.ylwx.lshop.entity.ShopCart;

import java.math.BigDecimal;

public interface ShopCartCallBack {
    void delShopCart(ShopCart shopCart);
    void changeTotal(BigDecimal money);
    void changeChkAll(boolean isChk);
}
