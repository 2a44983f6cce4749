/*
 * Pops up a label window over a key of the parent view. The window is not touchable and not
 * clipped. show() measures the label, centres the balloon on the key and sizes it. It then moves a
 * balloon that is already open, or opens one once the parent is attached to a window.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the pressed key's label enlarged above the key.
 */
public class BalloonHint extends PopupWindow {
	private final View mParent;

	private final TextView mLabelView;

	/** The MeasureSpec mode the label is measured with against the balloon's size limit. */
	private final int mMeasureSpecMode;

	public BalloonHint(Context context, View parent, int textSize, int measureSpecMode) {
		super(context);
		mParent = parent;
		mMeasureSpecMode = measureSpecMode;
		mLabelView = new TextView(context);
		mLabelView.setGravity(Gravity.CENTER);
		mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mLabelView.setTextColor(context.getResources().getColor(R.color.balloon_color));
		setContentView(mLabelView);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.balloon_bg_color)));
		// With clipping off, a balloon over a top-row key may reach above the keyboard window's
		// edge.
		setClippingEnabled(false);
		// Touches pass through to the keyboard underneath, so the balloon never steals the key's
		// release.
		setTouchable(false);
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
	}

	/**
	 * Shows label just above the key whose left-top corner is at (x, y) in the parent view: as tall
	 * as the key, as wide as the key or the label, whichever is wider.
	 */
	public void show(String label, int x, int y, int keyWidth, int keyHeight) {
		mLabelView.setText(label);
		// The label gets room for up to two key widths; the mode decides whether that bound is
		// exact or only a maximum.
		mLabelView.measure(View.MeasureSpec.makeMeasureSpec(keyWidth * 2, mMeasureSpecMode),
				View.MeasureSpec.makeMeasureSpec(keyHeight, mMeasureSpecMode));
		int width = Math.max(keyWidth, mLabelView.getMeasuredWidth());
		int[] parentPos = new int[2];
		mParent.getLocationInWindow(parentPos);
		// Centres a wider balloon on the key, for example keyWidth 40 and a label measured at 60:
		// width 60, shifted by (40 - 60) / 2 = -10.
		int left = parentPos[0] + x + (keyWidth - width) / 2;
		// Sits exactly one key height above the key's top edge.
		int top = parentPos[1] + y - keyHeight;
		if (isShowing()) {
			update(left, top, width, keyHeight);
		} else if (null != mParent.getWindowToken()) {
			setWidth(width);
			setHeight(keyHeight);
			showAtLocation(mParent, Gravity.NO_GRAVITY, left, top);
		}
	}
}
