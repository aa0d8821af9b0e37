/*
 * A title bar laid out in a RelativeLayout. The attribute constructor reads the title text, size,
 * color, backgrounds, two button drawables and a button size from XML, then builds a left
 * ImageView, a centered title TextView and a right ImageView in code. Clicks on any of the three
 * go to one TopBarClickListener, which can be set at any time; until it is set, clicks do nothing.
 * The static dip2px and px2dip helpers convert the sizes and margins between dp and pixels.
 */
package com.belterio.ylwx.lshop.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.delegate.TopBarClickListener;

/** 
 * 头部组件类
**/
public class TopBar extends RelativeLayout {
	
	private String TAG = "TopBar";
	/**
	 * Fixed child ids that the title's LEFT_OF and RIGHT_OF rules use to place it between the two
	 * buttons.
	 */
	private static int LEFT_BTN_ID = 1;
	private static int TITLE_ID = 2;
	private static int RIGHT_BTN_ID = 3;
	private String titleStr; //标题文本
	private float titleTextSize; //文本字体大小
	private int titleTextColor; 
	private Drawable titleTextBg;
	private int titleTextBgColor;
	private Drawable leftImageSrc;
	private Drawable rightImageSrc;
	private ImageView leftBtn;
	private TextView title;
	private ImageView rightBtn;
	private int buttonWidth;
	private int buttonHeight;

	private RelativeLayout.LayoutParams leftBtnLayoutParams;
	private RelativeLayout.LayoutParams rightBtnLayoutParams;
	private RelativeLayout.LayoutParams titleLayoutParams;
	private TopBarClickListener topBarClickListener;

	/**
	 * Pixel margin used on all outer edges of the buttons and title; 10dp at density 2.0 gives
	 * 20px.
	 */
	private int jg;//间隔

	public TopBar(Context context) {
		// This constructor creates only the title view, so setTitleStr works on a TopBar built only
		// with a context.
		super(context);
		this.title = new TextView(context);
		this.title.setId(TITLE_ID);
		addView(this.title);
	}
	
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		titleStr = ta.getString(0);
		// Falls back to 14sp converted to pixels, which is why the size is later applied with
		// COMPLEX_UNIT_PX, so it is not scaled a second time.
		titleTextSize = ta.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		// Missing colors read as 0; for the background color, 0 means no color is applied below.
		titleTextColor = ta.getColor(2, 0);
		titleTextBg = ta.getDrawable(3);
		titleTextBgColor = ta.getColor(4, 0);
		leftImageSrc = ta.getDrawable(5);
		rightImageSrc = ta.getDrawable(6);
		// Button width and height arrive as strings holding dp numbers; parseInt throws if either
		// is absent or not a whole number.
		buttonWidth = Integer.parseInt(ta.getString(7));
		buttonHeight = Integer.parseInt(ta.getString(8));
		ta.recycle();
		this.leftBtn = new ImageView(context);
		this.rightBtn = new ImageView(context);
		this.title = new TextView(context);
		this.leftBtn.setId(LEFT_BTN_ID);
		this.rightBtn.setId(RIGHT_BTN_ID);
		this.title.setId(TITLE_ID);
		
		//间隔10dp 
		jg = dip2px(context, 10);
		// Both buttons get the same size, converted from dp; for example 40dp at density 1.5 is
		// (int)(60 + 0.5) = 60px.
		leftBtnLayoutParams = new RelativeLayout.LayoutParams(dip2px(context, buttonWidth), dip2px(context, buttonHeight));
		leftBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftBtnLayoutParams.setMargins(jg, jg, 0, 0);
		leftBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		rightBtnLayoutParams = new RelativeLayout.LayoutParams(dip2px(context, buttonWidth), dip2px(context, buttonHeight));
		rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rightBtnLayoutParams.setMargins(0, jg, jg, 0);
		rightBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		titleLayoutParams =
	            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.MATCH_PARENT);
		titleLayoutParams.setMargins(jg, jg, jg, jg);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
		// The title fills the gap between the two buttons by their ids, with the jg margin on
		// every side.
		titleLayoutParams.addRule(RelativeLayout.LEFT_OF, RIGHT_BTN_ID);
		titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, LEFT_BTN_ID);
		
		addView(this.leftBtn, leftBtnLayoutParams);
		addView(this.rightBtn, rightBtnLayoutParams);
		
		this.leftBtn.setImageDrawable(leftImageSrc);
		this.rightBtn.setImageDrawable(rightImageSrc);
		
		// Long titles stay on one line and lose characters from the middle, keeping the start and
		// end visible.
		this.title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		this.title.setGravity(Gravity.CENTER);
		this.title.setSingleLine(true);
		this.title.setText(titleStr);
		this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		this.title.setTextColor(titleTextColor);
		if (titleTextBg != null && !"".equals(titleTextBg))
		{
			this.title.setBackgroundDrawable(titleTextBg);
		}
		// Applied after the drawable, so when both are given the solid color replaces the drawable
		// background.
		if (titleTextBgColor != 0)
		{
			this.title.setBackgroundColor(titleTextBgColor);
		}
		addView(this.title, this.titleLayoutParams);
		
		this.leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks before a listener is set are ignored rather than failing.
				if (topBarClickListener != null)
				{
					topBarClickListener.leftBtnClick();
				}
			}
		});
		/*************txt点击事件**********/
		this.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (topBarClickListener != null)
				{
					// v is the title view itself, so this lookup returns it, and the listener
					// receives the text currently shown.
					TextView text = (TextView)v.findViewById(title.getId());
					topBarClickListener.textClick(text.getText().toString());
				}
			}
		});
		
		this.rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (topBarClickListener != null)
				{
					topBarClickListener.rightBtnClick();
				}
			}
		});
	}


	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		// The view text and titleStr are updated together so getTitleStr matches what is
		// displayed.
		this.title.setText(titleStr);
		this.titleStr = titleStr;
	}

	public void setTopBarClickListener(
			TopBarClickListener topBarClickListener) {
		this.topBarClickListener = topBarClickListener;
	}
	/**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Adds 0.5 and truncates to round: at density 1.5, 33px gives 33 / 1.5 + 0.5 = 22.5, cast
        // to 22dp.
        final float scale = context.getResources().getDisplayMetrics().density;    
        return (int) (pxValue / scale + 0.5f);    
    }    

    /**
    * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    */
    public static int dip2px(Context context, float dpValue) {    
        final float scale = context.getResources().getDisplayMetrics().density;    
        // Same rounding the other way: at density 1.5, 10dp gives 15.5, cast to 15px; at density
        // 2.0 it gives 20.5, cast to 20px.
        return (int) (dpValue * scale + 0.5f);    
    }
}
