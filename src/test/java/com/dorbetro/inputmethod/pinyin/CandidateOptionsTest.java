/*
 * Drives the IME through ImeHost to check the items on the candidate bar that are not words:
 * symbol lists after a digit or punctuation mark, the symbol box, the raw letters of a spelling,
 * the 应用 and 网址 entries, and completions the editor supplies. Each test starts from a host on a
 * plain text field with no editor action. Results are read from the editor text, the composing
 * span and the IME's decoding info. indexOnPage draws the bar before reading it, so the index it
 * returns is the one tapCandidate hits.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.dorbetro.inputmethod.pinyin.symbolbox.SymbolBox;
import com.dorbetro.inputmethod.pinyin.url.UrlListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Issue 4: options and symbol candidates on the bar, the symbol box, the app list, completions. */
@RunWith(RobolectricTestRunner.class)
public class CandidateOptionsTest {
	/**
	 * Not final because appsStartingWithTheInitial replaces it, building a new host after the
	 * launcher apps are registered.
	 */
	private ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);

	/**
	 * Position of item in page() order (lower line, then options and upper line), or -1 when
	 * absent; tapCandidate takes the same index.
	 */
	private int indexOnPage(String item) {
		return Arrays.asList(host.page()).indexOf(item);
	}

	/**
	 * Takes the oldest activity start the application has recorded and not yet handed out, or null
	 * when none is left; each call consumes one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void symbolCandidatesFollowADigitOrPunctuation() {
		// Swiping up from w enters a digit (the editor reads 2+ after + is tapped), which switches
		// the bar to the math symbol window holding every char of mMathSymbol.
		host.swipe("w", 0, -20);
		assertEquals(PinyinIME.ImeCandWindowType.CNAD_WIN_NUM, host.decInfo().getWindowType());
		assertEquals(SymbolTable.mMathSymbol.length(), host.decInfo().mCandidatesList.size());
		host.tapCandidate(indexOnPage("+"));
		assertEquals("2+", host.text());
		// Swiping down from x enters a full stop, as the later 2+.， shows; the bar then lists the
		// punctuation table from its start, in its own order.
		host.swipe("x", 0, 20);
		assertEquals(PinyinIME.ImeCandWindowType.CNAD_WIN_BIAODIAN, host.decInfo().getWindowType());
		assertEquals(SymbolTable.mPunctutationSymbol.substring(0, 3),
				String.join("", host.decInfo().mCandidatesList.subList(0, 3)));

		// A spelling can offer a symbol among its candidates; choosing it commits the symbol and
		// leaves nothing composing.
		host.spell("douhao");
		int comma = indexOnPage("，");
		assertTrue(comma >= 0);
		host.tapCandidate(comma);
		assertEquals("2+.，", host.text());
		assertEquals("", host.composing());
		host.spell("danyin");
		// A paired mark is one candidate of two chars and commits both.
		host.tapCandidate(indexOnPage("‘’"));
		assertEquals("2+.，‘’", host.text());
	}

	@Test
	public void symbolBox() {
		host.swipe("w", 0, -20);
		// After a digit, 符 opens the symbol box at the full container height and locked, so a
		// symbol tap commits and the box stays open.
		host.tap("符");
		SymbolBox box = ReflectionHelpers.getField(host.ime, "mSymbolBox");
		assertTrue(box.isShowing());
		assertEquals(host.skbContainer().getHeight(), box.getHeight());
		assertTrue(box.isLocked());
		host.click("+");
		assertEquals("2+", host.text());
		assertTrue(box.isShowing());
		// 删除 inside the box deletes from the editor, as the keyboard key does.
		host.click("删除");
		assertEquals("2", host.text());
		host.click("锁定");
		assertFalse(box.isLocked());

		// Switching to the 标点 page leaves the lock off; unlocked, one symbol tap commits and
		// closes the box.
		host.click("标点");
		assertFalse(box.isLocked());
		host.click("、");
		assertEquals("2、", host.text());
		assertFalse(box.isShowing());

		host.tap("符");
		assertTrue(box.isShowing());
		// 关闭 closes the reopened box.
		host.click("关闭");
		assertFalse(box.isShowing());
	}

	@Test
	public void alphabetOption() {
		host.spell("nihao");
		host.tapCandidate(0);
		// After 你 is chosen, hao stays composing and the bar offers its raw letters behind at
		// least one word (index > 0); tapping them commits the letters with no composing span
		// left.
		int letters = indexOnPage("hao");
		assertTrue(letters > 0);
		host.tapCandidate(letters);
		assertEquals("你hao", host.text());
		assertEquals("", host.composing());
	}

	@Test
	public void appsStartingWithTheInitial() {
		// Of these four apps, the 应用 list under w holds exactly one, 微信; Wps, 地图 and the empty
		// label are not counted.
		ImeHost.addLauncherApp("com.example.chat", "微信");
		ImeHost.addLauncherApp("com.example.office", "Wps");
		ImeHost.addLauncherApp("com.example.map", "地图");
		ImeHost.addLauncherApp("com.example.blank", "");
		host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		host.spell("q");
		// q offers no 应用 entry; 删除 clears the letter before w is spelled.
		assertEquals(-1, indexOnPage("应用"));
		host.tap("删除");
		host.spell("w");
		host.tapCandidate(indexOnPage("应用"));
		List<View> windows = ImeHost.windows();
		// The app list opens in the newest window.
		ListView apps = windows.get(windows.size() - 1).findViewById(R.id.appList);
		assertEquals(1, apps.getAdapter().getCount());
		host.click("微信");
		// Choosing the app starts its Main activity as a new task, commits nothing and hides the
		// list.
		Intent started = nextStarted();
		assertEquals("com.example.chat.Main", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("", host.text());
		assertFalse(apps.isShown());
	}

	@Test
	public void urlEntry() {
		host.spell("w");
		// 网址 starts UrlListActivity as a new task, commits nothing and empties the candidate list.
		host.tapCandidate(indexOnPage("网址"));
		Intent started = nextStarted();
		assertEquals(UrlListActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("", host.text());
		assertTrue(host.decInfo().isCandidatesListEmpty());
	}

	@Test
	public void editorCompletions() {
		CompletionInfo[] completions = { new CompletionInfo(1, 0, "hello"), new CompletionInfo(2, 1, "help") };
		host.ime.onDisplayCompletions(completions);
		// Runs queued main-looper work before the candidate list is read.
		ImeHost.idle();
		assertTrue(host.decInfo().candidatesFromApp());
		assertEquals(Arrays.asList("hello", "help"), host.decInfo().mCandidatesList);
		// Completions are drawn in the recommended colour, read here from the view's private
		// field.
		int recommended = host.ime.getResources().getColor(R.color.recommended_candidate_color);
		assertEquals(recommended, (int) ReflectionHelpers.getField(host.candidateView(), "mNormalCandidateColor"));
		host.tapCandidate(indexOnPage("help"));
		// Tapping help hands the very CompletionInfo object back to the editor, recorded by
		// ImeHost's onCommitCompletion.
		assertSame(completions[1], host.committedCompletion);
	}

	@Test
	public void optionCounts() {
		// One reference is kept and later states are read from it.
		PinyinIME.DecodingInfo info = host.decInfo();
		assertTrue(info.isCandidatesListEmpty());
		assertNull(info.getCandidateAlphabet());
		// dou yields one symbol candidate, no entries, its letters as the alphabet option and no
		// matching app.
		host.spell("dou");
		assertEquals(1, info.getCandidateSymbolNum());
		assertEquals(0, info.getCandidateEntryNum());
		assertEquals("dou", info.getCandidateAlphabet());
		assertFalse(info.getExistApp());
		host.tap("中");
		// After 中 is tapped, spelling w gives no entries and an empty list.
		host.spell("w");
		assertEquals(0, info.getCandidateEntryNum());
		assertTrue(info.isCandidatesListEmpty());
	}
}
