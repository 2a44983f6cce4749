/*
 * A view drawn as a rounded rectangle with a "∇" glyph, outlined normally and filled while
 * pressed. Touches on its child R.id.HeadButton are copied and fed to onTouchEvent. ACTION_DOWN
 * posts a HeadKeyTimer. If it runs after 1000 ms, the listener gets a long click. An ACTION_UP
 * before then gets a click instead. setListener must be called before the first touch, and setSize
 * supplies the drawing size.
 */
package com.dorbetro.inputmethod.pinyin.HeadKey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorbetro.inputmethod.pinyin.R;

public class HeadKeyView extends LinearLayout implements View.OnTouchListener {
	private int mWidth;
	private int mHeight;
	private Drawable mIcon;
	private Drawable mHighlightIcon;
	private boolean mPressed = false;
	private HeadKeyListener mListener;
	private View mButtonView;

	public HeadKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIcon = context.getResources().getDrawable(R.drawable.config_icon);
		mHighlightIcon = context.getResources().getDrawable(
				R.drawable.config_highlight_icon);
		mHeadKeyTimer = new HeadKeyTimer();
	}

	/**
	 * Runs on the thread that created this view; one posted run at a time per press.
	 */
	class HeadKeyTimer extends Handler implements Runnable {
		/**
		 * True once the current press has lasted long enough to count as long; reset by
		 * removeTimer.
		 */
		private boolean overtime = false;

		public HeadKeyTimer() {

		}

		public void startTimer() {
			postAtTime(this, SystemClock.uptimeMillis() + 1000);
		}

		public boolean isLongPress() {
			return overtime;
		}

		/**
		 * Cancels a pending run and clears overtime, so the next press starts as a short one.
		 */
		public boolean removeTimer() {
			removeCallbacks(this);
			overtime = false;
			return true;
		}

		@Override
		public void run() {
			// Marks the press as long, so its release reports no click, then notifies the listener.
			overtime = true;
			mListener.onLongClickHeadKey();
		}
	}

	HeadKeyTimer mHeadKeyTimer;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mHeadKeyTimer.startTimer();
			mPressed = true;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// A long press was reported when the timer ran.
			if (mHeadKeyTimer.isLongPress()) {
				mHeadKeyTimer.removeTimer();
			} else {
				mHeadKeyTimer.removeTimer();
				mListener.onClickHeadKey();
			}
			mPressed = false;
			invalidate();
			break;
		// A cancelled gesture reports neither click nor long click.
		case MotionEvent.ACTION_CANCEL:
			mHeadKeyTimer.removeTimer();
			mPressed = false;
			invalidate();
			break;
		default:
			break;
		}
		// Consuming every event keeps later move and up events coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		// Opaque blue, then alpha 100 of 255 makes it translucent.
		paint.setColor(0xFF0000FF);
		paint.setAlpha(100);
		paint.setStrokeWidth(0);
		paint.setTextSize(20);
		if (mPressed)
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		else
			paint.setStyle(Paint.Style.STROKE);
		// Uses the size from setSize, not the measured size; before setSize both are 0 and nothing
		// visible is drawn.
		RectF rect = new RectF(0.0f, 0.0f, mWidth, mHeight);
		canvas.drawRoundRect(rect, 2, 2, paint);
		paint.setStrokeWidth(0);
		String drawString = "∇";
		// Centers the glyph horizontally, e.g. width 60 and text width 12 give x = 24.
		float x = (mWidth - paint.measureText(drawString)) * 0.5f;
		// Baseline 10 px below mid-height, with text size 20.
		canvas.drawText(drawString, x, mHeight * 0.5f + 10, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The copy keeps the child's own coordinates and action, so the event is handled as if it
		// hit this view directly.
		MotionEvent newEv = MotionEvent.obtain(event.getDownTime(),
				event.getEventTime(), event.getAction(), event.getX(),
				event.getY(), event.getPressure(), event.getSize(),
				event.getMetaState(), event.getXPrecision(),
				event.getYPrecision(), event.getDeviceId(),
				event.getEdgeFlags());
		return onTouchEvent(newEv);
	}

	public void setListener(HeadKeyListener listener) {
		mListener = listener;
	}

	public void setChildListener() {
		mButtonView = findViewById(R.id.HeadButton);
		mButtonView.setOnTouchListener(this);
	}

	public void initialize() {
		// Unspecified specs let the view take its content size before the relayout.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		requestLayout();
		invalidate();
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		mHighlightIcon.setBounds(0, 0, 20, 20);
		mIcon.setBounds(0, 0, 20, 20);
	}

}
