/*
 * Adds a list of toggle states to a key, with at most one state active at a time. getKeyCode and
 * getKeyLabel consult the active state first, so switching state changes what the key sends and
 * shows without touching the key's own fields. SkbPool appends states while parsing, and
 * SoftKeyboard activates or clears them.
 */
package com.dorbetro.inputmethod.pinyin;

import java.util.ArrayList;
import java.util.List;

/**
 * A key with toggle states. Each state has an id, a code and a label; while a state is active the
 * key's code and label are the state's, otherwise the key's own.
 */
public class SoftKeyToggle extends SoftKey {
	private static class ToggleState {
		int mId;
		int mCode;
		String mLabel;
	}

	private final List<ToggleState> mStates = new ArrayList<ToggleState>();

	/**
	 * Null means no state is active, and the key's own code and label apply.
	 */
	private ToggleState mActiveState;

	void addToggleState(int id, int code, String label) {
		ToggleState state = new ToggleState();
		state.mId = id;
		state.mCode = code;
		state.mLabel = label;
		mStates.add(state);
	}

	/**
	 * Activates the state with this id. When the key has no such state it keeps its current one,
	 * or returns to its own code and label if resetIfNotFound is set.
	 */
	public boolean enableToggleState(int stateId, boolean resetIfNotFound) {
		// States are searched in the order they were added, so when ids repeat the first matching
		// state wins.
		for (ToggleState state : mStates) {
			if (state.mId == stateId) {
				mActiveState = state;
				return true;
			}
		}
		if (resetIfNotFound) {
			mActiveState = null;
		}
		return false;
	}

	/**
	 * Leaves the state with this id if it is active. Another active state is left only when
	 * resetIfNotFound is set.
	 */
	public boolean disableToggleState(int stateId, boolean resetIfNotFound) {
		if (null != mActiveState && mActiveState.mId == stateId) {
			mActiveState = null;
			return true;
		}
		if (resetIfNotFound) {
			mActiveState = null;
		}
		return false;
	}

	void resetToggleState() {
		mActiveState = null;
	}

	@Override
	public int getKeyCode() {
		return null != mActiveState ? mActiveState.mCode : mKeyCode;
	}

	@Override
	public String getKeyLabel() {
		return null != mActiveState ? mActiveState.mLabel : mKeyLabel;
	}
}
