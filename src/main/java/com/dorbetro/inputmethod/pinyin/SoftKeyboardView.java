/*
 * Custom view that renders the current SoftKeyboard and tracks the single pressed key. Callers
 * feed it points through onKeyPress, onKeyMove and the release methods. Each call maps the point
 * past the padding to a key, updates the pressed key, shows or dismisses the balloon hints, and
 * invalidates so onDraw repaints. resetKeyPress can post a delayed release, which the next press
 * cancels. Between startTrace and stopTrace a path records finger movement and is drawn over the
 * keys.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a soft keyboard: each key with its label, above and below labels, the pressed key
 * highlighted, a dimmed state and the finger's trace. Positions passed in are in this view.
 */
public class SoftKeyboardView extends View {
	/**
	 * Painted over the whole view, padding included, after the keys when the keyboard is dimmed.
	 */
	private static final int DIM_COLOR = 0x80000000;

	/**
	 * Main label size as a fraction of key height. onDraw also caps it by the key's width.
	 */
	private static final float LABEL_RATIO = 0.45f;

	private static final float SMALL_LABEL_RATIO = 0.25f;

	private SoftKeyboard mSoftKeyboard;

	/**
	 * The one key drawn as pressed, or null when none is.
	 */
	private SoftKey mSoftKeyDown;

	private BalloonHint mBalloonOnKey;

	private BalloonHint mBalloonPopup;

	/** Whether a shown balloon follows the finger onto other keys. */
	private boolean mMovingAllowed;

	/**
	 * Copied rather than kept, so later changes to the caller's array do not move the balloons.
	 */
	private final int[] mOffsetToSkbContainer = new int[2];

	private boolean mDimSkb;

	private final Path mTrace = new Path();

	private boolean mTracing;

	private final Paint mKeyPaint = new Paint();

	private final Paint mLabelPaint = new Paint();

	private final Paint mTracePaint = new Paint();

	private int mKeyColor;

	private int mLabelColor;

	private final int mPressedColor;

	private final int mPressedLabelColor;

	private final int mSymbolColor;

	/**
	 * Posted by resetKeyPress for a delayed release. It is removed on every new press so an old
	 * timer never releases a newer key.
	 */
	private final Runnable mResetPress = new Runnable() {
		public void run() {
			releaseKey();
		}
	};

	public SoftKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mKeyPaint.setAntiAlias(true);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mTracePaint.setAntiAlias(true);
		mTracePaint.setStyle(Paint.Style.STROKE);
		mTracePaint.setStrokeWidth(4);
		Resources r = context.getResources();
		mTracePaint.setColor(r.getColor(R.color.balloon_bg_color));
		mPressedColor = r.getColor(R.color.skb_key_stroke_color);
		mPressedLabelColor = r.getColor(R.color.label_color_hl0);
		mSymbolColor = r.getColor(R.color.skb_symbol_color);
		// Starts with the normal key and label colours until a caller switches to the sub-keyboard
		// colours.
		setSubSkbtype(false);
	}

	public boolean setSoftKeyboard(SoftKeyboard softSkb) {
		if (null == softSkb) {
			return false;
		}
		mSoftKeyboard = softSkb;
		// The pressed key belonged to the previous keyboard, so it is dropped.
		mSoftKeyDown = null;
		// The new keyboard's size may differ, so a measure pass is needed as well as a redraw.
		requestLayout();
		invalidate();
		return true;
	}

	public SoftKeyboard getSoftKeyboard() {
		return mSoftKeyboard;
	}

	public void setBalloonHint(BalloonHint balloonOnKey, BalloonHint balloonPopup, boolean movingAllowed) {
		mBalloonOnKey = balloonOnKey;
		mBalloonPopup = balloonPopup;
		mMovingAllowed = movingAllowed;
	}

	public void setOffsetToSkbContainer(int[] offsetToSkbContainer) {
		mOffsetToSkbContainer[0] = offsetToSkbContainer[0];
		mOffsetToSkbContainer[1] = offsetToSkbContainer[1];
	}

	/** A sub keyboard (the finals popup) is drawn in the popup's colours. */
	public void setSubSkbtype(boolean subSkb) {
		Resources r = getResources();
		mKeyColor = r.getColor(subSkb ? R.color.pop_skb_bg_color : R.color.skb_key_bg_color);
		mLabelColor = r.getColor(subSkb ? R.color.pop_skb_label_color : R.color.skb_label_color);
	}

	/** The keyboard's core size plus padding. */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		if (null != mSoftKeyboard) {
			width += mSoftKeyboard.getSkbCoreWidth();
			height += mSoftKeyboard.getSkbCoreHeight();
		}
		setMeasuredDimension(width, height);
	}

	public void dimSoftKeyboard(boolean dimSkb) {
		mDimSkb = dimSkb;
		invalidate();
	}

	/** Presses the key at (x, y) and returns it, or null when no key is there. */
	public SoftKey onKeyPress(int x, int y, boolean showBalloon, boolean feedback) {
		// Cancels a pending delayed release so it cannot clear this press.
		removeCallbacks(mResetPress);
		mSoftKeyDown = keyAt(x, y);
		if (null != mSoftKeyDown) {
			if (showBalloon && mSoftKeyDown.needBalloon()) {
				showBalloon(mSoftKeyDown);
			}
			if (feedback) {
				performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			}
		}
		invalidate();
		return mSoftKeyDown;
	}

	/** The key under the finger, pressed now, or null when there is none. */
	public SoftKey onKeyMove(int x, int y) {
		SoftKey key = keyAt(x, y);
		// Staying on the same key, or staying off all keys, changes nothing and skips the redraw.
		if (key != mSoftKeyDown) {
			mSoftKeyDown = key;
			// mBalloonOnKey is not null-checked here, so when moving is allowed a balloon must
			// have been set through setBalloonHint.
			if (null != key && mMovingAllowed && mBalloonOnKey.isShowing()) {
				showBalloon(key);
			}
			invalidate();
		}
		return key;
	}

	/** Releases the pressed key when the finger leaves the keyboard at (x, y). */
	public void onKeyRelease(int x, int y) {
		releaseKey();
	}

	public void onCompactKeyRelease() {
		releaseKey();
	}

	public void resetKeyPress(long delay) {
		removeCallbacks(mResetPress);
		// A delay of zero or less releases the key at once.
		if (delay > 0) {
			postDelayed(mResetPress, delay);
		} else {
			releaseKey();
		}
	}

	public void startTrace() {
		mTrace.reset();
		mTracing = true;
	}

	/** Event coordinates are in the container; the offsets turn them into this view's. */
	public void addTraceEvent(MotionEvent event, int offsetX, int offsetY) {
		if (!mTracing) {
			return;
		}
		float x = event.getX() - offsetX;
		float y = event.getY() - offsetY;
		// The first point starts the path, and later points extend it with straight segments.
		if (mTrace.isEmpty()) {
			mTrace.moveTo(x, y);
		} else {
			mTrace.lineTo(x, y);
		}
		invalidate();
	}

	public void stopTrace() {
		mTracing = false;
		mTrace.reset();
		invalidate();
	}

	/** Redraws after a toggle key changed its state; null means nothing changed. */
	public void updateToggleKey(SoftKey key) {
		if (null != key) {
			invalidate();
		}
	}

	private SoftKey keyAt(int x, int y) {
		if (null == mSoftKeyboard) {
			return null;
		}
		// mapToKey works in keyboard coordinates, which begin inside the padding.
		return mSoftKeyboard.mapToKey(x - getPaddingLeft(), y - getPaddingTop());
	}

	private void showBalloon(SoftKey key) {
		// The balloon is placed in container coordinates: this view's offset, plus the padding,
		// plus the key's edge.
		mBalloonOnKey.show(key.getKeyLabel(), mOffsetToSkbContainer[0] + getPaddingLeft() + key.mLeft,
				mOffsetToSkbContainer[1] + getPaddingTop() + key.mTop, key.mWidth, key.mHeight);
	}

	private void releaseKey() {
		mSoftKeyDown = null;
		// Each balloon is dismissed only if it is showing, and a null balloon is skipped.
		if (null != mBalloonOnKey && mBalloonOnKey.isShowing()) {
			mBalloonOnKey.dismiss();
		}
		if (null != mBalloonPopup && mBalloonPopup.isShowing()) {
			mBalloonPopup.dismiss();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == mSoftKeyboard) {
			return;
		}
		canvas.save();
		// Shifting by the padding once lets every key be drawn at its keyboard coordinates.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		for (int row = 0; row < mSoftKeyboard.getRowNum(); row++) {
			for (int col = 0; col < mSoftKeyboard.getKeyNum(row); col++) {
				SoftKey key = mSoftKeyboard.getSoftKey(row, col);
				boolean pressed = key == mSoftKeyDown;
				mKeyPaint.setStyle(Paint.Style.FILL);
				mKeyPaint.setColor(pressed ? mPressedColor : mKeyColor);
				// The one-pixel inset on each side leaves a visible gap between neighbouring keys.
				canvas.drawRect(key.mLeft + 1, key.mTop + 1, key.mRight - 1, key.mBottom - 1, mKeyPaint);
				mKeyPaint.setStyle(Paint.Style.STROKE);
				mKeyPaint.setColor(mPressedColor);
				// The outline always uses the pressed colour, so a pressed key appears as one
				// solid block.
				canvas.drawRect(key.mLeft + 1, key.mTop + 1, key.mRight - 1, key.mBottom - 1, mKeyPaint);

				String label = key.getKeyLabel();
				if (null != label) {
					// The font size is the smaller of 45% of the key height and 80% of the width
					// shared among the characters. On a 100x60 key, "a" gets 27 and "abc" gets
					// about 26.7.
					float size = Math.min(key.mHeight * LABEL_RATIO, key.mWidth * 0.8f / label.length());
					mLabelPaint.setTextSize(size);
					mLabelPaint.setColor(pressed ? mPressedLabelColor : mLabelColor);
					// CENTER alignment centres the text horizontally, and the baseline sits about
					// half the text size below the key's centre.
					canvas.drawText(label, (key.mLeft + key.mRight) / 2f, (key.mTop + key.mBottom + size) / 2f - 2,
							mLabelPaint);
				}
				mLabelPaint.setTextSize(key.mHeight * SMALL_LABEL_RATIO);
				mLabelPaint.setColor(mSymbolColor);
				if (null != key.getKeyAboveLabel()) {
					// Small labels are centred a fifth of the key width in from the right edge:
					// the above label near the top, the below label near the bottom.
					canvas.drawText(key.getKeyAboveLabel(), key.mRight - key.mWidth / 5f,
							key.mTop + key.mHeight * SMALL_LABEL_RATIO + 2, mLabelPaint);
				}
				if (null != key.getKeyBelowLabel()) {
					canvas.drawText(key.getKeyBelowLabel(), key.mRight - key.mWidth / 5f, key.mBottom - 4, mLabelPaint);
				}
			}
		}
		// The trace is drawn after the keys so it lies on top of them.
		if (!mTrace.isEmpty()) {
			canvas.drawPath(mTrace, mTracePaint);
		}
		canvas.restore();
		// Dimming comes after restore, so it covers the padding as well as the keys.
		if (mDimSkb) {
			canvas.drawColor(DIM_COLOR);
		}
	}
}
