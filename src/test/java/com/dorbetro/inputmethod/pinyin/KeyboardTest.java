/*
 * Drives a simulated keyboard through ImeHost to check swipes that type digits or brackets,
 * sliding paths across letters, the finals popup shown after an initial, the compact layout's key
 * balloon, held keys and the language key's labels. Every test starts from the host field, built
 * for a plain text field with no editor action. Tests that need another layout or editor type
 * replace it with a new ImeHost. Timed behaviour is checked by stepping the main looper with
 * ImeHost.idle and idleFor, so the held-key expectations rest on those exact steps.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Issue 3: swipes, the finals popup, the compact layout, long press and input modes. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	/**
	 * JUnit makes a fresh instance for each test method, so each test gets its own host from this
	 * initialiser.
	 */
	private ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);

	private float[] centre(String label) {
		return host.centre(label);
	}

	/**
	 * The layout setting is written first and only then is a new host built, so the compactLayout
	 * check that getSkbType is 1 sees the compact keyboard.
	 */
	private void useCompactLayout() {
		Settings.setSkbLayout(1);
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
	}

	@Test
	public void qwertySwipes() {
		float[] w = centre("w");
		// A 20-pixel upward swipe on w types "2" at once and switches the candidate window to the
		// number type.
		host.slide(w[0], w[1], w[0], w[1] - 20);
		assertEquals("2", host.text());
		assertEquals(PinyinIME.ImeCandWindowType.CNAD_WIN_NUM, host.decInfo().getWindowType());
		float[] j = centre("j");
		// A downward swipe on j adds "(" and switches to the bracket window, so a swipe's
		// direction picks the symbol.
		host.slide(j[0], j[1], j[0], j[1] + 20);
		assertEquals("2(", host.text());
		assertEquals(PinyinIME.ImeCandWindowType.CNAD_WIN_BRACKET, host.decInfo().getWindowType());
		float[] a = centre("a");
		float[] s = centre("s");
		float[] d = centre("d");
		// The path runs a, s, d, but only "ad" is composed: the passed-over s is not taken.
		host.slide(a[0], a[1], s[0], s[1], d[0], d[1]);
		assertEquals("ad", host.composing());
		host.back();
		float[] x = centre("x");
		// A 6-pixel diagonal move stays a plain tap on x, unlike the 20-pixel swipes above.
		host.slide(x[0], x[1], x[0] + 6, x[1] - 6);
		assertEquals("adx", host.composing());
	}

	@Test
	public void finalsPopupAfterAnInitial() {
		host.tap("z");
		// Tapping the initial z opens the finals popup and dims the main keyboard.
		assertTrue(host.popupShown());
		SoftKeyboardView popup = ReflectionHelpers.getField(host.skbContainer(), "mPopupSkbView");
		SoftKeyboard finals = popup.getSoftKeyboard();
		StringBuilder labels = new StringBuilder();
		// Reads the first six popup keys row by row: i / 3 is the row and i % 3 the column, so i =
		// 4 is row 1, column 1.
		for (int i = 0; i < 6; i++) {
			labels.append(finals.getSoftKey(i / 3, i % 3).getKeyLabel());
		}
		assertEquals("heaiou", labels.toString());
		assertTrue((Boolean) ReflectionHelpers.getField(host.majorView(), "mDimSkb"));
		float[] h = centre("h");
		float[] a = centre("a");
		float[] g = centre("i");
		// With the popup open, the path h, a, h, i (g holds the centre of "i") composes "zhang",
		// then closes the popup and clears the dimming.
		host.slide(h[0], h[1], a[0], a[1], h[0], h[1], g[0], g[1]);
		assertEquals("zhang", host.composing());
		assertFalse(host.popupShown());
		assertFalse((Boolean) ReflectionHelpers.getField(host.majorView(), "mDimSkb"));

		host.tap("d");
		assertTrue(host.popupShown());
		// Back closes the popup but keeps the composed "d".
		host.back();
		assertFalse(host.popupShown());
		assertEquals("zhangd", host.composing());

		// After the language key is tapped, z is typed as plain text and no popup opens; the
		// composed spelling ends up in the text as "zhangdz".
		host.tap("中");
		host.tap("z");
		assertFalse(host.popupShown());
		assertEquals("zhangdz", host.text());
	}

	@Test
	public void compactLayout() {
		useCompactLayout();
		assertEquals(1, host.keyboard().getSkbType());
		float[] qwe = centre("qwe");
		// Pressing "qwe" shows a balloon with the key's full label; releasing hides it, and a
		// plain tap types the middle letter, "w".
		touch(MotionEvent.ACTION_DOWN, qwe[0], qwe[1]);
		BalloonHint balloon = ReflectionHelpers.getField(host.skbContainer(), "mBalloonOnKey");
		assertTrue(balloon.isShowing());
		assertEquals("qwe", ((TextView) balloon.getContentView()).getText().toString());
		touch(MotionEvent.ACTION_UP, qwe[0], qwe[1]);
		assertFalse(balloon.isShowing());
		assertEquals("w", host.composing());
		host.back();
		// A 30-pixel left slide picks the first letter, "q", and a right slide the last, "e".
		host.slide(qwe[0], qwe[1], qwe[0] - 30, qwe[1]);
		host.back();
		host.slide(qwe[0], qwe[1], qwe[0] + 30, qwe[1]);
		host.back();
		assertEquals("wqe", host.composing());
		host.tap("删除");
		assertEquals("wq", host.composing());
		host.tap("回车");
		float[] user = centre(",?.");
		// On the symbol keys, a tap gives the middle symbol and a slide picks an end one: ",?."
		// gives "?" then ",", and ":@/" gives "@" then "/".
		host.tapAt(user[0], user[1]);
		host.slide(user[0], user[1], user[0] - 30, user[1]);
		float[] at = centre(":@/");
		host.tapAt(at[0], at[1]);
		host.slide(at[0], at[1], at[0] + 30, at[1]);
		assertEquals("wq?,@/", host.text());
		host.tap("nm");
		assertTrue(host.popupShown());
	}

	/**
	 * Sends one touch event, then runs the main looper so that work posted by the touch, such as
	 * the balloon, takes effect.
	 */
	private void touch(int action, float x, float y) {
		host.touch(action, x, y);
		ImeHost.idle();
	}

	@Test
	public void holdingDeleteRepeatsIt() {
		for (String letter : new String[] { "i", "i", "i", "i", "i" }) {
			host.tap(letter);
		}
		assertEquals("iiiii", host.composing());
		float[] del = centre("删除");
		// Holding delete does nothing for 499 ms. It deletes once at 500 ms and then every 100 ms.
		// After release exactly one more letter goes, and no repeat follows in the next 500 ms.
		touch(MotionEvent.ACTION_DOWN, del[0], del[1]);
		ImeHost.idleFor(499);
		assertEquals("iiiii", host.composing());
		ImeHost.idleFor(1);
		assertEquals("iiii", host.composing());
		ImeHost.idleFor(100);
		assertEquals("iii", host.composing());
		touch(MotionEvent.ACTION_UP, del[0], del[1]);
		ImeHost.idleFor(500);
		assertEquals("ii", host.composing());
	}

	@Test
	public void holdingTheLanguageKeySwitchesTheLayout() {
		// A 500 ms hold on the language key switches to layout 1 and saves it in Settings, and the
		// label stays "中" rather than toggling as a tap does.
		host.hold("中", 500);
		assertEquals(1, host.keyboard().getSkbType());
		assertEquals(1, Settings.getSkblayout());
		assertEquals("中", host.key("中").getKeyLabel());
		host.hold("中", 500);
		assertEquals(0, host.keyboard().getSkbType());
		InputModeSwitcher switcher = ReflectionHelpers.getField(host.ime, "mInputModeSwitcher");
		// The switcher rejects -80 and leaves the layout unchanged.
		assertFalse(switcher.tryHandleLongPressSwitch(-80));
		assertEquals(0, host.keyboard().getSkbType());
	}

	@Test
	public void inputModesAndToggleStates() {
		SoftKey lang = host.key("中");
		// While letters are composed, the language key reads "选"; tapping it then commits "n" and
		// turns the key to "英", after which letters go straight to the text with nothing composed.
		host.tap("n");
		assertEquals("选", lang.getKeyLabel());
		host.tap("中");
		assertEquals("英", lang.getKeyLabel());
		assertEquals("n", host.text());
		host.tap("z");
		host.tap("h");
		assertEquals("nzh", host.text());
		assertEquals("", host.composing());

		// A search action starts in Chinese and relabels the enter key "搜索"; a phone field starts
		// in English and keeps "回车".
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
		assertEquals("中", host.key("中").getKeyLabel());
		assertEquals("搜索", host.key("回车").getKeyLabel());
		host = new ImeHost(InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_NONE);
		assertEquals("英", host.key("中").getKeyLabel());
		assertEquals("回车", host.key("回车").getKeyLabel());
	}
}
