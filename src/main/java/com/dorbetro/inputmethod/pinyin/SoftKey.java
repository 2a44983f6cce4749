/*
 * Holds one key's code, labels and flags as set by setKeyAttribute, plus two geometries. The
 * fractional one (mLeftF, mWidthF, mRow) is written by the loader, and the pixel one is written by
 * setPosition when the keyboard is laid out. Subclasses override getKeyCode and getKeyLabel, so
 * callers should read through those methods rather than the fields.
 */
package com.dorbetro.inputmethod.pinyin;

/**
 * One key of a soft keyboard. Positions and sizes are pixels in the keyboard view; SoftKeyboard
 * works them out from the key's place in its row whenever the keyboard is resized.
 */
public class SoftKey {
	/**
	 * The public pixel fields are read directly by the keyboard for hit-testing and by the view
	 * for drawing.
	 */
	public int mKeyCode;
	public String mKeyLabel;
	public int mLeft;
	public int mTop;
	public int mRight;
	public int mBottom;
	public int mWidth;
	public int mHeight;

	protected String mKeyAboveLabel;
	protected String mKeyBelowLabel;
	protected boolean mRepeat;
	protected boolean mBalloon;
	/** 1 marks a function key, which the compact keyboard sends as it is. */
	int mKeyType;
	int mPopupResId;
	/** Left edge and width as fractions of the keyboard width; row index in the keyboard. */
	float mLeftF;
	float mWidthF;
	int mRow;

	public void setKeyAttribute(int keyCode, String aboveLabel, String label, String belowLabel, boolean repeat,
			boolean balloon) {
		mKeyCode = keyCode;
		mKeyAboveLabel = aboveLabel;
		mKeyLabel = label;
		mKeyBelowLabel = belowLabel;
		mRepeat = repeat;
		mBalloon = balloon;
	}

	public void setSize(int height, int width) {
		mHeight = height;
		mWidth = width;
	}

	/**
	 * Width and height are derived from the edges so they always agree with them; a key from 10 to
	 * 58 gets width 48.
	 */
	void setPosition(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		setSize(bottom - top, right - left);
	}

	public int getKeyCode() {
		return mKeyCode;
	}

	public String getKeyLabel() {
		return mKeyLabel;
	}

	public String getKeyAboveLabel() {
		return mKeyAboveLabel;
	}

	public String getKeyBelowLabel() {
		return mKeyBelowLabel;
	}

	public int getKeyType() {
		return mKeyType;
	}

	public int getPopupResId() {
		return mPopupResId;
	}

	/** User-defined keys have negative codes, such as -80 "?" and -81 "@". */
	public boolean isUserDefKey() {
		// Android key event codes are non-negative, so a negative code cannot collide with a real
		// key.
		return mKeyCode < 0;
	}

	public boolean repeatable() {
		return mRepeat;
	}

	public boolean needBalloon() {
		return mBalloon;
	}

	public int width() {
		return mWidth;
	}

	public int height() {
		return mHeight;
	}
}
