/*
 * Fills the product grid inside one shop row. Each cell shows an image loaded through BitmapHelp,
 * or a placeholder when there is no URL. It also shows a price chosen by the activity flag and a
 * corner badge whose visibility depends on the current time. getView stores the current holder in
 * a field that isShowConner then reads, so the two must run in that order.
 */
package com.belterio.ylwx.lshop.adapter.nearshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NshopProductAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Product> productList;
    /**
     * Shared between getView and isShowConner. It holds the holder of the cell being bound, so
     * isShowConner is valid only right after getView assigns it.
     */
    private ProductItem productItem;

    public NshopProductAdapter(Context context, List<Product> pList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.productList = pList;
    }

    @Override
    public int getCount() {

        return productList.size();
    }

    @Override
    public Object getItem(int position) {

        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            productItem = new ProductItem();
            convertView = mInflater.inflate(R.layout.nearshop_shopitem_product_item, null);
            ViewUtils.inject(productItem,convertView);
            convertView.setTag(productItem);
        } else {
            productItem = (ProductItem) convertView.getTag();
        }
        Product pro = productList.get(position);
        if (pro != null) {
            // isNotEmpty is false for both null and "", and either case falls to the placeholder
            // drawable.
            if (StringUtils.isNotEmpty(pro.get_fldphotourl())) {
                BitmapHelp.getBitmapUtils(mContext).display(productItem.productImage, pro.get_fldphotourl());
            } else {
                productItem.productImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.smallimagebg));
            }
            // Only the exact text "false" selects the regular price; any other value, such as
            // "true", shows the activity price.
            if (pro.get_fldisactivity().equals("false")) {
                productItem.productPrice.setText("￥" + pro.get_fldpice());
            } else {
                productItem.productPrice.setText("￥" + pro.get_fldactiveprice());
            }
            // Runs after productItem was set above, so the badge change lands on this cell.
            isShowConner();
        }
        return convertView;
    }

    //角标显示
    private void isShowConner() {
        // The pattern has no seconds field. parse(String) reads from the start and ignores the
        // text left after the minutes, so the longer literal still parses.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date m12hao = null;
        long m12HaoTimeMillis = 0;
        try {
            m12hao = mSimpleDateFormat.parse("2016-11-12 00:00:00");
            m12HaoTimeMillis = m12hao.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The badge shows only while the clock is before the parsed instant. The check is redone
        // on every bind, so cells refresh the next time they are bound.
        if (System.currentTimeMillis() < m12HaoTimeMillis) {
            productItem.mImgConner.setVisibility(View.VISIBLE);
        } else {
            productItem.mImgConner.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for one grid cell, filled by ViewUtils.inject from the nearshop_shopitem_product_item
     * layout.
     */
    class ProductItem {
        @ViewInject(R.id.nshop_productimage)
        ImageView productImage;
        @ViewInject(R.id.nshop_productprice)
        TextView productPrice;

        @ViewInject(R.id.img_conner)
        ImageView mImgConner;
    }
}
