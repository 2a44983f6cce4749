/*
 * Tracks whether text is typed as Chinese or English and which enter action the current editor
 * asks for. From these two it builds the toggle states the IME applies to the loaded keyboard.
 * requestInputWithSkb must run for each new editor before the keyboard is reloaded, and
 * switchLanguage flips only the language. The layout choice and the long-press switch between
 * QWERTY and compact read and write the saved setting, then make the IME reload the keyboard.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.res.Resources;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Keeps the input mode (Chinese or English), picks the keyboard layout and tells which toggle
 * states the keyboard's keys show.
 */
public class InputModeSwitcher {
	/** The language key; holding it switches between QWERTY and compact. */
	public static final int USERDEF_KEYCODE_LANG = -2;

	/** The key that opens the symbol box. */
	public static final int USERDEF_KEYCODE_SYMBOL_BOX = -3;

	/** Toggle states to enable on the current keyboard, in order. */
	public static class ToggleStates {
		/**
		 * Two slots are enough: one language state, plus at most one enter state.
		 */
		int[] mKeyStates = new int[2];

		int mKeyStatesNum;
	}

	private final PinyinIME mImeService;

	private boolean mChinese = true;

	/**
	 * Zero means the enter key has no editor action and inserts a newline.
	 */
	private int mEnterState;

	private final int mToggleCn;

	private final int mToggleCnCand;

	private final int mToggleEnLower;

	private final int mToggleEnterGo;

	private final int mToggleEnterSearch;

	private final int mToggleEnterSend;

	private final int mToggleEnterNext;

	private final int mToggleEnterDone;

	public InputModeSwitcher(PinyinIME imeService) {
		mImeService = imeService;
		Resources r = imeService.getResources();
		// Toggle state ids come from string resources, and parseInt throws NumberFormatException
		// if one is not a decimal number.
		mToggleCn = Integer.parseInt(r.getString(R.string.toggle_cn));
		mToggleCnCand = Integer.parseInt(r.getString(R.string.toggle_cn_cand));
		mToggleEnLower = Integer.parseInt(r.getString(R.string.toggle_en_lower));
		mToggleEnterGo = Integer.parseInt(r.getString(R.string.toggle_enter_go));
		mToggleEnterSearch = Integer.parseInt(r.getString(R.string.toggle_enter_search));
		mToggleEnterSend = Integer.parseInt(r.getString(R.string.toggle_enter_send));
		mToggleEnterNext = Integer.parseInt(r.getString(R.string.toggle_enter_next));
		mToggleEnterDone = Integer.parseInt(r.getString(R.string.toggle_enter_done));
	}

	/**
	 * Sets the mode for a new editor: number and phone editors start in English, the others in
	 * Chinese. The enter key follows the editor's action.
	 */
	public void requestInputWithSkb(EditorInfo editorInfo) {
		// Only the class bits are compared, so variations such as signed or decimal numbers also
		// start in English.
		switch (editorInfo.inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_PHONE:
			mChinese = false;
			break;
		default:
			mChinese = true;
			break;
		}
		// Cleared first, so an editor with no supported action keeps zero.
		mEnterState = 0;
		// An editor that sets the no-enter-action flag keeps the plain enter key whatever action
		// it names.
		if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
			// Actions not listed here, such as none or previous, leave the enter state at zero.
			switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
			case EditorInfo.IME_ACTION_GO:
				mEnterState = mToggleEnterGo;
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				mEnterState = mToggleEnterSearch;
				break;
			case EditorInfo.IME_ACTION_SEND:
				mEnterState = mToggleEnterSend;
				break;
			case EditorInfo.IME_ACTION_NEXT:
				mEnterState = mToggleEnterNext;
				break;
			case EditorInfo.IME_ACTION_DONE:
				mEnterState = mToggleEnterDone;
				break;
			}
		}
	}

	public void switchLanguage() {
		mChinese = !mChinese;
	}

	public boolean isChineseText() {
		return mChinese;
	}

	/** Whether the enter key performs the editor's action. */
	public boolean isEnterAction() {
		return 0 != mEnterState;
	}

	public int getSkbLayout() {
		// A stored layout of 1 means compact; every other value gives QWERTY.
		return 1 == Settings.getSkblayout() ? R.xml.skb_compact : R.xml.skb_qwerty;
	}

	public ToggleStates getToggleStates() {
		ToggleStates states = new ToggleStates();
		// The language state always takes the first slot; the enter state, when there is one,
		// takes the second.
		states.mKeyStates[states.mKeyStatesNum++] = mChinese ? mToggleCn : mToggleEnLower;
		if (0 != mEnterState) {
			states.mKeyStates[states.mKeyStatesNum++] = mEnterState;
		}
		return states;
	}

	public int getTooggleStateForCnCand() {
		return mToggleCnCand;
	}

	/**
	 * A long press on the language key switches the layout between QWERTY and compact, saves it
	 * and reloads the keyboard. Other keys are not handled.
	 */
	public boolean tryHandleLongPressSwitch(int keyCode) {
		if (USERDEF_KEYCODE_LANG != keyCode) {
			return false;
		}
		// Flips 1 to 0; any other stored value becomes 1, so an unexpected value switches to
		// compact.
		Settings.setSkbLayout(1 == Settings.getSkblayout() ? 0 : 1);
		// The IME's reload does nothing if the keyboard view has not been created.
		mImeService.updateKeyboard();
		return true;
	}
}
