/*
 * Slideshow whose pages are images. newPage turns one image URL into a centre-cropped ImageView
 * and has BitmapHelp's BitmapUtils display the image from that URL in it.
 */
package com.belterio.ylwx.netphone.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belterio.ylwx.lshop.ui.slide.BaseSlideShowView;
import com.belterio.ylwx.lshop.utils.BitmapHelp;

/**
 * 描 述:电话首页轮播图，每页一个图片地址
 */
public class SlideShowView extends BaseSlideShowView<String> {

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageView newPage(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapHelp.getBitmapUtils(context).display(imageView, url);
        return imageView;
    }
}
