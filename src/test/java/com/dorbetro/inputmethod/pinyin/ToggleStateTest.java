/*
 * Checks in plain JUnit, with no Robolectric, how SoftKeyToggle switches label and code between
 * toggle states, and how SoftKeyboard applies states and new labels to its keys. Keys and a
 * one-row keyboard are built by hand.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The toggle-state rules of keys and keyboards. */
public class ToggleStateTest {
	/**
	 * Base code -2 and label "base"; state 1 keeps code -2 and shows "one", and state 2 uses code
	 * 42 and shows "two".
	 */
	private static SoftKeyToggle toggleKey() {
		SoftKeyToggle key = new SoftKeyToggle();
		key.setKeyAttribute(-2, null, "base", null, true, false);
		key.addToggleState(1, -2, "one");
		key.addToggleState(2, 42, "two");
		return key;
	}

	@Test
	public void enableAndDisable() {
		SoftKeyToggle key = toggleKey();
		assertTrue(key.enableToggleState(2, false));
		assertEquals("two", key.getKeyLabel());
		assertEquals(42, key.getKeyCode());
		// Unknown id 9 returns false and keeps the current state; disabling state 1 while state 2
		// is active also returns false.
		assertFalse(key.enableToggleState(9, false));
		assertEquals("two", key.getKeyLabel());
		assertFalse(key.disableToggleState(1, false));
		assertEquals("two", key.getKeyLabel());
		assertTrue(key.disableToggleState(2, false));
		assertEquals("base", key.getKeyLabel());
		assertEquals(-2, key.getKeyCode());
		key.enableToggleState(1, false);
		// With true as the second argument, a failed call still drops the active state: after
		// state 1 is enabled, enabling or disabling 9 leaves "base".
		assertFalse(key.enableToggleState(9, true));
		assertEquals("base", key.getKeyLabel());
		key.enableToggleState(1, false);
		assertFalse(key.disableToggleState(9, true));
		assertEquals("base", key.getKeyLabel());
	}

	@Test
	public void keyboardStatesAndRelabelling() {
		SoftKeyboard skb = new SoftKeyboard(0, false);
		skb.addRow();
		SoftKeyToggle first = toggleKey();
		skb.addKey(first);
		SoftKey plain = new SoftKey();
		plain.setKeyAttribute(29, null, "a", null, false, false);
		skb.addKey(plain);
		skb.enableToggleState(2, false);
		InputModeSwitcher.ToggleStates states = new InputModeSwitcher.ToggleStates();
		states.mKeyStates[states.mKeyStatesNum++] = 1;
		// enableToggleStates replaces the state set by enableToggleState(2); an empty ToggleStates
		// puts the key back to its base label.
		skb.enableToggleStates(states);
		assertEquals("one", first.getKeyLabel());
		skb.enableToggleStates(new InputModeSwitcher.ToggleStates());
		assertEquals("base", first.getKeyLabel());

		skb.enableToggleState(2, false);
		// The letters of "hu" relabel the keys in order, h on the toggle key and u on the plain
		// key, and the key codes change with the labels. A row that does not exist gives code -1.
		skb.changeSoftKeyBoard("hu");
		assertEquals("h", first.getKeyLabel());
		assertEquals(36, first.getKeyCode());
		assertEquals("u", plain.getKeyLabel());
		assertEquals(49, skb.getSoftKeyCode(0, 1));
		assertEquals(-1, skb.getSoftKeyCode(1, 0));
	}
}
