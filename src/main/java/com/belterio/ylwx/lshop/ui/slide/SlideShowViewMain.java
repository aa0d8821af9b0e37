/*
 * Home-page carousel of Banner items. Each page loads the banner's photo cropped to fill, and a
 * tap opens the banner's link in WebViewActivity with the app name passed as "name". Banners
 * without a link ignore taps.
 */
package com.belterio.ylwx.lshop.ui.slide;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Banner;
import com.belterio.ylwx.lshop.ui.WebViewActivity;
import com.belterio.ylwx.lshop.utils.BitmapHelp;

import org.apache.commons.lang.StringUtils;

/**
 * 描 述:首页轮播图；点击打开广告链接
 */
public class SlideShowViewMain extends BaseSlideShowView<Banner> {

    public SlideShowViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageView newPage(final Context context, final Banner banner) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Image loading is handed to the shared BitmapUtils obtained from BitmapHelp.
        BitmapHelp.getBitmapUtils(context).display(imageView, banner.get_photourl());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // StringUtils.isNotEmpty rejects only null and "", so a link made only of spaces
                // is still opened.
                if (StringUtils.isNotEmpty(banner.get_pathurl())) {
                    Intent myIntent = new Intent();
                    myIntent.putExtra("url", banner.get_pathurl());
                    // The app name is passed under "name" alongside the link under "url".
                    myIntent.putExtra("name", context.getString(R.string.app_name));
                    myIntent.setClass(context, WebViewActivity.class);
                    context.startActivity(myIntent);
                }
            }
        });
        return imageView;
    }
}
