/*
 * A product tile for a home screen grid. The three-argument constructor, which the shorter ones
 * reach, inflates grid_product_jinri_item and caches an image view, a name text, a price text, a
 * second text beside the price and a corner image. Each setter pushes its value into its view and
 * keeps it in a field for the getter. setDisplayPrice can only hide the price views; nothing in
 * this class makes them visible again.
 */
package com.belterio.ylwx.lshop.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.BitmapHelp;

public class HomeBestProductItem extends RelativeLayout {
    private Context mContext;
    private String mProductName;
    private String mProductImage;
    private String mProductPrice;
    private Boolean mDisplayPrice;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mFTextView;
    private TextView mPTextView;

    private ImageView mImgConner;

    public String getProductImage() {
        return mProductImage;
    }

    public void setProductImage(String productImage) {
        // The URL goes to the bitmap helper before it is stored, with no null or empty check, so
        // any value is passed through as given.
        BitmapHelp.getBitmapUtils(mContext).display(this.mImageView, productImage);
        this.mProductImage = productImage;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mTextView.setText(productName);
        this.mProductName = productName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(String productPrice) {
        this.mPTextView.setText(productPrice);
        this.mProductPrice = productPrice;
    }

    public Boolean getDisplayPrice() {
        return mDisplayPrice;
    }

    public void setDisplayPrice(Boolean displayPrice) {
        // The Boolean is unboxed, so a null argument throws. False hides both the price text and
        // its companion text with GONE so they take no space. True leaves their current visibility
        // unchanged.
        if(!displayPrice)
        {
            this.mPTextView.setVisibility(View.GONE);
            this.mFTextView.setVisibility(View.GONE);
        }
        this.mDisplayPrice = displayPrice;
    }


    public ImageView getmImgConner() {
        return mImgConner;
    }

    /**
     * Only swaps the stored reference: the inflated corner image stays in the layout, while
     * getmImgConner returns the new object.
     */
    public void setmImgConner(ImageView mImgConner) {
        this.mImgConner = mImgConner;
    }

    public HomeBestProductItem(Context context) {
        this(context, null);
    }

    public HomeBestProductItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBestProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Inflating into this before the lookups below is required, since they find the ids among
        // the children just added.
        LayoutInflater.from(mContext).inflate(R.layout.grid_product_jinri_item, this);
        this.mImageView = (ImageView) findViewById(R.id.productItemImg);
        this.mTextView = (TextView) findViewById(R.id.productName);
        this.mFTextView = (TextView) findViewById(R.id.monyf);
        this.mPTextView = (TextView) findViewById(R.id.productPrice);
        this.mImgConner = (ImageView) findViewById(R.id.img_conner);
    }
}
