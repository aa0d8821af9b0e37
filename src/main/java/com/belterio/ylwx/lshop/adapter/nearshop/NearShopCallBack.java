/*
 * Receives taps forwarded by NearShopAdapter: a product from a shop's grid, or the shop itself as
 * a BestShop.
 */
package com.belterio.ylwx.lshop.adapter.nearshop;

import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.Product;

public interface NearShopCallBack{
    public void goToProductDetail(Product product);
    public void goToShopDetail(BestShop shop);
}
