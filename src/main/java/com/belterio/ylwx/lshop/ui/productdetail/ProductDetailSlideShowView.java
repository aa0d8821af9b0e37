package com.belterio.ylwx.lshop.ui.productdetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.DimenUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述:商品详情的图片轮播,左右滑动切换图片,下方圆点指示当前页;空地址显示占位图
 */
public class ProductDetailSlideShowView extends FrameLayout {

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dotViews = new ArrayList<View>();
	private BitmapUtils bitmapUtils;

	public ProductDetailSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new SlidePagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotParams.bottomMargin = DimenUtils.dip2px(context, 8);
		addView(dotLayout, dotParams);
	}

	/** 设置轮播的图片地址,空地址显示占位图 */
	public void setImages(String[] urls) {
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		int size = DimenUtils.dip2px(getContext(), 6);
		for (String url : urls) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (url == null || url.trim().length() == 0) {
				imageView.setImageResource(R.drawable.smallimagebg);
			} else {
				bitmapUtils.display(imageView, url.trim());
			}
			imageViews.add(imageView);
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dotLayout.addView(dot, params);
			dotViews.add(dot);
		}
		dotLayout.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setBackgroundResource(i == position ? R.color.mainGreen : android.R.color.darker_gray);
		}
	}

	private class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
