/*
 * Runs a square 3x3 swap puzzle. Once both a bitmap and a width exist, initPieces center-crops the
 * image, scales it to the grid, shuffles the nine tiles and adds them as child views. The pieces
 * array keeps the views by board position, while each tag holds the tile's original index. Taps
 * swap images and tags between two views, and the board is solved when every position holds its
 * own index.
 */
package com.belterio.ylwx.lshop.ui.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belterio.ylwx.lshop.ui.game.GamePCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描 述:拼图：把图片切成 3x3 块打乱排列，先点一块再点另一块即交换两块；
 * 每块都回到原位时回调 gamepcallback(true)。每块的 tag 是它在原图中的序号
 */
public class GamePintuLayout extends RelativeLayout implements View.OnClickListener {
	private static final int COLUMN = 3;

	private Bitmap bitmap;
	private ImageView[] pieces;
	private ImageView first;
	private boolean success;
	private GamePCallBack gamePCallBack;

	public GamePintuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGamePCallBack(GamePCallBack gamePCallBack) {
		this.gamePCallBack = gamePCallBack;
	}

	/** 设置拼图用的图片；尺寸未定时等 onSizeChanged 再切 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Before the first layout the width is 0, so cutting is left to onSizeChanged.
		if (getWidth() > 0) {
			initPieces();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions use the width, so the height spec is ignored and the view is always
		// square.
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap != null && w > 0) {
			// Posted so the children are added after the current layout pass rather than during
			// it.
			post(new Runnable() {
				@Override
				public void run() {
					initPieces();
				}
			});
		}
	}

	private void initPieces() {
		removeAllViews();
		first = null;
		success = false;
		// Integer division: a 1000 px width gives 333 px tiles and a 999 px board, leaving a 1 px
		// strip unused.
		int pieceSize = getWidth() / COLUMN;
		if (bitmap == null || pieceSize <= 0) {
			return;
		}
		// 取图片中间的正方形，缩放到拼图大小
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Center crop: an 800x600 bitmap gives side 600, taken from x 100, y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		Bitmap scaled = Bitmap.createScaledBitmap(square, pieceSize * COLUMN, pieceSize * COLUMN, true);
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < COLUMN * COLUMN; i++) {
			order.add(i);
		}
		do {
			// Reshuffles until the order differs from 0..8, so the puzzle never starts solved.
			Collections.shuffle(order);
		} while (isSorted(order));
		pieces = new ImageView[COLUMN * COLUMN];
		for (int pos = 0; pos < pieces.length; pos++) {
			int index = order.get(pos);
			ImageView piece = new ImageView(getContext());
			piece.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tile index picks the source square (column index % 3, row index / 3), while pos
			// picks where the tile is placed.
			piece.setImageBitmap(Bitmap.createBitmap(scaled, index % COLUMN * pieceSize, index / COLUMN * pieceSize, pieceSize, pieceSize));
			piece.setTag(index);
			piece.setOnClickListener(this);
			// Making the tile two pixels smaller than its cell leaves a visible gap between tiles.
			LayoutParams lp = new LayoutParams(pieceSize - 2, pieceSize - 2);
			lp.leftMargin = pos % COLUMN * pieceSize;
			lp.topMargin = pos / COLUMN * pieceSize;
			addView(piece, lp);
			pieces[pos] = piece;
		}
	}

	private static boolean isSorted(List<Integer> order) {
		for (int i = 0; i < order.size(); i++) {
			if (order.get(i) != i) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (success) {
			return;
		}
		ImageView piece = (ImageView) v;
		if (first == null) {
			first = piece;
			// The first tap only tints the tile and waits for a second tap.
			first.setColorFilter(Color.parseColor("#55FF0000"));
			return;
		}
		first.clearColorFilter();
		// Tapping the selected tile again just clears the selection.
		if (first != piece) {
			// 交换两块的图片和序号
			Drawable d = first.getDrawable();
			Object tag = first.getTag();
			// Views never move; only images and tags are swapped, which keeps pieces indexed by
			// board position.
			first.setImageDrawable(piece.getDrawable());
			first.setTag(piece.getTag());
			piece.setImageDrawable(d);
			piece.setTag(tag);
			checkSuccess();
		}
		first = null;
	}

	private void checkSuccess() {
		for (int pos = 0; pos < pieces.length; pos++) {
			if ((Integer) pieces[pos].getTag() != pos) {
				return;
			}
		}
		// success blocks further taps until initPieces runs again.
		success = true;
		if (gamePCallBack != null) {
			gamePCallBack.gamepcallback(true);
		}
	}
}
