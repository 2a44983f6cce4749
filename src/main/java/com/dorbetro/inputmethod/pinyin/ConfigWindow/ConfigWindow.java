package com.dorbetro.inputmethod.pinyin.ConfigWindow;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorbetro.inputmethod.pinyin.HeadKey.HeadKeyListener;
import com.dorbetro.inputmethod.pinyin.PinyinIME;
import com.dorbetro.inputmethod.pinyin.R;

/**
 * Popup with three buttons. It opens at most one layout window and one height window at a time,
 * both shown over the IME's decor view.
 */
public class ConfigWindow extends PopupWindow {
	// popupView for this window
	private View mConfigView;
	// buttons on mConfigView
	private Button mSelectLayoutButton;
	private Button mAdjustHeightButton;
	private Button mReturnButton;
	// button click listener
	private HeadKeyListener mListener;
	// parent
	private PinyinIME mContext;
	// child window
	private SelectLayoutWindow mSelectLayoutWindow;
	private AdjustHeightWindow mAdjustHeightWindow;
	// window size
	private int mWidth;
	private int mHeight;
	private boolean mPortrait;
	private PostConfigTimer mPostConfigTimer;

	public ConfigWindow(PinyinIME context, int width, int height,
			boolean portrait) {
		// initialization
		super(context);
		mContext = context;
		mWidth = width;
		mHeight = height;
		mPortrait = portrait;
		// init layout
		LayoutInflater inflater = context.getLayoutInflater();
		mConfigView = inflater.inflate(R.layout.dxim_config_window, null);

		mSelectLayoutButton = (Button) mConfigView.findViewById(R.id.button1);
		mAdjustHeightButton = (Button) mConfigView.findViewById(R.id.button2);
		mReturnButton = (Button) mConfigView.findViewById(R.id.button3);

		mPostConfigTimer = new PostConfigTimer();

		// init listeners
		mSelectLayoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectLayoutButton();
			}
		});

		mAdjustHeightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdjustHeightButton();
			}
		});

		mReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReturnButton();
			}
		});

		setClippingEnabled(false);
		setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setContentView(mConfigView);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * A showing mAdjustHeightWindow blocks a second one. One closed by BACK or an outside touch is
	 * replaced.
	 */
	protected void onAdjustHeightButton() {
		// create and show the subwindow only if none shows yet
		if (null == mAdjustHeightWindow || !mAdjustHeightWindow.isShowing()) {
			mAdjustHeightWindow = new AdjustHeightWindow(mContext, mWidth,
					mHeight, mPortrait);
			mAdjustHeightWindow.setParent(this);
			// The child is anchored to the IME window's decor view, which supplies the window
			// token that showAtLocation needs.
			mPostConfigTimer.setParent(mContext.getWindow().getWindow()
					.getDecorView());
			mPostConfigTimer
					.showSubwindow(PostConfigTimer.FLAG_ADJUST_HEIGHT_BUTTON);
		}
	}

	protected void onSelectLayoutButton() {
		// create and show the subwindow only if none shows yet
		if (null == mSelectLayoutWindow || !mSelectLayoutWindow.isShowing()) {
			mSelectLayoutWindow = new SelectLayoutWindow(mContext, mWidth,
					mHeight);
			mSelectLayoutWindow.setParent(this);
			mPostConfigTimer.setParent(mContext.getWindow().getWindow()
					.getDecorView());
			mPostConfigTimer
					.showSubwindow(PostConfigTimer.FLAG_SELECT_LAYOUT_BUTTON);
		}
	}

	/**
	 * A click with no listener set is ignored.
	 */
	protected void onReturnButton() {
		if (null != mListener)
			mListener.onConfigButton();
	}

	public void setListener(HeadKeyListener listener) {
		mListener = listener;
	}

	/**
	 * Dismisses and drops the child while it shows.
	 */
	public void onHideAdjustWindow() {
		if (null != mAdjustHeightWindow && mAdjustHeightWindow.isShowing()) {
			mAdjustHeightWindow.dismiss();
			mAdjustHeightWindow = null;
		}
	}

	public void onHideLayoutSelectWindow() {
		if (null != mSelectLayoutWindow && mSelectLayoutWindow.isShowing()) {
			mSelectLayoutWindow.dismiss();
			mSelectLayoutWindow = null;
		}
	}

	/**
	 * Hides whichever child windows are currently showing.
	 */
	public void dismissChild() {
		onHideAdjustWindow();
		onHideLayoutSelectWindow();
	}

	/**
	 * Shows a child window later on the handler's thread. mButtonClicked holds a bit for each child
	 * to show.
	 */
	private class PostConfigTimer extends Handler implements Runnable {
		public static final int FLAG_ADJUST_HEIGHT_BUTTON = 1;
		public static final int FLAG_SELECT_LAYOUT_BUTTON = 2;

		private int mButtonClicked;
		private View mParentView;

		void showSubwindow(int buttonFlag) {
			mButtonClicked |= buttonFlag;
			// Showing happens 200 ms after the click rather than inside the click handler. A later
			// call before then adds its flag, and the first run shows both children.
			postAtTime(this, SystemClock.uptimeMillis() + 200);
		}

		public void setParent(View contentView) {
			mParentView = contentView;
		}

		@Override
		public void run() {
			// The window fields are read at run time, so they must still be set when the delay
			// expires.
			if (0 != (FLAG_ADJUST_HEIGHT_BUTTON & mButtonClicked)) {
				mAdjustHeightWindow.showAtLocation(mParentView,
						Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}
			if (0 != (FLAG_SELECT_LAYOUT_BUTTON & mButtonClicked)) {
				mSelectLayoutWindow.showAtLocation(mParentView,
						Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}
			mButtonClicked = 0;
		}
	}

};
