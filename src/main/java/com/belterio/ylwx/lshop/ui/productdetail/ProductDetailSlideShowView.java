/*
 * Image carousel for product details that loads an array of image addresses into BaseSlideShowView
 * and builds one page per address, using a placeholder when an address is blank.
 */
package com.belterio.ylwx.lshop.ui.productdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.slide.BaseSlideShowView;
import com.belterio.ylwx.lshop.utils.BitmapHelp;

import java.util.Arrays;

/**
 * 描 述:商品详情的图片轮播；空地址显示占位图
 */
public class ProductDetailSlideShowView extends BaseSlideShowView<String> {

	public ProductDetailSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置轮播的图片地址 */
	public void setImages(String[] urls) {
		// The shared list is replaced rather than appended, so each call shows exactly the given
		// urls in order.
		getImageUrlsTmp().clear();
		getImageUrlsTmp().addAll(Arrays.asList(urls));
		reinitUI(getContext());
	}

	@Override
	protected ImageView newPage(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Whitespace-only counts as empty, e.g. "  " shows smallimagebg; otherwise the trimmed
		// address is loaded.
		if (url == null || url.trim().length() == 0) {
			imageView.setImageResource(R.drawable.smallimagebg);
		} else {
			BitmapHelp.getBitmapUtils(context).display(imageView, url.trim());
		}
		return imageView;
	}
}
