/*
 * Lists nearby shops. Each row shows the name, address and distance, plus a nested grid of the
 * shop's products backed by its own NshopProductAdapter. Taps on a product or on the shop info
 * area are forwarded to the NearShopCallBack given through setCallBack. While no callback is set,
 * both taps do nothing.
 */
package com.belterio.ylwx.lshop.adapter.nearshop;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.NoScrollGridView;
import com.belterio.ylwx.lshop.entity.BestShop;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.Shop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NearShopAdapter extends BaseAdapter {

    /**
     * Log tag used by the count and distance log lines.
     */
    private String TAG = "NearShopAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Shop> mShopList;
    /**
     * productList and productAdapter are overwritten on every getView call, so afterwards they
     * refer only to the row bound most recently.
     */
    private List<Product> productList;
    private NshopProductAdapter productAdapter;
    private NearShopCallBack callBack;

    public NearShopAdapter(Context context, List<Shop> shopList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mShopList = shopList;
    }

    /**
     * The listeners read this field at click time, so a callback set after rows were bound still
     * receives their taps.
     */
    public void setCallBack(NearShopCallBack callBacl) {
        this.callBack = callBacl;
    }

    @Override
    public int getCount() {
        // This logs on every count request, which the list makes often during layout.
        Log.i(TAG, "mShopList.size():" + mShopList.size());
        return mShopList.size();
    }

    @Override
    public Object getItem(int position) {

        return mShopList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItem shopItem;
        if (convertView == null) {
            shopItem = new ShopItem();
            convertView = mInflater.inflate(R.layout.nearshop_shop_item, null);
            ViewUtils.inject(shopItem, convertView);
            convertView.setTag(shopItem);
        } else {
            shopItem = (ShopItem) convertView.getTag();
        }
        // Declared final so the anonymous click listener below can capture it. Each bind installs
        // new listeners, replacing those left on a recycled row.
        final Shop shop = mShopList.get(position);
        if (shop != null) {

            shopItem.txtShopName.setText(shop.get_flddianname());
            shopItem.txtShopaddress.setText(shop.get_flddianweizhi());
            Log.i(TAG, "距离:" + shop.get_flddistance() + "km");
            // The distance is shown as returned, with the unit appended, e.g. 1.2 becomes "1.2km";
            // it is not rounded here.
            shopItem.txtShopdistance.setText(shop.get_flddistance() + "km");
            shopItem.setShopId(shop.get_flduserdetailid());
            // The products are copied into a fresh list, so the grid adapter does not hold the
            // shop's own list.
            productList = new ArrayList<Product>();
            for (Product p : shop.getLipro()) {
                productList.add(p);
            }
            productAdapter = new NshopProductAdapter(mContext, productList);
            shopItem.grdProduct.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();
            //商品item点击事件
            shopItem.grdProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callBack != null) {
                        // The product is taken from the tapped grid's own adapter via parent, not
                        // from the productAdapter field. This yields the right row's product even
                        // after other rows have been bound.
                        Product pro =(Product) parent.getAdapter().getItem(position);
                        callBack.goToProductDetail(pro);
                    }
                }
            });
            shopItem.layoutShopInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转店铺
                    if (callBack != null) {
                        // The Shop fields are mapped onto a BestShop for the shop screen: the
                        // phone goes into fldusername, contactphone into fldbackup2, and _peisong
                        // into fldbackup3.
                        BestShop bShop = new BestShop();
                        bShop.set_flduserdetailid(shop.get_flduserdetailid());
                        bShop.set_flddianname(shop.get_flddianname());
                        bShop.set_fldphotourl(shop.get_fldphotourl());
                        bShop.set_flduserid(shop.get_flduserid());
                        bShop.set_fldusername(shop.getPhone());
                        bShop.set_fldbackup2(shop.getContactphone());
                        bShop.set_fldbackup3(shop.get_peisong());
                        callBack.goToShopDetail(bShop);
                    }
                }
            });
        }
        return convertView;
    }

    //店铺显示区域
    class ShopItem {
        @ViewInject(R.id.nearshop_shopitem_txtshopname)
        TextView txtShopName;
        @ViewInject(R.id.nearshop_shopitem_txtshopdistance)
        TextView txtShopdistance;
        @ViewInject(R.id.nearshop_shopitem_txtshopaddress)
        TextView txtShopaddress;
        @ViewInject(R.id.nearshop_shopitem_grdproduct)
        NoScrollGridView grdProduct;
        @ViewInject(R.id.nearshop_shopitem_shopinfo)
        RelativeLayout layoutShopInfo;
        /**
         * Set on each bind; nothing in this adapter reads it back.
         */
        String shopId;

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }
    }

}
