/*
 * A shopping-cart row. The constructor inflates a layout and looks up a check box, image, name,
 * size, price, count text and delete button, then sets visibility for the current mode. Setters
 * store each value and show it in its view. setIsModify switches between normal mode (count shown,
 * delete button gone) and edit mode (count hidden, delete button shown). The check box and delete
 * button are public fields, so callers reach them directly.
 */
package com.belterio.ylwx.lshop.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.BitmapHelp;

/** 
 * 购物车商品列表项
**/
public class ShopCartProductItem extends RelativeLayout {
    private Context mContext;

    public CheckBox chk;
    private ImageView shopCartImage;
    private TextView shopCartName;
    private TextView shopCartPrice;
    private TextView tProductCount;
    private TextView shopcartsize;
    /**
     * Starts false, so a new row opens in normal mode.
     */
    private boolean isEdit = false;
    private String imageUrl;
    private String productName;
    private String productPrice;
    private String productCount;
    private String productSize;

    public Button btnDel;

    public ShopCartProductItem(Context context) {
        this(context, null);
    }

    public ShopCartProductItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopCartProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.shopcart_product_item, this);
        this.chk = (CheckBox) findViewById(R.id.shopCartItemChk);
        this.shopCartImage = (ImageView) findViewById(R.id.shopCartImage);
        this.shopCartName = (TextView) findViewById(R.id.shopCartName);
        this.shopcartsize = (TextView) findViewById(R.id.shopcartsize);
        this.shopCartPrice = (TextView) findViewById(R.id.shopcartprice);
        this.tProductCount = (TextView) findViewById(R.id.shopcartprcount);
        this.btnDel = (Button) findViewById(R.id.shopcartdel);
        // Runs after the lookups because it touches the count and delete views; called earlier,
        // those fields would still be null.
        initCtrlDisplay();
    }

    private void initCtrlDisplay(){
        if (!isEdit) {//正常模式下
            tProductCount.setVisibility(View.VISIBLE);
            btnDel.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the count's space reserved, unlike the GONE used for the delete
            // button in normal mode.
            tProductCount.setVisibility(View.INVISIBLE);
            btnDel.setVisibility(View.VISIBLE);
        }
    }

    public boolean isModify() {
        return isEdit;
    }

    public void setIsModify(boolean isModify) {
        // Visibility is recomputed on every call, so setting the same mode twice is harmless.
        this.isEdit = isModify;
        initCtrlDisplay();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // The URL is stored first and then handed to the bitmap helper with no null or empty
        // check.
        BitmapHelp.getBitmapUtils(mContext).display(this.shopCartImage, imageUrl);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
        this.shopCartName.setText(productName);
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        this.shopCartPrice.setText(productPrice);
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
        // For a count of "3" the view reads X3, while the tag keeps the plain "3" for code that
        // reads the count back from the view.
        this.tProductCount.setText("X"+productCount);
        this.tProductCount.setTag(productCount);
    }

    public String getProductSize() {
        return productSize;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
        this.shopcartsize.setText(productSize);
    }
}
