/*
 * Single-method callback interface: implementers receive a money string through showEndRotate.
 */
package com.belterio.ylwx.lshop.ui.game.view;

public interface RotateListener {
	public void showEndRotate(String money);
}
