/*
 * Cycles an image view through a set of drawables on its own message queue. flip shows the next
 * image and reposts itself each interval until it is removed.
 */
package com.belterio.ylwx.lshop.ui.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描 述:转盘中间的指针按钮：转动时按间隔轮换图片(闪烁)
 */
public class DynamicImage extends ImageView {
	private int[] drawableIds;
	private int interval;
	private int index;

	private final Runnable flip = new Runnable() {
		@Override
		public void run() {
			// The index wraps with modulo, so drawableIds must be non-empty. Example: two ids at
			// 300 ms show the first at 0 ms, the second at 300 ms, and the first again at 600 ms.
			setImageResource(drawableIds[index % drawableIds.length]);
			index++;
			postDelayed(this, interval);
		}
	};

	public DynamicImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 每隔 intervalMs 毫秒换下一张图，直到 stopRotation */
	public void startRoation(int[] drawableIds, int intervalMs) {
		// Removing any pending flip first keeps a single repost chain when restarted.
		removeCallbacks(flip);
		this.drawableIds = drawableIds;
		this.interval = intervalMs;
		index = 0;
		flip.run();
	}

	/** 停止闪烁，回到第一张图 */
	public void stopRotation() {
		removeCallbacks(flip);
		if (drawableIds != null) {
			setImageResource(drawableIds[0]);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the repost chain once the view leaves the window.
		removeCallbacks(flip);
		super.onDetachedFromWindow();
	}
}
