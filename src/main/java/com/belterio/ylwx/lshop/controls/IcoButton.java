/*
 * An icon-over-label button built in code. initView(Context) creates an ImageView and a TextView,
 * gives them fixed ids, and lays them out with the label below the icon, both centered
 * horizontally. The attribute constructor runs that setup first, then reads the icon size,
 * drawable, title and text color from XML attributes and applies them. setTitle changes the label
 * afterwards.
 */
package com.belterio.ylwx.lshop.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.utils.DimenUtils;

public class IcoButton extends RelativeLayout {
	
	/**
	 * The fixed ids let the label's BELOW rule find the icon; they are set on the children before
	 * the layout params refer to them.
	 */
	private static int IMAGEVIEW_ID = 1;
	private static int TEXTVIEW_ID = 2;
	
	private Drawable icoSrc; //图片
	private String title;//title
	private RelativeLayout.LayoutParams textlayoutParams;
	private RelativeLayout.LayoutParams imageLayoutParams;
	
	private ImageView imageView;
	private TextView textView;
	private float textSize;
	private int textColor;
	
	private int icoWidth;
	private int icoHeight;
	
	public IcoButton(Context context) {
		super(context);
		initView(context);
	}
	
	public IcoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public void setTitle(String title){
		this.title = title;
		textView.setText(title);
	}
	
	private void initView(Context context) {
		imageView = new ImageView(context);
		textView = new TextView(context);
		textView.setSingleLine(true);
		// A TextView's length filter also applies to setText, so titles longer than five
		// characters are cut to their first five.
		textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5)});
		imageView.setId(IMAGEVIEW_ID);
		textView.setId(TEXTVIEW_ID);
		imageLayoutParams = new RelativeLayout.LayoutParams(
				DimenUtils.dip2px(context, 48), DimenUtils.dip2px(context, 48));
		// -1 equals RelativeLayout.TRUE, so these rules are switched on rather than pointing at a
		// view id.
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		imageLayoutParams.setMargins(0, DimenUtils.dip2px(context, 4), 0, 0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, imageLayoutParams);
		textlayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textlayoutParams.addRule(RelativeLayout.BELOW, IMAGEVIEW_ID);
		textlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		textlayoutParams.setMargins(0, DimenUtils.dip2px(context, 2), 0, 0);
		addView(textView, textlayoutParams);
		
	}
	
	/**
	 * 从配置文件获取内容
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {
		initView(context);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserCtrlSpecService);
		// Integer.parseInt throws if either size attribute is missing or not a whole number, so
		// every XML use must supply both.
		icoWidth = Integer.parseInt(ta.getString(0));
		icoHeight = Integer.parseInt(ta.getString(1));
		icoSrc = ta.getDrawable(2);
		title = ta.getString(5);
		// Black is used when the color attribute is absent.
		textColor = ta.getColor(3,
				Color.BLACK);
		ta.recycle();
		// The attribute sizes are read as dp and converted to pixels; setMinimum only sets a lower
		// bound for the image view.
		imageView.setMinimumWidth(DimenUtils.dip2px(context, icoWidth));
		imageView.setMinimumHeight(DimenUtils.dip2px(context, icoHeight));
		imageView.setImageDrawable(icoSrc);
		textView.setText(title);
		textView.setTextColor(textColor);
	}

}
