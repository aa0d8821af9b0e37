/*
 * A grid cell for a shop: the constructor inflates a layout into this RelativeLayout and caches
 * its logo image view and name text view, which the setters then fill. Each setter also stores its
 * value in a field, so the getters return what was last set. The shop id is kept only as data and
 * is never shown.
 */
package com.belterio.ylwx.lshop.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.BitmapHelp;

import org.apache.commons.lang.StringUtils;

public class GridShopItem extends RelativeLayout {
    private Context mContext;
    private String shopName;
    private String shopImage;
    private String shopId;
    private ImageView mImageView;
    private TextView mTextView;

    public GridShopItem(Context context) {
        this(context, null);
    }

    public GridShopItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridShopItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Inflation must run before the lookups below, because findViewById searches the children
        // this call just added.
        LayoutInflater.from(mContext).inflate(R.layout.gird_shop_item, this);
        this.mImageView = (ImageView) findViewById(R.id.item_shoplogo);
        this.mTextView = (TextView) findViewById(R.id.item_shopname);
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
        this.mTextView.setText(shopName);
    }

    public String getShopImage() {
        return shopImage;
    }

    /**
     * Null or empty strings skip loading, so the image view keeps whatever it showed before; any
     * other value goes to the bitmap helper with this view's context.
     */
    public void setShopImage(String shopImage) {
        this.shopImage = shopImage;
        if(StringUtils.isNotEmpty(shopImage))
        {
            BitmapHelp.getBitmapUtils(mContext).display(this.mImageView, shopImage);
        }
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

}
