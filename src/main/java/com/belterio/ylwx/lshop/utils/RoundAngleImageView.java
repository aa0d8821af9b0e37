/*
 * Draws the image inside a rounded-rectangle clip that covers the whole view. The corner radius is
 * a fixed 8 dp, converted to pixels once at construction. Each onDraw rebuilds the clip from the
 * current size, so resizing needs no extra handling.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描 述:圆角图片,按圆角裁剪后绘制图片
 */
public class RoundAngleImageView extends ImageView {

	/** 圆角半径(dp) */
	private static final float RADIUS_DP = 8f;

	/**
	 * Path and rect are reused on every frame instead of being allocated inside onDraw.
	 */
	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = DimenUtils.dip2px(context, RADIUS_DP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore keep the clip limited to the image drawing, so anything drawn on this
		// canvas afterwards is not clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
