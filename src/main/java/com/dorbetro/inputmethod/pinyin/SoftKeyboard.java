/*
 * Owns a keyboard's rows of keys, its type and sticky flag, and its current pixel size. SkbPool
 * builds it by calling addRow and addKey in document order. setSkbCoreSize then turns every key's
 * fractional geometry into pixel edges, and the view hit-tests with mapToKey and draws through
 * getSoftKey. Toggle keys can be switched one state at a time, or reset and reloaded from an
 * InputModeSwitcher.ToggleStates.
 */
package com.dorbetro.inputmethod.pinyin;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of soft keys loaded from a keyboard XML by SkbPool. Key geometry is kept as fractions, so
 * the keyboard can be fitted to any core size.
 */
public class SoftKeyboard {
	/** 0 QWERTY, 1 compact. */
	private final int mSkbType;

	private final boolean mSticky;

	private final List<List<SoftKey>> mRows = new ArrayList<List<SoftKey>>();

	/**
	 * Zero until setSkbCoreSize first runs, so SkbPool's size check always triggers a layout on
	 * first use with a non-zero size.
	 */
	private int mCoreWidth;

	private int mCoreHeight;

	SoftKeyboard(int skbType, boolean sticky) {
		mSkbType = skbType;
		mSticky = sticky;
	}

	void addRow() {
		mRows.add(new ArrayList<SoftKey>());
	}

	void addKey(SoftKey key) {
		// A key joins the last row added, so addRow must come before the first key. The stored row
		// index is what layout uses for the key's vertical position.
		key.mRow = mRows.size() - 1;
		mRows.get(key.mRow).add(key);
	}

	/** Lays the keys out over width x height pixels. */
	void setSkbCoreSize(int width, int height) {
		mCoreWidth = width;
		mCoreHeight = height;
		// Rows share the height equally. Integer division makes adjacent rows meet exactly: with
		// height 200 and 3 rows the edges are 0, 66, 133 and 200.
		int rowNum = mRows.size();
		for (List<SoftKey> row : mRows) {
			for (SoftKey key : row) {
				// Horizontal edges are truncated fractions of the width. A key at 0.25 with width
				// 0.5 on 400 pixels spans 100 to 300.
				key.setPosition((int) (key.mLeftF * width), key.mRow * height / rowNum,
						(int) ((key.mLeftF + key.mWidthF) * width), (key.mRow + 1) * height / rowNum);
			}
		}
	}

	public int getSkbType() {
		return mSkbType;
	}

	public boolean getStickyFlag() {
		return mSticky;
	}

	public int getSkbCoreWidth() {
		return mCoreWidth;
	}

	public int getSkbCoreHeight() {
		return mCoreHeight;
	}

	public int getRowNum() {
		return mRows.size();
	}

	public int getKeyNum(int row) {
		return mRows.get(row).size();
	}

	public SoftKey getSoftKey(int row, int col) {
		// An out-of-range row or column returns null instead of throwing.
		if (row < 0 || row >= mRows.size() || col < 0 || col >= mRows.get(row).size()) {
			return null;
		}
		return mRows.get(row).get(col);
	}

	/** The code of the key at (row, col), or -1 when there is none. */
	public int getSoftKeyCode(int row, int col) {
		SoftKey key = getSoftKey(row, col);
		return null == key ? -1 : key.getKeyCode();
	}

	/** The key covering the point, or null when the point falls between keys or outside. */
	public SoftKey mapToKey(int x, int y) {
		for (List<SoftKey> row : mRows) {
			for (SoftKey key : row) {
				// Left and top are inclusive while right and bottom are exclusive, so a point on a
				// shared edge belongs to only one key. Rows are scanned in order and the first hit
				// wins.
				if (key.mLeft <= x && x < key.mRight && key.mTop <= y && y < key.mBottom) {
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * Relabels the keys in order, one character of symbols each; a letter also becomes the key's
	 * code. Toggle states are reset.
	 */
	public void changeSoftKeyBoard(String symbols) {
		if (null == symbols) {
			return;
		}
		// "abc" relabels only the first three keys in row order. Keys past the end of symbols keep
		// their labels, and surplus symbols are ignored.
		int index = 0;
		for (List<SoftKey> row : mRows) {
			for (SoftKey key : row) {
				if (index >= symbols.length()) {
					return;
				}
				char c = symbols.charAt(index++);
				key.mKeyLabel = Character.toString(c);
				// Non-letters change only the label and keep the old code.
				if (c >= 'a' && c <= 'z') {
					key.mKeyCode = c - 'a' + KeyEvent.KEYCODE_A;
				}
				if (key instanceof SoftKeyToggle) {
					((SoftKeyToggle) key).resetToggleState();
				}
			}
		}
	}

	/**
	 * Rebuilt by scanning all rows on every call; nothing is cached.
	 */
	private List<SoftKeyToggle> toggleKeys() {
		List<SoftKeyToggle> keys = new ArrayList<SoftKeyToggle>();
		for (List<SoftKey> row : mRows) {
			for (SoftKey key : row) {
				if (key instanceof SoftKeyToggle) {
					keys.add((SoftKeyToggle) key);
				}
			}
		}
		return keys;
	}

	public void enableToggleState(int stateId, boolean resetIfNotFound) {
		for (SoftKeyToggle key : toggleKeys()) {
			key.enableToggleState(stateId, resetIfNotFound);
		}
	}

	public void disableToggleState(int stateId, boolean resetIfNotFound) {
		for (SoftKeyToggle key : toggleKeys()) {
			key.disableToggleState(stateId, resetIfNotFound);
		}
	}

	/** Returns every toggle key to its own code and label, then enables the given states. */
	public void enableToggleStates(InputModeSwitcher.ToggleStates toggleStates) {
		// Resetting first stops states from an earlier mode surviving into this one.
		for (SoftKeyToggle key : toggleKeys()) {
			key.resetToggleState();
		}
		if (null == toggleStates) {
			return;
		}
		for (int i = 0; i < toggleStates.mKeyStatesNum; i++) {
			// With resetIfNotFound false, a key lacking a state keeps whatever an earlier state in
			// the list gave it. When several listed states match one key, the last one wins.
			enableToggleState(toggleStates.mKeyStates[i], false);
		}
	}
}
