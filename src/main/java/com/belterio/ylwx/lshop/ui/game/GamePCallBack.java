/*
 * Lets the prize card view tell GGLActivity whether to show its claim image.
 */
package com.belterio.ylwx.lshop.ui.game;

public interface GamePCallBack {
	public void gamepcallback(boolean game);
}
