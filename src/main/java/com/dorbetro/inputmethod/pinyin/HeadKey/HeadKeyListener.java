/*
 * Receives head key clicks and long presses, and the config window's return button.
 */
package com.dorbetro.inputmethod.pinyin.HeadKey;

public interface HeadKeyListener {
	public void onClickHeadKey();
	public void onLongClickHeadKey();	
	public void onConfigButton();
}
