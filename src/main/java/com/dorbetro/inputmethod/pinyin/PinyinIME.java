/*
 * Runs the input method: keys from SkbContainer reach responseSoftKeyEvent, and Chinese letters
 * grow DecodingInfo's spelling. PinyinDecoder turns the letters not yet chosen into candidates,
 * and showCandidateWindow hands them to CandidateView. Each chosen candidate fixes some letters
 * until the whole spelling is committed, after which words extending it are offered as
 * predictions. mPageNo and DecodingInfo's page starts are shared by the arrows, flings and
 * CandidateView. The head key, config, symbol box and app list popups are created on demand and
 * all closed when the input view finishes.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.dorbetro.inputmethod.pinyin.ConfigWindow.ConfigWindow;
import com.dorbetro.inputmethod.pinyin.HeadKey.HeadKeyListener;
import com.dorbetro.inputmethod.pinyin.HeadKey.HeadKeyWindow;
import com.dorbetro.inputmethod.pinyin.sortedApp.AppListWindow;
import com.dorbetro.inputmethod.pinyin.sortedApp.AppListener;
import com.dorbetro.inputmethod.pinyin.symbolbox.SymbolBox;
import com.dorbetro.inputmethod.pinyin.symbolbox.SymbolBoxListener;
import com.dorbetro.inputmethod.pinyin.url.UrlListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pinyin input method service. It creates the keyboard and the candidate bar, decodes the
 * spelling typed on the soft keyboard and answers the candidate bar and every popup.
 */
public class PinyinIME extends InputMethodService implements CandidateViewListener, ArrowUpdater, HeadKeyListener,
		SymbolBoxListener, AppListener {

	/** What the candidate bar holds. */
	public static enum ImeCandWindowType {
		CNAD_WIN_DEFAULT, // Hanzi, predictions or editor completions
		CNAD_WIN_NUM, // digits and math symbols
		CNAD_WIN_BRACKET, // brackets
		CNAD_WIN_BIAODIAN, // punctuation
		CAND_WIN_CONTAIN_EN, // candidates holding English
	}

	private static final String PREFERENCES_NAME = "settings";

	/**
	 * Labels pair with SYMBOL_BOX_SYMBOLS by index, so both arrays must keep the same order and
	 * length.
	 */
	private static final String[] SYMBOL_BOX_CATEGORIES = { "符号", "标点", "括号", "数字" };

	private static final String[] SYMBOL_BOX_SYMBOLS = { SymbolTable.mSymbol, SymbolTable.mPunctutationSymbol,
			SymbolTable.mKuoHao, SymbolTable.mMathSymbol };

	private Environment mEnvironment;

	private InputModeSwitcher mInputModeSwitcher;

	private PinyinDecoder mDecoder;

	private DecodingInfo mDecInfo;

	private SkbContainer mSkbContainer;

	private CandidateView mCandidateView;

	private View mArrowLeft;

	private View mArrowRight;

	/** The page the candidate bar shows. */
	private int mPageNo;

	private GestureDetector mGestureDetector;

	private HeadKeyWindow mHeadKeyWindow;

	private ConfigWindow mConfigWindow;

	private SymbolBox mSymbolBox;

	private AppListWindow mAppListWindow;

	/**
	 * Created in onCreate and used to defer showing the head key until the keyboard is in its
	 * window.
	 */
	private Handler mHandler;

	/**
	 * A field rather than a fresh Runnable, so dismissPopups can remove the same pending callback.
	 */
	private final Runnable mShowHeadKey = new Runnable() {
		public void run() {
			showHeadKey();
		}
	};

	/**
	 * The spelling being typed and what the candidate bar offers for it. The spelling's first
	 * mFixedLen letters are already chosen as mComposed; the rest is decoded.
	 */
	public class DecodingInfo {
		/**
		 * Read by CandidateView; a candidate's index here is the choiceId passed to onClickChoice.
		 */
		public List<String> mCandidatesList = new ArrayList<String>();

		/** Where each candidate page starts; CandidateView appends the end of each page it lays out. */
		public List<Integer> mPageStart = new ArrayList<Integer>();

		/**
		 * Every letter typed since the spelling began, including those already chosen.
		 */
		private final StringBuilder mSurface = new StringBuilder();

		/**
		 * Candidates chosen so far, for example 你 after choosing it for "ni" in "nihao", which
		 * makes the composing text "你hao".
		 */
		private final StringBuilder mComposed = new StringBuilder();

		/**
		 * Letters of mSurface covered by mComposed, for example 2 for "ni"; decoding starts after
		 * them.
		 */
		private int mFixedLen;

		/** Letters of the spelling that each candidate covers. */
		private final List<Integer> mCandSplLens = new ArrayList<Integer>();

		/**
		 * Set only by predict(); reset clears it, so a new spelling leaves prediction mode.
		 */
		private boolean mPredict;

		/** Length of the committed text that the predictions begin with. */
		private int mPredictPrefixLen;

		/**
		 * When set, each candidate at index i is the text of completion i.
		 */
		private CompletionInfo[] mAppCompletions;

		private ImeCandWindowType mWindowType = ImeCandWindowType.CNAD_WIN_DEFAULT;

		DecodingInfo() {
			// Page 0 always starts at index 0; resetCandidates keeps that.
			mPageStart.add(0);
		}

		void reset() {
			mSurface.setLength(0);
			mComposed.setLength(0);
			mFixedLen = 0;
			mPredict = false;
			mAppCompletions = null;
			mWindowType = ImeCandWindowType.CNAD_WIN_DEFAULT;
			// Candidates and page starts are cleared too, so a reset bar never shows stale
			// entries.
			resetCandidates();
		}

		private void resetCandidates() {
			mCandidatesList.clear();
			mCandSplLens.clear();
			mPageStart.clear();
			// Restores the first page start, since pageReady and paging count on it.
			mPageStart.add(0);
		}

		/** Candidates for the letters not yet chosen. */
		void decode() {
			// Clears the old candidates first, because search fills mCandSplLens afresh and the
			// two lists must stay parallel.
			resetCandidates();
			// Only the unchosen letters are decoded, so the lengths in mCandSplLens count from
			// mFixedLen.
			mCandidatesList.addAll(mDecoder.search(getUnfixedSpelling(), mCandSplLens));
		}

		boolean isComposing() {
			return mSurface.length() > 0;
		}

		String getUnfixedSpelling() {
			return mSurface.substring(mFixedLen);
		}

		String getComposingText() {
			return mComposed + getUnfixedSpelling();
		}

		/** Whether the end of this page has been recorded. */
		public boolean pageReady(int pageNo) {
			// For example, page starts [0, 8] mean page 0 is laid out and its end is known, but
			// page 1's end is not.
			return mPageStart.size() > pageNo + 1;
		}

		/** True when the bar has nothing to show: no candidate and no option. */
		public boolean isCandidatesListEmpty() {
			// While a Chinese spelling is typed, the raw letters option is never null, so the bar
			// is never empty then.
			return mCandidatesList.isEmpty() && null == getCandidateAlphabet() && null == getCandidateEntry()
					&& null == getCandidateSymbol() && !getExistApp();
		}

		/** The candidates are the editor's completions. */
		public boolean candidatesFromApp() {
			// The completions array stays set until the next reset.
			return null != mAppCompletions;
		}

		private boolean isSpelling() {
			return isComposing() && mInputModeSwitcher.isChineseText();
		}

		/** Launchable apps whose label starts with the typed initial exist. */
		public boolean getExistApp() {
			// Offered only before any candidate is chosen, and keyed on the first letter typed.
			return isSpelling() && 0 == mFixedLen && null != mAppListWindow
					&& mAppListWindow.checkExistAppItem(mSurface.charAt(0));
		}

		public String getCandidateEntry() {
			// Null means no entry for these letters, which getCandidateEntryNum counts as zero.
			return isSpelling() ? SymbolTable.getCandidateEntry(getUnfixedSpelling()) : null;
		}

		public int getCandidateEntryNum() {
			return null == getCandidateEntry() ? 0 : 1;
		}

		public String getCandidateSymbol() {
			return isSpelling() ? SymbolTable.getCandidateSymbol(getUnfixedSpelling()) : null;
		}

		public int getCandidateSymbolNum() {
			return null == getCandidateSymbol() ? 0 : 1;
		}

		/** The letters not yet chosen, to commit as they are typed. */
		public String getCandidateAlphabet() {
			// This option commits the chosen candidates plus these letters as typed.
			return isSpelling() ? getUnfixedSpelling() : null;
		}

		public boolean isEnglishInput() {
			return !mInputModeSwitcher.isChineseText();
		}

		public boolean isPredictState() {
			return mPredict;
		}

		/** Predictions are offered with punctuation to end the sentence. */
		public boolean isEnableSymbolPrediction() {
			// Tied to the same flag as isPredictState.
			return mPredict;
		}

		public ImeCandWindowType getWindowType() {
			return mWindowType;
		}

		public boolean checkCandidateType(ImeCandWindowType type) {
			return mWindowType == type;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings is initialised before anything can read the saved layout or keyboard height.
		Settings.init(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE));
		mEnvironment = Environment.getInstance();
		// Sizes are filled in before any view or popup asks for them.
		mEnvironment.onConfigurationChanged(getResources().getConfiguration(), this);
		mInputModeSwitcher = new InputModeSwitcher(this);
		// The whole dictionary is read here, on the main thread, and an unreadable one makes
		// creation fail.
		mDecoder = new PinyinDecoder(getResources());
		mDecInfo = new DecodingInfo();
		mHandler = new Handler();
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings that are more vertical than horizontal are left for other handlers.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A leftward fling (negative x velocity) goes to the next page; showCandidatePage
				// rejects pages out of range.
				showCandidatePage(velocityX < 0 ? mPageNo + 1 : mPageNo - 1);
				return true;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mEnvironment.onConfigurationChanged(newConfig, this);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateInputView() {
		mSkbContainer = (SkbContainer) getLayoutInflater().inflate(R.layout.skb_container, null);
		mSkbContainer.setService(this);
		mSkbContainer.setInputModeSwitcher(mInputModeSwitcher);
		return mSkbContainer;
	}

	@Override
	public View onCreateCandidatesView() {
		View container = getLayoutInflater().inflate(R.layout.candidates_container, null);
		mCandidateView = (CandidateView) container.findViewById(R.id.candidate_view1);
		mArrowLeft = container.findViewById(R.id.arrow_left_btn);
		mArrowRight = container.findViewById(R.id.arrow_right_btn);
		mArrowLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both arrows move one page; showCandidatePage enforces the bounds.
				showCandidatePage(mPageNo - 1);
			}
		});
		mArrowRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCandidatePage(mPageNo + 1);
			}
		});
		mCandidateView.initialize(this, mGestureDetector, this);
		mCandidateView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The candidate view's own touch handling decides whether the event is consumed.
				return mCandidateView.onTouchEventReal(event);
			}
		});
		return container;
	}

	@Override
	public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
		super.onStartInputView(editorInfo, restarting);
		// The mode is set first, so the reset and the keyboard reload that follow reflect the new
		// editor.
		mInputModeSwitcher.requestInputWithSkb(editorInfo);
		resetToIdleState();
		updateKeyboard();
		// The app list window is built once; on later starts it only refreshes its app info.
		if (null == mAppListWindow) {
			mAppListWindow = new AppListWindow(this, mEnvironment.getScreenWidth(), mEnvironment.getSkbHeight(),
					mEnvironment.getKeyHeight());
			mAppListWindow.setAppListener(this);
		} else {
			mAppListWindow.getAppInfo();
		}
		// The head key needs the keyboard in its window, which is shown after this returns.
		mHandler.post(mShowHeadKey);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		// Popups are closed before the superclass finishes, so none outlive the input view they
		// float over.
		dismissPopups();
		super.onFinishInputView(finishingInput);
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		// Drops any spelling, predictions or completions so none carry over to the next editor.
		mDecInfo.reset();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The keyboard container gets the back key first; if it does not handle it, the default
		// behaviour applies.
		if (KeyEvent.KEYCODE_BACK == keyCode && null != mSkbContainer && mSkbContainer.handleBack(true)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		// Completions are ignored while a spelling is typed; null or empty ones leave the bar as
		// it is.
		if (mDecInfo.isComposing() || null == completions || 0 == completions.length) {
			return;
		}
		mDecInfo.reset();
		// Set after reset, because reset clears it; the loop below keeps the candidate indices
		// parallel to it.
		mDecInfo.mAppCompletions = completions;
		for (CompletionInfo completion : completions) {
			mDecInfo.mCandidatesList.add(String.valueOf(completion.getText()));
		}
		showCandidateWindow();
	}

	/** Reloads the keyboard for the current layout and mode. */
	void updateKeyboard() {
		// Does nothing until onCreateInputView has built the keyboard container.
		if (null == mSkbContainer) {
			return;
		}
		mSkbContainer.updateInputMode();
		// The first child of the alpha_floatable group must be the SoftKeyboardView, or this cast
		// throws.
		SoftKeyboardView majorView = (SoftKeyboardView) ((ViewGroup) mSkbContainer
				.findViewById(R.id.alpha_floatable)).getChildAt(0);
		SoftKeyboard skb = majorView.getSoftKeyboard();
		if (null != skb) {
			skb.enableToggleStates(mInputModeSwitcher.getToggleStates());
			majorView.invalidate();
		}
		mSkbContainer.enableSkbContainPopupSymbol(mInputModeSwitcher.isChineseText());
		// The container's candidate mode follows whether the bar has anything to show.
		mSkbContainer.toggleCandidateMode(!mDecInfo.isCandidatesListEmpty());
	}

	/** Answers a key of the soft keyboard, as SkbContainer hands it on. */
	public void responseSoftKeyEvent(SoftKey sKey, boolean repeat) {
		InputConnection ic = getCurrentInputConnection();
		// A key with no key object, or no editor connection, is ignored.
		if (null == sKey || null == ic) {
			return;
		}
		int keyCode = sKey.getKeyCode();
		switch (keyCode) {
		case InputModeSwitcher.USERDEF_KEYCODE_LANG:
			// The spelling is committed as it is before the language flips, then the reload shows
			// the new language state.
			commitComposing();
			mInputModeSwitcher.switchLanguage();
			resetToIdleState();
			updateKeyboard();
			return;
		case InputModeSwitcher.USERDEF_KEYCODE_SYMBOL_BOX:
			showSymbolBox();
			return;
		case KeyEvent.KEYCODE_DEL:
			handleDelete();
			return;
		case KeyEvent.KEYCODE_SPACE:
			handleSpace();
			return;
		case KeyEvent.KEYCODE_ENTER:
			handleEnter();
			return;
		}
		// A to Z key codes are consecutive, so KEYCODE_C, which is KEYCODE_A + 2, gives 'c'.
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			char letter = (char) ('a' + keyCode - KeyEvent.KEYCODE_A);
			if (mInputModeSwitcher.isChineseText()) {
				// A new spelling first clears leftovers such as predictions, completions or a
				// symbol group.
				if (!mDecInfo.isComposing()) {
					mDecInfo.reset();
				}
				mDecInfo.mSurface.append(letter);
				updateDecoding();
			} else {
				ic.commitText(String.valueOf(letter), 1);
			}
			return;
		}
		// Any other key commits its label through inputSymbol.
		String label = sKey.getKeyLabel();
		if (null != label && label.length() > 0) {
			inputSymbol(label);
		}
	}

	private void handleDelete() {
		if (mDecInfo.isComposing()) {
			// Removes the last typed letter and drops every chosen candidate: surface "nihao" with
			// 你 chosen becomes "niha" with nothing chosen.
			mDecInfo.mSurface.setLength(mDecInfo.mSurface.length() - 1);
			mDecInfo.mComposed.setLength(0);
			mDecInfo.mFixedLen = 0;
			if (mDecInfo.isComposing()) {
				updateDecoding();
			} else {
				// Committing an empty string replaces the composing text, removing the last letter
				// from the editor.
				getCurrentInputConnection().commitText("", 1);
				resetToIdleState();
			}
		} else {
			resetToIdleState();
			// With no spelling, the bar (predictions or symbols) is closed and the delete goes to
			// the editor.
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		}
	}

	private void handleSpace() {
		// Space takes the first candidate only while spelling; in prediction mode the surface is
		// empty, so a space is typed instead.
		if (mDecInfo.isComposing() && !mDecInfo.mCandidatesList.isEmpty()) {
			onClickChoice(0);
		} else {
			commitComposing();
			getCurrentInputConnection().commitText(" ", 1);
			resetToIdleState();
		}
	}

	private void handleEnter() {
		if (mDecInfo.isComposing()) {
			commitComposing();
		} else if (mInputModeSwitcher.isEnterAction()) {
			getCurrentInputConnection().performEditorAction(
					getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_MASK_ACTION);
		} else {
			sendKeyChar('\n');
		}
		// Enter always leaves the bar idle, whichever branch ran.
		resetToIdleState();
	}

	/**
	 * Commits a symbol or a digit. In Chinese mode the candidate bar then offers the symbols of its
	 * group: digits, punctuation or brackets.
	 */
	private void inputSymbol(String symbol) {
		// A pending spelling is committed first, so the symbol follows it.
		commitComposing();
		getCurrentInputConnection().commitText(symbol, 1);
		resetToIdleState();
		// English mode commits the symbol with no follow-up candidates.
		if (!mInputModeSwitcher.isChineseText()) {
			return;
		}
		String group = null;
		// The window type is set after resetToIdleState, which would otherwise reset it to the
		// default.
		if (SymbolTable.isNumber(symbol)) {
			group = SymbolTable.mMathSymbol;
			mDecInfo.mWindowType = ImeCandWindowType.CNAD_WIN_NUM;
		} else if (SymbolTable.isBiaoDian(symbol)) {
			group = SymbolTable.mPunctutationSymbol;
			mDecInfo.mWindowType = ImeCandWindowType.CNAD_WIN_BIAODIAN;
		} else if (SymbolTable.isKuoHao(symbol)) {
			group = SymbolTable.mKuoHao;
			mDecInfo.mWindowType = ImeCandWindowType.CNAD_WIN_BRACKET;
		}
		if (null != group) {
			// Each character of the group becomes one candidate.
			mDecInfo.mCandidatesList.addAll(toCharacterList(group));
			showCandidateWindow();
		}
	}

	/** Shows the spelling in the editor and the candidates for its unchosen letters. */
	private void updateDecoding() {
		mDecInfo.decode();
		// Shows the chosen candidates followed by the unchosen letters, for example "你hao".
		getCurrentInputConnection().setComposingText(mDecInfo.getComposingText(), 1);
		showCandidateWindow();
	}

	/** Commits what the editor shows as composing text, as it is. */
	private void commitComposing() {
		if (mDecInfo.isComposing()) {
			// Commits chosen candidates and unchosen letters together, for example "你hao".
			getCurrentInputConnection().commitText(mDecInfo.getComposingText(), 1);
			mDecInfo.reset();
		}
	}

	/** Removes the composing text from the editor. */
	private void clearComposing() {
		if (mDecInfo.isComposing()) {
			// An empty commit removes the composing text without inserting anything.
			getCurrentInputConnection().commitText("", 1);
		}
		resetToIdleState();
	}

	/** Offers dictionary words that begin with the committed text, or with its last character. */
	private void predict(String committed) {
		mDecInfo.reset();
		String prefix = committed;
		List<String> words = mDecoder.predict(prefix);
		// When the whole text starts no word, the search is retried with its last character alone.
		if (words.isEmpty() && prefix.length() > 1) {
			prefix = prefix.substring(prefix.length() - 1);
			words = mDecoder.predict(prefix);
		}
		if (words.isEmpty()) {
			// With no words at all, the bar is hidden.
			resetToIdleState();
			return;
		}
		mDecInfo.mPredict = true;
		// Kept so a chosen prediction commits only what follows the prefix: with a one-character
		// prefix and a three-character word, the last two are committed.
		mDecInfo.mPredictPrefixLen = prefix.length();
		mDecInfo.mCandidatesList.addAll(words);
		showCandidateWindow();
	}

	private void resetToIdleState() {
		mDecInfo.reset();
		setCandidatesViewShown(false);
		if (null != mSkbContainer) {
			mSkbContainer.toggleCandidateMode(false);
		}
	}

	private void showCandidateWindow() {
		// Every new candidate list opens at page 0.
		mPageNo = 0;
		if (null != mCandidateView) {
			mCandidateView.setDecodingInfo(mDecInfo);
			// Laying out page 0 lets CandidateView record its end in mPageStart, which hasNextPage
			// needs.
			mCandidateView.showPage(0, 0, true);
			mCandidateView.invalidate();
			// Newer platforms give the candidates frame's parent (the full-screen area) the bar's
			// visibility only when the window's mode is applied, while the idle bar is hidden; without
			// this the bar would stay out of sight.
			((View) mCandidateView.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
		}
		// Shown even when no candidate view exists yet, so the frame appears once it is created.
		setCandidatesViewShown(true);
		if (null != mSkbContainer) {
			mSkbContainer.toggleCandidateMode(true);
		}
		updateArrowStatus();
	}

	private boolean hasNextPage() {
		// For example, with 20 candidates and page starts [0, 8], page 0 ends at 8 < 20, so there
		// is a next page.
		return mDecInfo.pageReady(mPageNo) && mDecInfo.mPageStart.get(mPageNo + 1) < mDecInfo.mCandidatesList.size();
	}

	private void showCandidatePage(int pageNo) {
		// Going back is allowed down to page 0; going forward only when the current page's end is
		// known and candidates remain.
		if (null == mCandidateView || pageNo < 0 || (pageNo > mPageNo && !hasNextPage())) {
			return;
		}
		mPageNo = pageNo;
		mCandidateView.showPage(pageNo, 0, true);
		mCandidateView.invalidate();
		updateArrowStatus();
	}

	public void updateArrowStatus() {
		// Both arrows are created together with the candidates view, so checking one covers both.
		if (null != mArrowLeft) {
			mArrowLeft.setEnabled(mPageNo > 0);
			mArrowRight.setEnabled(hasNextPage());
		}
	}

	public void onClickChoice(int choiceId) {
		// Indices outside the current list are ignored.
		if (choiceId < 0 || choiceId >= mDecInfo.mCandidatesList.size()) {
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		String cand = mDecInfo.mCandidatesList.get(choiceId);
		if (mDecInfo.candidatesFromApp()) {
			// The completion at the same index is committed, so the editor knows which one was
			// picked.
			ic.commitCompletion(mDecInfo.mAppCompletions[choiceId]);
			resetToIdleState();
		} else if (mDecInfo.isPredictState()) {
			// Commits only the part after the prefix, then predicts again from the whole chosen
			// word.
			ic.commitText(cand.substring(mDecInfo.mPredictPrefixLen), 1);
			predict(cand);
		} else if (mDecInfo.isComposing()) {
			mDecInfo.mComposed.append(cand);
			// For example, with surface "nihao" and 你 covering 2 letters, mFixedLen becomes 2 < 5
			// and "hao" is decoded next.
			mDecInfo.mFixedLen += mDecInfo.mCandSplLens.get(choiceId);
			if (mDecInfo.mFixedLen < mDecInfo.mSurface.length()) {
				updateDecoding();
			} else {
				// Once every letter is covered, the chosen text is committed and words extending
				// it are offered.
				String committed = mDecInfo.mComposed.toString();
				ic.commitText(committed, 1);
				predict(committed);
			}
		}
	}

	public void onClickEntry(String entry) {
		Intent intent = new Intent(this, UrlListActivity.class);
		// A new task is required because the activity is started from the service, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The spelling is dropped from the editor, not committed.
		clearComposing();
	}

	public void onClickSymbol(String symbol) {
		// Any pending composing text is replaced by the symbol.
		getCurrentInputConnection().commitText(symbol, 1);
		resetToIdleState();
	}

	public void onClickAlphabet(String alphabet) {
		// Commits the chosen candidates plus the unchosen letters as typed, for example "你" and
		// "hao".
		getCurrentInputConnection().commitText(mDecInfo.mComposed + alphabet, 1);
		resetToIdleState();
	}

	/** Opens the app list on the apps whose label starts with the typed initial. */
	public void onClickApp() {
		// %1$C gives the first typed letter in upper case; if setAppList returns false, no window
		// opens.
		if (mDecInfo.isComposing() && mAppListWindow.setAppList(String.format("%1$C", mDecInfo.mSurface.charAt(0)))) {
			mAppListWindow.showAtLocation(getWindow().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}
	}

	public void onAppClicked(ResolveInfo info) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Launches the chosen app's own launcher activity by explicit package and class.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		clearComposing();
		mAppListWindow.dismiss();
	}

	private void showSymbolBox() {
		// The box is built on first use with its four categories and then reused.
		if (null == mSymbolBox) {
			mSymbolBox = new SymbolBox(this, mEnvironment.getScreenWidth(), mEnvironment.getSkbHeight());
			mSymbolBox.setListener(this);
			for (int i = 0; i < SYMBOL_BOX_CATEGORIES.length; i++) {
				mSymbolBox.addCategory(SYMBOL_BOX_CATEGORIES[i], toCharacterList(SYMBOL_BOX_SYMBOLS[i]));
			}
		}
		// Opens on the category that getCategory gives for the bar's current type.
		mSymbolBox.setCurrentCategory(mSymbolBox.getCategory(mDecInfo.getWindowType()));
		mSymbolBox.showAtLocation(getWindow().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	public void onSymbolSelected(String symbol) {
		commitComposing();
		getCurrentInputConnection().commitText(symbol, 1);
		resetToIdleState();
		// A locked box stays open for more symbols.
		if (!mSymbolBox.isLocked()) {
			mSymbolBox.dismiss();
		}
	}

	public void onBackspace() {
		// The symbol box's backspace behaves exactly like the keyboard's delete key.
		handleDelete();
	}

	/** Shows the head key over the keyboard's bottom-left corner, which holds no key. */
	private void showHeadKey() {
		// Skipped when the keyboard container is missing or not yet attached to a window, since
		// the popup anchors to it.
		if (null == mSkbContainer || null == mSkbContainer.getWindowToken()) {
			return;
		}
		// Any earlier head key window is closed first, so only one shows.
		if (null != mHeadKeyWindow) {
			mHeadKeyWindow.dismiss();
		}
		// One tenth of the screen width and one key high.
		mHeadKeyWindow = new HeadKeyWindow(this, mEnvironment.getScreenWidth() / 10, mEnvironment.getKeyHeight());
		mHeadKeyWindow.setListener(this);
		mHeadKeyWindow.initialize();
		mHeadKeyWindow.showAtLocation(mSkbContainer, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	public void onClickHeadKey() {
		// A repeated click while the config window is open is ignored.
		if (null != mConfigWindow && mConfigWindow.isShowing()) {
			return;
		}
		mConfigWindow = new ConfigWindow(this, mEnvironment.getScreenWidth(), mEnvironment.getSkbHeight(),
				mEnvironment.checkPortrait());
		mConfigWindow.setListener(this);
		mConfigWindow.showAtLocation(getWindow().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	public void onLongClickHeadKey() {
		onClickHeadKey();
	}

	/** Closes the config windows and rebuilds the keyboard with the saved layout and height. */
	public void onConfigButton() {
		if (null != mConfigWindow) {
			// The child window is closed before its parent.
			mConfigWindow.dismissChild();
			mConfigWindow.dismiss();
		}
		mSkbContainer.dismissPopups();
		// A fresh input view picks up the saved layout and height, and the head key is posted
		// again for it.
		setInputView(onCreateInputView());
		updateKeyboard();
		mHandler.post(mShowHeadKey);
	}

	private void dismissPopups() {
		// Removing the pending callback keeps the head key from appearing after the view has
		// finished.
		mHandler.removeCallbacks(mShowHeadKey);
		if (null != mHeadKeyWindow) {
			mHeadKeyWindow.dismiss();
		}
		if (null != mConfigWindow) {
			mConfigWindow.dismissChild();
			mConfigWindow.dismiss();
		}
		if (null != mSymbolBox) {
			mSymbolBox.dismiss();
		}
		if (null != mAppListWindow) {
			mAppListWindow.dismiss();
		}
		if (null != mSkbContainer) {
			mSkbContainer.dismissPopups();
		}
	}

	private static ArrayList<String> toCharacterList(String symbols) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < symbols.length(); i++) {
			// Each char becomes its own one-character string.
			list.add(symbols.substring(i, i + 1));
		}
		return list;
	}
}
