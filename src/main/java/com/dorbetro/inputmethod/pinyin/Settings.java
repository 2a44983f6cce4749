/*
 * Reads and writes keyboard settings through one SharedPreferences object stored by init. Every
 * getter and setter dereferences that object, so init must run first. When a key was never
 * written, the getters return defaults: balloon on, layout 0, and height factor 100 in both
 * orientations.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.SharedPreferences;

/**
 * The IME's settings, kept in SharedPreferences. PinyinIME calls init before it creates any view.
 */
public class Settings {
	private static final String KEY_COMPACT_BALLOON = "compact_balloon";
	private static final String KEY_SKB_LAYOUT = "skb_layout";
	private static final String KEY_HEIGHT_PORTRAIT = "skb_height_factor_portrait";
	private static final String KEY_HEIGHT_LANDSCAPE = "skb_height_factor_landscape";

	public static final int SKB_HEIGHT_FACTOR_MIN = 80;
	public static final int SKB_HEIGHT_FACTOR_MAX = 120;

	private static SharedPreferences sPrefs;

	public static void init(SharedPreferences prefs) {
		sPrefs = prefs;
	}

	/** Whether a pressed key of the compact keyboard shows its label in the balloon. */
	public static boolean getCompactBaloon() {
		return sPrefs.getBoolean(KEY_COMPACT_BALLOON, true);
	}

	/** Keyboard height in percent of the base height, 80..120. */
	public static int getSkbHeightFactor(boolean portrait) {
		return sPrefs.getInt(portrait ? KEY_HEIGHT_PORTRAIT : KEY_HEIGHT_LANDSCAPE, 100);
	}

	public static void setSkbHeightFactor(int factor, boolean portrait) {
		// Clamps the factor to 80..120 before storing, so 150 is saved as 120 and 50 as 80. commit
		// writes to storage synchronously.
		factor = Math.max(SKB_HEIGHT_FACTOR_MIN, Math.min(SKB_HEIGHT_FACTOR_MAX, factor));
		sPrefs.edit().putInt(portrait ? KEY_HEIGHT_PORTRAIT : KEY_HEIGHT_LANDSCAPE, factor).commit();
	}

	/** 0 QWERTY, 1 compact. */
	public static int getSkblayout() {
		return sPrefs.getInt(KEY_SKB_LAYOUT, 0);
	}

	public static void setSkbLayout(int layout) {
		sPrefs.edit().putInt(KEY_SKB_LAYOUT, layout).commit();
	}
}
