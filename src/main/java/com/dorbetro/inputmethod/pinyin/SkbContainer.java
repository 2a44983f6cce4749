/*
 * Routes every touch on the Pinyin soft keyboards through one container and turns finished touch
 * traces into key events for the PinyinIME service. A touch is hit-tested against the popup
 * keyboard window first and then the major keyboard view. It is then handled by a compact or a
 * QWERTY handler, chosen by the major keyboard's type. Letter keys touched during a trace collect
 * in mSoftKeyContainer, and on release a do*Container method decides which keys to send and
 * whether to show or dismiss the popup. setService and setInputModeSwitcher must be called, and
 * updateInputMode must load a keyboard, before touches arrive, because the handlers use mService
 * and mMajorView without null checks. A Handler-based timer repeats held keys and shares the
 * volatile trace flags with the touch handlers.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * SoftKeyboard container which packages the available soft keyboard. All touch
 * events on all soft keyboards are dispatched by this container.
 */
public class SkbContainer extends RelativeLayout implements View.OnTouchListener {

	private static final int Y_BIAS_CORRECTION = -10;

	/**
	 * Started on ACTION_DOWN of a repeatable key and cancelled by every resetKeyPress call, so no
	 * repeat outlives the trace that started it.
	 */
	private LongPressTimer mLongPressTimer;

	/**
	 * Threshold to filter some touch events.
	 */
	private static final int MOVE_TOLERANCE = 12;

	/**
	 * @param context
	 *            Parent's Context.
	 */
	public SkbContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mEnvironment = Environment.getInstance();

		mLongPressTimer = new LongPressTimer(this);

		// Zero leaves touch y coordinates unchanged when onTouchEvent adds this bias.
		mYBiasCorrection = 0;

		// Both balloons are later handed to every keyboard view through setBalloonHint, so major
		// and popup views share these two instances.
		mBalloonPopup = new BalloonHint(context, this, mEnvironment.getBalloonTextSize(false), Integer.MIN_VALUE);
		mBalloonOnKey = new BalloonHint(context, this, mEnvironment.getBalloonTextSize(false), Integer.MIN_VALUE);
		// Read once here, so a later change of the setting does not take effect until a new
		// container is built; it only affects compact-keyboard presses outside the popup.
		mEnableBalloon = Settings.getCompactBaloon();

		// Clipping is disabled so the window can be placed partly or fully off screen, which
		// dismissPopupSkb relies on when it moves the window to a negative x.
		mPopupSkb = new PopupWindow(mContext);
		mPopupSkb.setBackgroundDrawable(null);
		mPopupSkb.setClippingEnabled(false);
	}

	public void setService(InputMethodService service) {
		mService = service;
	}

	public void setInputModeSwitcher(InputModeSwitcher inputModeSwitcher) {
		mInputModeSwitcher = inputModeSwitcher;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	/**
	 * With no view or no keyboard loaded this reports true, so callers treat the missing keyboard
	 * as sticky.
	 */
	public boolean isCurrentSkbSticky() {
		if (null != mMajorView) {
			SoftKeyboard skb = mMajorView.getSoftKeyboard();
			if (null != skb)
				return skb.getStickyFlag();
		}
		return true;
	}

	public void toggleCandidateMode(boolean candidateShowUp) {
		// Acts only in Chinese text mode and only when the visibility actually changes;
		// updateInputMode resets mLastCandidatesShowing to false, so a later call with true is
		// applied again after a mode switch.
		if (null != mMajorView && mInputModeSwitcher.isChineseText() && mLastCandidatesShowing != candidateShowUp) {
			mLastCandidatesShowing = candidateShowUp;
			SoftKeyboard skb = mMajorView.getSoftKeyboard();
			if (null != skb) {
				int keyToSwitch = mInputModeSwitcher.getTooggleStateForCnCand();
				// Hiding candidates clears the candidate toggle without redrawing and restores the
				// mode's full toggle set; showing them only turns the candidate toggle on.
				if (!candidateShowUp) {
					skb.disableToggleState(keyToSwitch, false);
					skb.enableToggleStates(mInputModeSwitcher.getToggleStates());
				} else {
					skb.enableToggleState(keyToSwitch, false);
				}
				mMajorView.invalidate();
			}
		}
	}

	public void updateInputMode() {
		// The keyboard is rebuilt only when the layout id changes; mSkbLayout starts at 0, so the
		// first call with a nonzero layout always builds one.
		int skbLayout = mInputModeSwitcher.getSkbLayout();

		if (mSkbLayout != skbLayout) {
			mSkbLayout = skbLayout;
			updateSkbLayout();
		}

		// Reset so that the next toggleCandidateMode call is not skipped as unchanged.
		mLastCandidatesShowing = false;

		if (null != mMajorView) {
			SoftKeyboard skb = mMajorView.getSoftKeyboard();
			if (null != skb) {
				requestLayout();
				invalidate();
			}
		}
	}

	private void updateSkbLayout() {
		final int width = mEnvironment.getScreenWidth();
		final int height = mEnvironment.getSkbHeight();

		// The flipper is looked up once and then cached; its first child must be a
		// SoftKeyboardView or the cast below throws.
		if (null == mSkbFlipper) {
			mSkbFlipper = (ViewFlipper) findViewById(R.id.alpha_floatable);
		}

		mMajorView = (SoftKeyboardView) mSkbFlipper.getChildAt(0);
		SoftKeyboard majorSkb = null;
		SkbPool skbPool = SkbPool.getInstance();
		// Only these two layouts load a keyboard; any other id leaves majorSkb null, so the view
		// keeps whatever keyboard it already had.
		switch (mSkbLayout) {
		case R.xml.skb_compact:
			majorSkb = skbPool.getSoftKeyboard(R.xml.skb_compact, R.xml.skb_compact, width, height, mContext);
			break;
		case R.xml.skb_qwerty:
			majorSkb = skbPool.getSoftKeyboard(R.xml.skb_qwerty, R.xml.skb_qwerty, width, height, mContext);
			break;
		}

		// Balloons are wired and the view redrawn only when setSoftKeyboard reports success.
		if (null != majorSkb && mMajorView.setSoftKeyboard(majorSkb)) {
			mMajorView.setBalloonHint(mBalloonOnKey, mBalloonPopup, false);
			mMajorView.invalidate();
		}
	}

	private void responseKeyEvent(SoftKey sKey, boolean isRepeat) {
		if (sKey != null) {
			// The service must be a PinyinIME, or this cast throws on the first key sent; null
			// keys are dropped silently.
			final PinyinIME ime = (PinyinIME) mService;
			ime.responseSoftKeyEvent(sKey, isRepeat);
		}
	}

	/**
	 * Given a point in the container's view, find the soft keyboard view which
	 * covers the point. The popup keyboard is returned if it is shown and covers
	 * the point, otherwise the major keyboard view is returned.
	 * 
	 * @param x
	 *            the x-coordinate of the point.
	 * @param y
	 *            the y-coordinate of the point.
	 * 
	 * @return the keyboard view covering the point.
	 */
	private SoftKeyboardView inKeyboardView(int x, int y, int[] positionInParent) {
		// The loop always exits on its first pass and serves only as a block that break can leave
		// early.
		SoftKeyboardView viewCovered = null;

		// Cleared on every hit test, so it is true only when the popup covered this point.
		mOnPopupSkb = false;
		while (true) {

			// Half-open hit test: left and top edges are inside, right and bottom are not. With
			// mPopupX 100 and width 150, x from 100 to 249 hits the popup.
			if (mPopupSkbShow && mPopupX <= x && mPopupX + mPopupSkb.getWidth() > x && mPopupY <= y
					&& mPopupY + mPopupSkb.getHeight() > y) {
				viewCovered = mPopupSkbView;
				positionInParent[0] = mPopupX;
				positionInParent[1] = mPopupY;
				mPopupSkbView.setOffsetToSkbContainer(positionInParent);
				mOnPopupSkb = true;
				break;
			}

			// The major view sits at the container origin, so its offset is zero.
			positionInParent[0] = 0;
			positionInParent[1] = 0;
			mMajorView.setOffsetToSkbContainer(positionInParent);
			viewCovered = mMajorView;
			break;
		}

		return viewCovered;
	}

	private void preparePopupSymbols(String oldPopupSymbols) {
		// Cleared first so that any early return below leaves the popup not ready, and
		// popupPreparedSymbols then shows nothing.
		mPopupSymbolReady = false;
		if (null != mSoftKeyDown && mSkbContainPopupSymbol) {
			// A popup is prepared only when SymbolTable returns symbols for the label and the
			// pressed key has a popup keyboard resource id above 0.
			String curPopupSymbols = SymbolTable.getPopupCharacter(oldPopupSymbols);
			if (null != curPopupSymbols) {
				int curPopupSkbId = mSoftKeyDown.getPopupResId();
				if (curPopupSkbId > 0) {
					final int keyHeight = mEnvironment.getKeyHeight();
					// The keyboard is requested at 2.9 key heights square; with a key height of 60
					// that is 174 by 174. The window size is recomputed below from the keyboard's
					// core size.
					final float popupWindowKeyBorderFactor = 2.9f;
					int width = (int) (keyHeight * popupWindowKeyBorderFactor);
					int height = (int) (keyHeight * popupWindowKeyBorderFactor);
					SoftKeyboard skb = null;
					SkbPool skbPool = SkbPool.getInstance();
					skb = skbPool.getSoftKeyboard(curPopupSkbId, curPopupSkbId, width, height, mContext);

					if (null != skb) {
						// The popup view is built once with the first keyboard and this container
						// as its touch listener, so popup touches come back through onTouch.
						if (null == mPopupSkbView) {
							mPopupSkbView = new SoftKeyboardView(mContext, null);
							mPopupSkbView.onMeasure(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							mPopupSkbView.setOnTouchListener(this);
							mPopupSkbView.setSoftKeyboard(skb);
							mPopupSkbView.setSubSkbtype(true);
							mPopupSkbView.setBalloonHint(mBalloonOnKey, mBalloonPopup, true);
						}

						int popupSkbX;
						int popupSkbY;

						int skbContainerWidth = getWidth();
						int skbContainerHeight = getHeight();

						skb.changeSoftKeyBoard(curPopupSymbols);

						mPopupSkb.setContentView(mPopupSkbView);
						// Window size is the keyboard's core size plus the view's padding on both
						// sides.
						width = skb.getSkbCoreWidth() + mPopupSkbView.getPaddingLeft()
								+ mPopupSkbView.getPaddingRight();
						mPopupSkb.setWidth(width);
						height = skb.getSkbCoreHeight() + mPopupSkbView.getPaddingTop()
								+ mPopupSkbView.getPaddingBottom();
						mPopupSkb.setHeight(height);

						// Centers the popup on the pressed key. Key left 200, right 280 and width
						// 174 give x = (480 - 174) / 2 = 153.
						popupSkbX = (mSoftKeyDown.mRight + mSoftKeyDown.mLeft - width) / 2;
						popupSkbY = (mSoftKeyDown.mBottom + mSoftKeyDown.mTop - height) / 2;

						// The container's window position is cached; only its y is added when
						// showing, updating or moving the window away, since the popup x is used
						// as computed.
						getLocationInWindow(mXyPosTmp);

						// Horizontal clamp: left edge at 0, right edge at 90% of the container
						// width. With width 1080 the limit is 972, so x 850 with width 174 (ending
						// at 1024) moves to 798.
						if (popupSkbX < 0) {
							popupSkbX = 0;
						} else if (skbContainerWidth * 0.9f < popupSkbX + width) {
							popupSkbX = (int) (skbContainerWidth * 0.9f - width);
						}

						// Vertical clamp keeps the popup within the full container height.
						if (popupSkbY < 0) {
							popupSkbY = 0;
						} else if (skbContainerHeight < popupSkbY + height) {
							popupSkbY = skbContainerHeight - height;
						}

						mPopupX = popupSkbX;
						mPopupY = popupSkbY;

						mPopupSkb.setBackgroundDrawable(null);
						mPopupSymbolReady = true;
					}
				}
			}
		}
	}

	private void popupPreparedSymbols(String oldPopupSymbols, boolean bQwerty) {
		// Requires both the feature flag and a prior successful preparePopupSymbols; the ready
		// flag is consumed, so each preparation shows the popup at most once.
		if (mSkbContainPopupSymbol && mPopupSymbolReady) {
			mPopupSymbolReady = false;
			String curPopupSymbols;
			if (bQwerty) {
				curPopupSymbols = SymbolTable.getPopupCharacter(oldPopupSymbols);
				mPopupSkbView.getSoftKeyboard().changeSoftKeyBoard(curPopupSymbols);
			}
			curPopupSymbols = SymbolTable.getPopupCharacter(oldPopupSymbols);
			mPopupSkbView.getSoftKeyboard().changeSoftKeyBoard(curPopupSymbols);
			// The first show places the window; later shows only move it, because dismissPopupSkb
			// leaves the window showing off screen.
			if (!mPopupSkb.isShowing()) {
				mPopupSkb.showAtLocation(this, Gravity.NO_GRAVITY, mPopupX, mPopupY + mXyPosTmp[1]);
			} else {
				mPopupSkb.update(mPopupX, mPopupY + mXyPosTmp[1], mPopupSkb.getWidth(), mPopupSkb.getHeight());
			}
			mPopupSkbShow = true;
			// While the popup is up the major keyboard is dimmed and any pending long press and
			// key press are cleared.
			dimSoftKeyboard(true);
			mPopupSkbView.invalidate();
			resetKeyPress(0);
		}
	}

	/**
	 * Dim parts of the soft keyboard except the area handling the key-touch.
	 */
	private void dimSoftKeyboard(boolean dim) {
		mMajorView.dimSoftKeyboard(dim);
	}

	/**
	 * Dismiss the popup soft keyboard.
	 */
	private void dismissPopupSkb() {
		// Move the popup out of sight to make it disappear immediately.
		mPopupSkb.update(-mPopupSkb.getWidth() * 2, mPopupY + mXyPosTmp[1], mPopupSkb.getWidth(), mPopupSkb.getHeight());
		// Clearing the flag stops inKeyboardView and handleBack from treating the popup as
		// present, although the window itself stays open.
		mPopupSkbShow = false;
		dimSoftKeyboard(false);
		resetKeyPress(0);
	}

	/**
	 * Reset a key to the unpressed state.
	 */
	private void resetKeyPress(long delay) {
		// The timer is cancelled even when no view has handled a trace yet.
		mLongPressTimer.removeTimer();
		if (mSkv != null)
			mSkv.resetKeyPress(delay);
	}

	/**
	 * Handle a "back" key-down event.
	 * 
	 * @param realAction
	 *            <p>
	 *            true if there is a real key-down event.
	 *            </p>
	 *            <p>
	 *            false if it is just a request from outside.
	 *            </p>
	 * 
	 * @return true if the keyboard container consumed the event.
	 */
	public boolean handleBack(boolean realAction) {
		// With realAction false this only reports whether the popup would consume a back key,
		// without changing anything.
		if (mPopupSkbShow) {
			if (realAction) {
				dismissPopupSkb();
				// Marks the rest of the current trace to be ignored, so a finger still down does
				// not type after the popup closes.
				mDiscardEvent = true;
			}
			return true;
		}
		return false;
	}

	public void enableSkbContainPopupSymbol(boolean enabled) {
		mSkbContainPopupSymbol = enabled;
	}

	public boolean isSkbContainPopupSymbol() {
		return mSkbContainPopupSymbol;
	}

	public void dismissPopups() {
		handleBack(true);
		resetKeyPress(0);
	}

	/**
	 * Measure ourselves with the screen width and the soft keyboard height plus
	 * the top padding.
	 * 
	 * @param widthMeasureSpec
	 *            horizontal space requirements as imposed by the parent
	 * @param heightMeasureSpec
	 *            vertical space requirements as imposed by the parent
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored; the size comes from Environment. Top padding 10 and
		// keyboard height 600 give an exact height of 610 and a width equal to the screen width.
		Environment env = Environment.getInstance();

		int width = env.getScreenWidth();
		int height = getPaddingTop();

		height += env.getSkbHeight();
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class sees the event first, but its result is not used; this method returns its
		// own result.
		super.onTouchEvent(event);

		// Ignore all the operations when in flipping.
		if (mSkbFlipper.isFlipping()) {
			// A press in progress is cancelled, so a flip never leaves a key drawn pressed.
			resetKeyPress(0);
			return true;
		}

		int xNew = (int) event.getX();
		int yNew = (int) event.getY();
		yNew += mYBiasCorrection;

		// Go on only when there is a certain distance to the pervious event
		// position.
		if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(xNew - mXLast) <= MOVE_TOLERANCE
				&& Math.abs(yNew - mYLast) <= MOVE_TOLERANCE) {
			// Dropped moves do not update mXLast and mYLast, so small moves add up. With a
			// tolerance of 12, two moves of 8 pixels each are 16 from the last handled point, and
			// the second is handled.
			return true;
		}

		SoftKeyboard parentSkb = mMajorView.getSoftKeyboard();
		// Keyboard type 1 goes to the compact handler, type 2 is consumed with no action, and any
		// other type goes to the QWERTY handler; mMajorView must already hold a keyboard.
		if (1 == parentSkb.getSkbType())
			return onTouchCompactSkb(xNew, yNew, event);
		else if (2 == parentSkb.getSkbType())
			return true;
		return onTouchQwertySkb(xNew, yNew, event);
	}

	private boolean onTouchQwertySkb(int xNew, int yNew, MotionEvent event) {

		mXLast = xNew;
		mYLast = yNew;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new trace first cancels any pending long press and the previous pressed state.
			resetKeyPress(0);
			mStartX = xNew;
			mStartY = yNew;
			mSkv = inKeyboardView(xNew, yNew, mSkvPosInContainer);
			if (mSkv != null) {
				// Coordinates are made local to the covered view by subtracting its offset in the
				// container.
				mSoftKeyDown = mSkv.onKeyPress(xNew - mSkvPosInContainer[0], yNew - mSkvPosInContainer[1], false, false);
				// Discarding is the default and is lifted only when a key was hit, so a down event
				// on empty space makes the whole trace ignored.
				mDiscardEvent = true;
				if (null != mSoftKeyDown) {
					mWaitForTouchUp = true;
					mDiscardEvent = false;
					mSkv.startTrace();
					mSkv.addTraceEvent(event, mSkvPosInContainer[0], mSkvPosInContainer[1]);

					// Seeds the move tracker with the pressed key, so updatePopupSkbMove can see
					// when the finger reaches a different key.
					mLastSoftKeyMove.setKeyAttribute(mSoftKeyDown.getKeyCode(), null, mSoftKeyDown.getKeyLabel(), null,
							false, false);

					// Only for the inner popup balloon.
					if (mOnPopupSkb) {
						// On the popup the key is recorded and toggle states updated, but no
						// repeat timer or popup preparation runs.
						addSoftKeyContainer(mSoftKeyDown);
						updatePopupSkbDown(mSoftKeyDown);
						mSkv.updateToggleKey(mChangedKey);
						break;
					}

					mRepeatStart = false;
					if (mSoftKeyDown.repeatable()) {
						mLongPressTimer.startTimer();
					}

					addSoftKeyContainer(mSoftKeyDown);

					// Prepared on press so that the release handler only has to show it.
					preparePopupSymbols(mSoftKeyDown.getKeyLabel());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (null == mSkv) {
				return false;
			}
			// Set on an empty press, after back dismissed the popup, or after a long-press switch;
			// the release only clears the pressed state.
			if (mDiscardEvent) {
				resetKeyPress(0);
				break;
			}
			mWaitForTouchUp = false;
			mEndTime = event.getEventTime();
			mEndX = xNew;
			mEndY = yNew;
			mTrackLengThreshold = MOVE_TOLERANCE;
			if (null != mSkv) {
				mSkv.onKeyRelease(xNew - mSkvPosInContainer[0], yNew - mSkvPosInContainer[1]);
				mSkv.addTraceEvent(event, mSkvPosInContainer[0], mSkvPosInContainer[1]);
				mSkv.stopTrace();
				mTrackLengThreshold = mSkv.getSoftKeyboard().getSkbCoreWidth() / 30;

				// Releases on the popup send their keys and close it without cancelling the timer
				// here; dismissPopupSkb cancels it through resetKeyPress.
				if (mOnPopupSkb) {
					doQwertyPopupContainer(xNew, yNew, mSoftKeyDown);
					mOnPopupSkb = false;
					return true;
				}
				mLongPressTimer.removeTimer();
				doQwertyContainer(xNew, yNew, mSoftKeyDown);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a key has started repeating, moves are not consumed and cannot change the
			// pressed key.
			if (mSkv != null && !mRepeatStart) {
				if (mDiscardEvent) {
					resetKeyPress(0);
					break;
				}
				// Moves outside the container are consumed but ignored, so the last in-bounds key
				// stays current.
				if ((0 <= xNew && xNew < getWidth()) && (0 <= yNew && yNew < getHeight())) {
					mChangedKey = null;
					// The current key is replaced by whatever key lies under the finger, which may
					// be null between keys.
					mSoftKeyDown = mSkv.onKeyMove(xNew - mSkvPosInContainer[0], yNew - mSkvPosInContainer[1]);
					mSkv.addTraceEvent(event, mSkvPosInContainer[0], mSkvPosInContainer[1]);

					addSoftKeyContainer(mSoftKeyDown);

					if (mOnPopupSkb) {
						updatePopupSkbMove(mSoftKeyDown);
						mSkv.updateToggleKey(mChangedKey);
						break;
					}
					// Any handled move on the major view cancels the repeat, since run() checks
					// this flag.
					mWaitForTouchUp = false;
				}
			} else {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean onTouchCompactSkb(int xNew, int yNew, MotionEvent event) {

		mXLast = xNew;
		mYLast = yNew;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetKeyPress(0);
			mStartX = xNew;
			mStartY = yNew;
			mSkv = inKeyboardView(xNew, yNew, mSkvPosInContainer);
			if (mSkv != null) {
				// The balloon setting applies only on the major view; popup presses never show it.
				mSoftKeyDown = mSkv.onKeyPress(xNew - mSkvPosInContainer[0], yNew - mSkvPosInContainer[1],
						mOnPopupSkb ? false : mEnableBalloon, false);
				mDiscardEvent = true;
				if (null != mSoftKeyDown) {
					mWaitForTouchUp = true;
					mDiscardEvent = false;
					mSkv.startTrace();
					mSkv.addTraceEvent(event, mSkvPosInContainer[0], mSkvPosInContainer[1]);

					// Only for the inner popup balloon.
					if (mOnPopupSkb) {
						mLastSoftKeyMove.setKeyAttribute(mSoftKeyDown.getKeyCode(), null, mSoftKeyDown.getKeyLabel(),
								null, false, false);
						addSoftKeyContainer(mSoftKeyDown);
						updatePopupSkbDown(mSoftKeyDown);
						mSkv.updateToggleKey(mChangedKey);

						break;
					}

					if (mSoftKeyDown.repeatable()) {
						mLongPressTimer.startTimer();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (null == mSkv) {
				return false;
			}

			if (mDiscardEvent) {
				resetKeyPress(0);
				break;
			}

			mWaitForTouchUp = false;
			mEndTime = event.getEventTime();
			mEndX = xNew;
			mEndY = yNew;

			mSkv.addTraceEvent(event, mSkvPosInContainer[0], mSkvPosInContainer[1]);

			mSkv.stopTrace();

			// A release on the popup sends the popup's keys and closes it, skipping the compact
			// key logic below.
			if (mOnPopupSkb) {
				mTrackLengThreshold = MOVE_TOLERANCE;
				mSkv.onKeyRelease(xNew - mSkvPosInContainer[0], yNew - mSkvPosInContainer[1]);
				mTrackLengThreshold = mSkv.getSoftKeyboard().getSkbCoreWidth() / 30;
				doCompactPopupContainer(xNew, yNew, mSoftKeyDown);

				mOnPopupSkb = false;
				return true;
			}
			mLongPressTimer.removeTimer();
			mSkv.onCompactKeyRelease();

			String oldPopupSymbols = null;
			// Key type 1 is sent as is. Other keys are rebuilt from the key code: user codes get a
			// label from getUserKeyLabel, and letters map by offset, so KEYCODE_C gives 'a' + 2 =
			// "c".
			if (1 == mSoftKeyDown.getKeyType()) {
				responseKeyEvent(mSoftKeyDown, false);
			} else {
				SoftKey nkey = new SoftKey();
				nkey.mKeyCode = mSoftKeyDown.getKeyCode();
				oldPopupSymbols = getUserKeyLabel(nkey.mKeyCode);
				if (null == oldPopupSymbols) {
					oldPopupSymbols = Character.toString((char) (nkey.mKeyCode - KeyEvent.KEYCODE_A + 'a'));
				}
				nkey.mKeyLabel = oldPopupSymbols;
				responseKeyEvent(nkey, false);
			}
			// The popup is prepared from the label just sent and shown right away if preparation
			// succeeded.
			preparePopupSymbols(oldPopupSymbols);
			if (mPopupSymbolReady) {
				popupPreparedSymbols(oldPopupSymbols, false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (null == mSkv) {
				return false;
			}
			// Out-of-bounds moves are ignored but still consumed.
			if ((0 <= xNew && xNew < getWidth()) && (0 <= yNew && yNew < getHeight())) {
				if (mDiscardEvent) {
					resetKeyPress(0);
					break;
				}

				mSkv.addTraceEvent(event, mSkvPosInContainer[0], mSkvPosInContainer[1]);
				if (mOnPopupSkb) {
					mChangedKey = null;
					mSoftKeyDown = mSkv.onKeyMove(xNew - mSkvPosInContainer[0], yNew - mSkvPosInContainer[1]);

					addSoftKeyContainer(mSoftKeyDown);

					updatePopupSkbMove(mSoftKeyDown);
					mSkv.updateToggleKey(mChangedKey);

					break;
				}
				mWaitForTouchUp = false;
				mLongPressTimer.removeTimer();

				// On the major view every handled move ends the key press and the trace;
				// doMoveOnCompactSkb then decides whether the move counts as a shift.
				doMoveOnCompactSkb(xNew, yNew, mSoftKeyDown);
				mSkv.onCompactKeyRelease();
				mSkv.stopTrace();
			}

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Maps the user codes -80 and -81 to labels; any other code gives null, which callers treat as
	 * a letter key code.
	 */
	private String getUserKeyLabel(int keyCode) {
		switch (keyCode) {
		case -80:
			return "?";
		case -81:
			return "@";
		}
		return null;
	}

	private void doMoveOnCompactSkb(int xNew, int yNew, SoftKey softKeyDown) {
		// The shift threshold is half the key's smaller side; a 100 by 140 key gives 50.
		int shiftThreshold = softKeyDown.width() < softKeyDown.height() ? softKeyDown.width() : softKeyDown.height();
		shiftThreshold /= 2;

		// Shift
		if (Math.abs(xNew - mStartX) >= shiftThreshold || Math.abs(yNew - mStartY) >= shiftThreshold) {

			SoftKey nkey = new SoftKey();
			String oldPopupSymbols = softKeyDown.getKeyLabel();
			if (null != oldPopupSymbols) {
				String curPopupSymbols = null;
				// Only a horizontal move strictly beyond the threshold picks a side character: the
				// first one going left, and the third going right (the second if the label is two
				// long). Label "abc" gives "c" going right; "ab" gives "b". Other moves send the
				// key's own letter.
				if (Math.abs(xNew - mStartX) > shiftThreshold) {
					if (xNew < mStartX) {
						curPopupSymbols = oldPopupSymbols.substring(0, 1);
					} else if (xNew > mStartX) {
						if (2 < oldPopupSymbols.length()) {
							curPopupSymbols = oldPopupSymbols.substring(2, 3);
						} else
							curPopupSymbols = oldPopupSymbols.substring(1, 2);
					}
					// Characters at or above 'a' map to lowercase letter codes, those at or above
					// 'A' to the same codes, and anything lower to -80; "c" gives KEYCODE_A + 2.
					if (curPopupSymbols.charAt(0) >= 'a') {
						nkey.mKeyCode = curPopupSymbols.charAt(0) - 'a' + KeyEvent.KEYCODE_A;
					} else if (curPopupSymbols.charAt(0) >= 'A') {
						nkey.mKeyCode = curPopupSymbols.charAt(0) - 'A' + KeyEvent.KEYCODE_A;
					} else {
						nkey.mKeyCode = -80;
					}
					nkey.mKeyLabel = curPopupSymbols;
				} else {
					nkey.mKeyCode = softKeyDown.getKeyCode();
					nkey.mKeyLabel = getUserKeyLabel(nkey.mKeyCode);
					if (null == nkey.mKeyLabel) {
						nkey.mKeyLabel = Character.toString((char) (nkey.mKeyCode - KeyEvent.KEYCODE_A + 'a'));
					}
				}
				responseKeyEvent(nkey, false);
				// Only positive codes open the popup, so the -80 case sends its key without one.
				if (nkey.mKeyCode > 0) {
					preparePopupSymbols(nkey.mKeyLabel);
					popupPreparedSymbols(nkey.mKeyLabel, false);
				}
				clearSoftKeyContainer();

				// Discard the rest of this touch trace.
				mDiscardEvent = true;
			}
		}

		return;
	}

	private void updatePopupSkbDown(SoftKey softKeyDown) {

		// Only acts while the popup is shown and only for letter keys; the popup keys at (1, 0)
		// and (0, 0) must be SoftKeyToggle or the casts throw.
		if (!mPopupSkbShow || softKeyDown == null) {
			return;
		}

		if (softKeyDown.getKeyCode() < KeyEvent.KEYCODE_A || softKeyDown.getKeyCode() > KeyEvent.KEYCODE_Z) {
			return;
		}

		// KEYCODE_N enables toggle state 19 on the key at (1, 0). Any code other than KEYCODE_H and
		// KEYCODE_V enables state 20 on the key at (0, 0).
		if (KeyEvent.KEYCODE_N == softKeyDown.getKeyCode()) {
			// mChangedKey holds the key whose state changed, and the caller redraws it; when both
			// blocks run it ends as the key at (0, 0).
			SoftKeyToggle sk = (SoftKeyToggle) mSkv.getSoftKeyboard().getSoftKey(1, 0);
			if (null != sk) {
				sk.enableToggleState(19, true);
				mChangedKey = sk;
			}
		}

		if (KeyEvent.KEYCODE_H != softKeyDown.getKeyCode() && KeyEvent.KEYCODE_V != softKeyDown.getKeyCode()) {
			SoftKeyToggle sk = (SoftKeyToggle) mSkv.getSoftKeyboard().getSoftKey(0, 0);
			if (null != sk) {
				sk.enableToggleState(20, true);
				mChangedKey = sk;
			}
		}
	}

	private void updatePopupSkbMove(SoftKey softKeyDown) {
		// mLastSoftKeyMove holds the key the finger was last on, with code -1 meaning none, so
		// toggles change only on entering or leaving keys.
		if (!mPopupSkbShow) {
			return;
		}

		if (null == softKeyDown) {
			// Leaving all keys after a V or H key enables state 20 on the key at (0, 0), and the
			// tracker is then set to none.
			if (-1 != mLastSoftKeyMove.getKeyCode()) {
				if (KeyEvent.KEYCODE_V == mLastSoftKeyMove.getKeyCode() || KeyEvent.KEYCODE_H == mLastSoftKeyMove.getKeyCode()) {
					SoftKeyToggle sk = (SoftKeyToggle) mSkv.getSoftKeyboard().getSoftKey(0, 0);
					if (null != sk) {
						sk.enableToggleState(20, true);
						mChangedKey = sk;
					}
				}
				mLastSoftKeyMove.setKeyAttribute(-1, null, null, null, false, false);
			}
		} else {
			int keyCodeMoveIn = softKeyDown.getKeyCode();
			// Entering a key after being between keys records it and applies the same toggles as a
			// press.
			if (-1 == mLastSoftKeyMove.getKeyCode()) {
				mLastSoftKeyMove.setKeyAttribute(softKeyDown.getKeyCode(), null, softKeyDown.getKeyLabel(), null, false, false);

				SoftKeyboard skb = mSkv.getSoftKeyboard();

				if (KeyEvent.KEYCODE_N == keyCodeMoveIn) {
					SoftKeyToggle sk = (SoftKeyToggle) skb.getSoftKey(1, 0);
					if (null != sk) {
						sk.enableToggleState(19, true);
						mChangedKey = sk;
					}
				}
				// State 20 is applied only when the key at (0, 0) does not have KEYCODE_N.
				if (KeyEvent.KEYCODE_N != skb.getSoftKeyCode(0, 0) && KeyEvent.KEYCODE_H != keyCodeMoveIn && KeyEvent.KEYCODE_V != keyCodeMoveIn) {
					SoftKeyToggle sk = (SoftKeyToggle) skb.getSoftKey(0, 0);
					if (null != sk) {
						sk.enableToggleState(20, true);
						mChangedKey = sk;
					}
				}
			} else {
				int lastKeyEv = mLastSoftKeyMove.getKeyCode();
				// Moves within the same key change nothing; only a switch to a different key
				// updates the tracker and toggles.
				if (lastKeyEv != keyCodeMoveIn) {
					mLastSoftKeyMove.setKeyAttribute(softKeyDown.getKeyCode(), null, softKeyDown.getKeyLabel(), null, false, false);
					SoftKeyboard skb = mSkv.getSoftKeyboard();
					if (KeyEvent.KEYCODE_V == lastKeyEv || KeyEvent.KEYCODE_H == lastKeyEv) {
						SoftKeyToggle sk = (SoftKeyToggle) skb.getSoftKey(0, 0);
						if (null != sk) {
							sk.enableToggleState(20, true);
							mChangedKey = sk;
						}
					}
					if (KeyEvent.KEYCODE_N == keyCodeMoveIn) {
						SoftKeyToggle sk = (SoftKeyToggle) skb.getSoftKey(1, 0);
						if (null != sk) {
							sk.enableToggleState(19, true);
							mChangedKey = sk;
						}
					}
					// State 20 is applied here only when the key at (0, 0) itself carries
					// KEYCODE_V.
					if (KeyEvent.KEYCODE_V != keyCodeMoveIn) {
						SoftKeyToggle sk = (SoftKeyToggle) skb.getSoftKey(0, 0);
						if (null != sk && KeyEvent.KEYCODE_V == sk.getKeyCode()) {
							sk.enableToggleState(20, true);
							mChangedKey = sk;
						}
					}

				}
			}
		}
	}

	private void addSoftKeyContainer(SoftKey softKeyDown) {
		// Only letter keys A to Z are collected; null and other keys are ignored.
		if (null == softKeyDown || softKeyDown.getKeyCode() < KeyEvent.KEYCODE_A
				|| softKeyDown.getKeyCode() > KeyEvent.KEYCODE_Z) {
			return;
		}

		if (mSoftKeyContainer != null) {
			// Ignore the key same as last one in container.
			int lastIndex = mSoftKeyContainer.size();
			if (lastIndex > 0) {
				SoftKey tmpLastKey = mSoftKeyContainer.get(lastIndex - 1);
				if (tmpLastKey.getKeyCode() == softKeyDown.getKeyCode()) {
					return;
				}
			}
		} else {
			mSoftKeyContainer = new ArrayList<SoftKey>();
		}

		final SoftKey sKey = new SoftKey();
		// A copy is stored, holding only code, labels and size, so later changes to the view's key
		// do not affect the trace.
		sKey.setKeyAttribute(softKeyDown.getKeyCode(), softKeyDown.getKeyAboveLabel(), softKeyDown.getKeyLabel(),
				softKeyDown.getKeyBelowLabel(), false, false);
		sKey.setSize(softKeyDown.mHeight, softKeyDown.mWidth);
		mSoftKeyContainer.add(sKey);
	}

	private void doQwertyContainer(int xNew, int yNew, SoftKey softKeyDown) {
		String oldPopupSymbols = null;
		boolean openInnerAlternativeSkb = true;
		if (mSoftKeyContainer != null) {
			mSlideOnParentSkb = false;

			int size = mSoftKeyContainer.size();
			// With no collected key the pressed key is sent and the method returns early, so no
			// popup is shown and the container is not cleared.
			if (size == 0) {
				if (softKeyDown != null) {
					responseKeyEvent(softKeyDown, false);
					oldPopupSymbols = softKeyDown.getKeyLabel();
				}
				return;
			} else if (1 == size) {

				if (!mPopupSkbShow) {
					SoftKey key = mSoftKeyContainer.get(0);
					String aboveLable = null;
					String belowLabel = null;
					oldPopupSymbols = key.getKeyLabel();
					aboveLable = key.getKeyAboveLabel();
					belowLabel = key.getKeyBelowLabel();
					// A vertical swipe counts once it reaches a quarter of the key's smaller side;
					// a 100 by 140 key gives 25.
					int shiftThreshold = key.width() < key.height() ? key.width() : key.height();
					shiftThreshold /= 4;

					SoftKey nkey = new SoftKey();
					int keyCodeMin;
					// Base letter code from the label's first character; labels starting below 'A'
					// fall back to KEYCODE_A.
					if (oldPopupSymbols.charAt(0) >= 'a') {
						keyCodeMin = oldPopupSymbols.charAt(0) - 'a' + KeyEvent.KEYCODE_A;
					} else if (oldPopupSymbols.charAt(0) >= 'A') {
						keyCodeMin = oldPopupSymbols.charAt(0) - 'A' + KeyEvent.KEYCODE_A;
					} else {
						keyCodeMin = KeyEvent.KEYCODE_A;
					}
					if (null != aboveLable) {
						// A swipe up with an above label sends a digit code: '3' gives KEYCODE_1 +
						// 2 = KEYCODE_3. The popup is then suppressed.
						if (Math.abs(yNew - mStartY) >= shiftThreshold && yNew < mStartY) {
							nkey.mKeyCode = aboveLable.charAt(0) - '1' + KeyEvent.KEYCODE_1;
							nkey.mKeyLabel = Character.toString(aboveLable.charAt(0));
							responseKeyEvent(nkey, false);
							openInnerAlternativeSkb = false;
						} else {
							nkey.mKeyCode = keyCodeMin;
							nkey.mKeyLabel = Character.toString(oldPopupSymbols.charAt(0));
							responseKeyEvent(nkey, false);
						}
						oldPopupSymbols = nkey.mKeyLabel;
					} else if (null != belowLabel) {
						if (Math.abs(yNew - mStartY) >= shiftThreshold && yNew > mStartY) {
							nkey.mKeyLabel = Character.toString(belowLabel.charAt(0));
							// A swipe down sends the below label with key code 0 and also
							// suppresses the popup.
							nkey.mKeyCode = 0;
							responseKeyEvent(nkey, false);
							openInnerAlternativeSkb = false;
						} else {
							nkey.mKeyCode = keyCodeMin;
							nkey.mKeyLabel = Character.toString(oldPopupSymbols.charAt(0));
							responseKeyEvent(nkey, false);
						}
						oldPopupSymbols = nkey.mKeyLabel;
					} else {
						responseKeyEvent(key, false);
					}
				} else {
					SoftKey key = mSoftKeyContainer.get(0);
					responseKeyEvent(key, false);
				}
			} else if (1 < size) {
				if (!mPopupSkbShow) {
					// A slide across several keys with the popup hidden sends the first key, plus
					// the last key if the finger ended more than the tolerance from its start; the
					// popup is then suppressed.
					if (Math.abs(xNew - mStartX) > MOVE_TOLERANCE || Math.abs(yNew - mStartY) > MOVE_TOLERANCE) {
						responseKeyEvent(mSoftKeyContainer.get(0), false);
						responseKeyEvent(mSoftKeyContainer.get(mSoftKeyContainer.size() - 1), false);
					} else {
						responseKeyEvent(mSoftKeyContainer.get(0), false);
					}
					mSlideOnParentSkb = true;
				} else {
					// On the popup the collected letters go through PinyinParser, and each output
					// character is sent as a letter key by its offset from 'a'.
					String inPinyin = getPinyinFromContainer(mSoftKeyContainer);
					for (int i = 0; i < inPinyin.length(); i++) {
						final SoftKey nkey = new SoftKey();
						nkey.mKeyCode = inPinyin.charAt(i) - 'a' + KeyEvent.KEYCODE_A;
						nkey.mKeyLabel = Character.toString(inPinyin.charAt(i));
						responseKeyEvent(nkey, false);
					}
				}
			}
		} else {
			if (softKeyDown != null) {
				responseKeyEvent(softKeyDown, false);
				oldPopupSymbols = softKeyDown.mKeyLabel;
			}
		}

		// The popup appears only for a plain tap or hold; if it was already showing, this release
		// closes it instead.
		if (!mPopupSkbShow) {
			if (!mSlideOnParentSkb && openInnerAlternativeSkb) {
				popupPreparedSymbols(oldPopupSymbols, true);
			}
		} else {
			dismissPopupSkb();
		}

		clearSoftKeyContainer();

	}

	private void doCompactPopupContainer(int xNew, int yNew, SoftKey softKeyDown) {
		// Same decision as doQwertyPopupContainer: no keys sends the pressed key, one key sends
		// it, several are parsed as pinyin; the popup is then closed.
		if (mSoftKeyContainer != null) {
			mSlideOnParentSkb = false;

			int size = mSoftKeyContainer.size();
			if (size == 0) {
				if (softKeyDown != null) {
					responseKeyEvent(softKeyDown, false);
				}
				return;
			} else if (1 == size) {
				SoftKey key = mSoftKeyContainer.get(0);
				responseKeyEvent(key, false);
			} else if (1 < size) {
				String inPinyin = getPinyinFromContainer(mSoftKeyContainer);
				for (int i = 0; i < inPinyin.length(); i++) {
					final SoftKey nkey = new SoftKey();
					nkey.mKeyCode = inPinyin.charAt(i) - 'a' + KeyEvent.KEYCODE_A;
					nkey.mKeyLabel = Character.toString(inPinyin.charAt(i));
					responseKeyEvent(nkey, false);
				}
			}
		} else {
			if (softKeyDown != null) {
				responseKeyEvent(softKeyDown, false);
			}
		}

		if (mPopupSkbShow) {
			dismissPopupSkb();
		}

		clearSoftKeyContainer();

	}

	private void doQwertyPopupContainer(int xNew, int yNew, SoftKey softKeyDown) {
		// Used for releases on the popup: sends the collected keys without any swipe or slide
		// rules, then closes the popup and clears the container.
		if (mSoftKeyContainer != null) {
			mSlideOnParentSkb = false;

			int size = mSoftKeyContainer.size();
			if (size == 0) {
				if (softKeyDown != null) {
					responseKeyEvent(softKeyDown, false);
				}
				return;
			} else if (1 == size) {
				SoftKey key = mSoftKeyContainer.get(0);
				responseKeyEvent(key, false);
			} else if (1 < size) {
				String inPinyin = getPinyinFromContainer(mSoftKeyContainer);
				for (int i = 0; i < inPinyin.length(); i++) {
					final SoftKey nkey = new SoftKey();
					nkey.mKeyCode = inPinyin.charAt(i) - 'a' + KeyEvent.KEYCODE_A;
					nkey.mKeyLabel = Character.toString(inPinyin.charAt(i));
					responseKeyEvent(nkey, false);
				}
			}
		} else {
			if (softKeyDown != null) {
				responseKeyEvent(softKeyDown, false);
			}
		}

		if (mPopupSkbShow) {
			dismissPopupSkb();
		}

		clearSoftKeyContainer();

	}

	private String getPinyinFromContainer(List<SoftKey> container) {
		int size = container.size();
		String strore = "";
		for (int i = 0; i < size; i++) {
			// Takes the first character of each label in lower case; labels "N" and "i" give "ni"
			// for the parser. Each label must be non-empty.
			strore += ((container.get(i)).getKeyLabel()).substring(0, 1).toLowerCase();
		}
		return PinyinParser.getPinyinString(strore);
	}

	private void clearSoftKeyContainer() {
		if (null != mSoftKeyContainer) {
			mSoftKeyContainer.clear();
		}
	}

	/**
	 * Inner popup balloon related OnTouchListener callback function.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Popup-local coordinates are shifted by the popup's position into container coordinates,
		// so popup touches go through the same handlers as major-view touches.
		MotionEvent nev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()
				+ mPopupX, event.getY() + mPopupY, event.getPressure(), event.getSize(), event.getMetaState(),
				event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
		return onTouchEvent(nev);
	}

	/**
	 * Runs on the Handler's thread and reads the shared trace fields directly, so it relies on the
	 * touch handlers resetting them through resetKeyPress.
	 */
	class LongPressTimer extends Handler implements Runnable {
		public static final int LONG_PRESS_KEYNUM1 = 1;

		public static final int LONG_PRESS_KEYNUM2 = 3;

		// The Time Interval on first Long Press Repeat Response
		public static final int LONG_PRESS_TIMEOUT1 = 500;

		// The Time Interval on Normal Long Press Repeat Response
		private static final int LONG_PRESS_TIMEOUT2 = 100;

		// The Time Interval on Multi Long Press Repeat Response
		private static final int LONG_PRESS_TIMEOUT3 = 100;

		private int mResponseTimes = 0;

		SkbContainer mSkbContainer;

		public LongPressTimer(SkbContainer skbContainer) {
			mSkbContainer = skbContainer;
		}

		public void startTimer() {
			// The first run comes 500 ms after the press, and the repeat count restarts for each
			// press.
			postAtTime(this, SystemClock.uptimeMillis() + LONG_PRESS_TIMEOUT1);
			mResponseTimes = 0;
		}

		public boolean removeTimer() {
			removeCallbacks(this);
			return true;
		}

		@Override
		public void run() {
			// Does nothing once the finger has lifted or a move has cleared the wait flag;
			// otherwise it marks repeating, which blocks QWERTY moves.
			if (mWaitForTouchUp) {
				mResponseTimes++;
				mRepeatStart = true;
				if (mSoftKeyDown.repeatable()) {
					// User-defined keys act once: on the first run they try a long-press switch
					// and, if it is handled, discard the rest of the trace; nothing is reposted.
					if (mSoftKeyDown.isUserDefKey()) {
						if (LONG_PRESS_KEYNUM1 == (mResponseTimes)) {
							if (mInputModeSwitcher.tryHandleLongPressSwitch(mSoftKeyDown.mKeyCode)) {
								mDiscardEvent = true;
								resetKeyPress(0);
							}
						}
					} else {
						responseKeyEvent(mSoftKeyDown, false);
						// After the first repeat at 500 ms, each later repeat is posted 100 ms
						// after the previous one, since both later delays are 100.
						int delay = LONG_PRESS_TIMEOUT2;
						if (mResponseTimes < LONG_PRESS_KEYNUM1)
							delay = LONG_PRESS_TIMEOUT1;
						else if (mResponseTimes < LONG_PRESS_KEYNUM2) {
							delay = LONG_PRESS_TIMEOUT2;
						} else {
							delay = LONG_PRESS_TIMEOUT3;
						}
						postAtTime(this, SystemClock.uptimeMillis() + delay);
					}
				}
			}
		}

	}

	private static boolean POPUPWINDOW_FOR_PRESSED_UI = false;

	private InputModeSwitcher mInputModeSwitcher;

	/**
	 * Soft keyboard view which is handling the current touch trace.
	 */
	private SoftKeyboardView mSkv;

	private Context mContext;

	private InputMethodService mService;

	private Environment mEnvironment;

	// Soft keyboards
	// The parent soft keyboard view for alphabet keyboard.
	private SoftKeyboardView mMajorView;

	// Needs to show detailed soft keyboard for Pinyin.
	private PopupWindow mPopupSkb;

	private SoftKeyboardView mPopupSkbView;

	private int mPopupX;

	private int mPopupY;

	private boolean mPopupSkbShow = false;

	/**
	 * Created on first use and cleared after each release handler; holds copies of the letter keys
	 * touched in the current trace.
	 */
	private List<SoftKey> mSoftKeyContainer;

	private GestureDetector mGestureDetector = null;

	// Soft Keys
	private SoftKey mSoftKeyDown = null;

	/**
	 * Key code -1 means the finger is not on any popup key.
	 */
	private SoftKey mLastSoftKeyMove = new SoftKey();

	/**
	 * Last key whose toggle state was changed, passed to updateToggleKey for redraw; set to null
	 * at each move before updating.
	 */
	private SoftKey mChangedKey = new SoftKey();

	private boolean mSkbContainPopupSymbol = true;

	private boolean mSlideOnParentSkb = false;

	private boolean mPopupSymbolReady = false;

	private boolean mOnPopupSkb = false;

	/**
	 * Set by the timer when a key starts repeating and cleared only on a QWERTY press.
	 */
	public boolean mRepeatStart = false;

	private ViewFlipper mSkbFlipper;

	// The following variables are for recording touch positions.

	// while the finger pressed down, the position will be updated.
	// When it is released, the position will be the affected anchor.
	private long mEndTime;

	private int mEndX;

	private int mEndY;

	private int mStartX;

	private int mStartY;

	private int mXLast;

	private int mYLast;

	private int mTrackLengThreshold;

	private boolean mLastCandidatesShowing;

	/**
	 * Whether to show the balloon hint when a key of the compact keyboard is pressed.
	 */
	private boolean mEnableBalloon = false;

	private BalloonHint mBalloonOnKey = null;

	private BalloonHint mBalloonPopup;

	private int mSkbLayout = 0;

	/**
	 * Vertical offset added to the touch positions.
	 */
	private int mYBiasCorrection = 0;

	/**
	 * Offset of the view handling the current trace, filled by inKeyboardView and subtracted from
	 * every coordinate passed to that view.
	 */
	private int[] mSkvPosInContainer = new int[2];

	/**
	 * Shared between the touch handlers and the timer callback.
	 */
	private volatile boolean mWaitForTouchUp = false;

	private volatile boolean mDiscardEvent = false;

	/**
	 * The container's position in its window, refreshed by preparePopupSymbols and used for the
	 * popup's window y.
	 */
	private int[] mXyPosTmp = new int[2];

}
