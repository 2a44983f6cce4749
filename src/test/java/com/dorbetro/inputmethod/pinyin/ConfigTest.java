/*
 * Checks the head key popup, the config windows it opens, and how Settings stores the layout and
 * the height factor. Tests reach the IME's popup windows through its private fields, hold the head
 * key for a chosen time and click buttons by their text in the newest window. Settings values
 * outlive a host: after doFinishInput a new host comes up with the layout and height stored
 * before. Height factors scale the default container height in percent, are clamped, and are kept
 * apart per orientation flag.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.dorbetro.inputmethod.pinyin.HeadKey.HeadKeyListener;
import com.dorbetro.inputmethod.pinyin.HeadKey.HeadKeyWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Issue 5: the head key and the config windows set the keyboard's layout and height. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);

	/**
	 * Reads the IME's PopupWindow field with this name.
	 */
	private PopupWindow window(String field) {
		return ReflectionHelpers.getField(host.ime, field);
	}

	@Test
	public void headKeyAndConfigWindows() {
		PopupWindow headKey = window("mHeadKeyWindow");
		assertTrue(headKey.isShowing());
		SoftKeyboard skb = host.keyboard();
		// The head key covers the lower-left of the keyboard core: no key maps at any x across its
		// width, neither at the bottom pixel row nor at the popup's top edge.
		int bottom = skb.getSkbCoreHeight() - 1;
		for (int x = 0; x < headKey.getWidth(); x++) {
			assertNull(skb.mapToKey(x, bottom - headKey.getHeight() + 1));
			assertNull(skb.mapToKey(x, bottom));
		}
		int height = host.skbContainer().getHeight();

		// A short press opens config; pressing again keeps the same window object.
		host.tapHeadKey(50);
		PopupWindow config = window("mConfigWindow");
		assertTrue(config.isShowing());
		host.tapHeadKey(50);
		assertSame(config, window("mConfigWindow"));

		host.click("键盘布局");
		// 紧凑键盘 stores layout 1; a seek to 100 % stores 120, the upper clamp. The last 返回 closes
		// config and rebuilds the keyboard: type 1 and the height scaled, e.g. 400 px becomes
		// 400*120/100 = 480 px.
		host.click("紧凑键盘");
		host.click("返回");
		assertEquals(1, Settings.getSkblayout());
		host.click("键盘高度");
		host.seek(100);
		host.click("返回");
		assertEquals(120, Settings.getSkbHeightFactor(true));
		host.click("返回");
		assertFalse(config.isShowing());
		assertEquals(1, host.keyboard().getSkbType());
		assertEquals(height * 120 / 100, host.skbContainer().getHeight());

		// doFinishInput ends the session; a new host reads the same Settings and keeps layout 1
		// and the raised height.
		ReflectionHelpers.callInstanceMethod(host.ime, "doFinishInput");
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		assertEquals(1, host.keyboard().getSkbType());
		assertEquals(height * 120 / 100, host.skbContainer().getHeight());
		// A 1000 ms hold also leaves config showing here; 全键盘 then restores type 0.
		host.tapHeadKey(1000);
		config = window("mConfigWindow");
		assertTrue(config.isShowing());
		host.click("键盘布局");
		host.click("全键盘");
		host.click("返回");
		host.click("返回");
		assertEquals(0, host.keyboard().getSkbType());

		host.tapHeadKey(50);
		assertTrue(window("mConfigWindow").isShowing());
		// Finishing input dismisses both the head key and the config window.
		ReflectionHelpers.callInstanceMethod(host.ime, "doFinishInput");
		assertFalse(window("mHeadKeyWindow").isShowing());
		assertFalse(window("mConfigWindow").isShowing());
	}

	@Test
	public void headKeyReportsOneCallbackATouch() {
		// calls[0] counts clicks and calls[1] long clicks; the config button callback is ignored.
		final int[] calls = new int[2];
		HeadKeyWindow headKey = (HeadKeyWindow) window("mHeadKeyWindow");
		headKey.setListener(new HeadKeyListener() {
			public void onClickHeadKey() {
				calls[0]++;
			}

			public void onLongClickHeadKey() {
				calls[1]++;
			}

			public void onConfigButton() {
			}
		});
		// A 50 ms press counts as a click only, an 1100 ms press as a long click only.
		host.tapHeadKey(50);
		assertArrayEquals(new int[] { 1, 0 }, calls);
		host.tapHeadKey(1100);
		assertArrayEquals(new int[] { 1, 1 }, calls);
		View button = headKey.getContentView().findViewById(R.id.HeadButton);
		// A press cancelled before lifting gives no callback, even when 1100 ms pass afterwards.
		ImeHost.touchThrough(button, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1);
		ImeHost.touchThrough(button, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 1, 1);
		ImeHost.idleFor(1100);
		assertArrayEquals(new int[] { 1, 1 }, calls);
	}

	@Test
	public void heightWindowOpensAgainAfterBackAndKeepsTheStoredFactor() {
		// 81 lies inside the range 80..120, so it is stored as given.
		Settings.setSkbHeightFactor(81, true);
		host.tapHeadKey(50);
		host.click("键盘高度");
		List<View> windows = ImeHost.windows();
		View height = windows.get(windows.size() - 1);
		// BACK, sent as down and up to the height window's root, closes it without changing the
		// factor, and 键盘高度 can open it again.
		height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(height.isShown());
		host.click("键盘高度");
		windows = ImeHost.windows();
		assertTrue(windows.get(windows.size() - 1).findViewById(R.id.seekBar1).isShown());
		host.click("返回");
		assertEquals(81, Settings.getSkbHeightFactor(true));
	}

	@Test
	public void heightFactorsAreClampedAndKeptPerOrientation() {
		// 150 clamps to 120 and 10 to 80; each flag keeps its own factor, so setting one leaves
		// the other as it was.
		Settings.setSkbHeightFactor(150, true);
		Settings.setSkbHeightFactor(10, false);
		assertEquals(120, Settings.getSkbHeightFactor(true));
		assertEquals(80, Settings.getSkbHeightFactor(false));
		Settings.setSkbHeightFactor(95, false);
		assertEquals(95, Settings.getSkbHeightFactor(false));
		assertEquals(120, Settings.getSkbHeightFactor(true));
	}
}
