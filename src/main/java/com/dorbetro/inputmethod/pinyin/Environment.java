/*
 * Holds the screen size and orientation, refreshed by the IME on create and on each configuration
 * change. Keyboard, key and balloon sizes are all computed from the screen height on demand, so
 * they follow the latest refresh and the saved height factor.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen and keyboard dimensions, set by the IME from the configuration and the display.
 */
public class Environment {
	/** Both keyboards have four rows. */
	private static final int SKB_ROW_NUM = 4;

	private static final float SKB_HEIGHT_RATIO_PORTRAIT = 0.4f;

	private static final float SKB_HEIGHT_RATIO_LANDSCAPE = 0.5f;

	private static final float BALLOON_TEXT_RATIO = 0.6f;

	private static final float FUNCTION_BALLOON_TEXT_RATIO = 0.4f;

	private static Environment sInstance;

	private int mScreenWidth;

	private int mScreenHeight;

	/**
	 * Portrait is assumed until onConfigurationChanged first runs.
	 */
	private boolean mPortrait = true;

	public static Environment getInstance() {
		if (null == sInstance) {
			sInstance = new Environment();
		}
		return sInstance;
	}

	public void onConfigurationChanged(Configuration newConfig, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// Any orientation other than landscape, including undefined, counts as portrait.
		mPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	/** The base height times the height factor saved for this orientation. */
	public int getSkbHeight() {
		float ratio = mPortrait ? SKB_HEIGHT_RATIO_PORTRAIT : SKB_HEIGHT_RATIO_LANDSCAPE;
		// The base height is truncated to int before the percentage factor is applied, for example
		// a 1920 px screen in portrait gives 768, and a factor of 80 gives 768 * 80 / 100 = 614.
		return (int) (mScreenHeight * ratio) * Settings.getSkbHeightFactor(mPortrait) / 100;
	}

	public int getKeyHeight() {
		// For example, a 768 px keyboard gives 192 px keys.
		return getSkbHeight() / SKB_ROW_NUM;
	}

	public int getBalloonTextSize(boolean functionKey) {
		// With 192 px keys, a letter balloon gets 115 px text (0.6) and a function key 76 px
		// (0.4), both truncated.
		return (int) (getKeyHeight() * (functionKey ? FUNCTION_BALLOON_TEXT_RATIO : BALLOON_TEXT_RATIO));
	}

	public boolean checkPortrait() {
		return mPortrait;
	}
}
