/*
 * A popup that hosts one HeadKeyView inflated from head_key_container. The constructor hooks up
 * the view's child touch listener and sets its size to the window's size. setListener and
 * invalidate forward straight to that view. initialize makes the view visible and measures it
 * again.
 */
package com.dorbetro.inputmethod.pinyin.HeadKey;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dorbetro.inputmethod.pinyin.PinyinIME;
import com.dorbetro.inputmethod.pinyin.R;

public class HeadKeyWindow extends PopupWindow {
	private HeadKeyView mHeadKeyView;
	HeadKeyListener mListener;
	private PinyinIME mContext;

	public HeadKeyWindow(PinyinIME context, int width, int height) {
		super(context);
		mContext = context;
		LayoutInflater inflater = context.getLayoutInflater();
		mHeadKeyView = (HeadKeyView) inflater.inflate(
				R.layout.head_key_container, null);
		// Must follow inflation, since it looks up R.id.HeadButton inside the inflated view.
		mHeadKeyView.setChildListener();
		// Gives the view the same width and height used for the window, so its drawing fills the
		// popup.
		mHeadKeyView.setSize(width, height);
		setClippingEnabled(false);
		this.setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		this.setContentView(mHeadKeyView);
		this.setWidth(width);
		this.setHeight(height);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setListener(HeadKeyListener listener) {
		mHeadKeyView.setListener(listener);
	}

	public void invalidate() {
		mHeadKeyView.invalidate();
	}

	public void initialize() {
		mHeadKeyView.setVisibility(View.VISIBLE);
		mHeadKeyView.initialize();
	}

}
