/*
 * Checks plain Chinese typing on the full keyboard through a host built for each test on a plain
 * text field. It covers the start state, choosing part of a spelling, the order of words, delete
 * and enter, a spelling with no words, predictions after a commit, and turning pages by arrows and
 * fling. Results come from the composing span, the editor text, the drawn page, and the decoding
 * info's candidate list and page starts.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Issue 2: start, Chinese typing on QWERTY, prediction and paging. */
@RunWith(RobolectricTestRunner.class)
public class ChineseTypingTest {
	private final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);

	@Test
	public void startShowsTheQwertyKeyboardAndTheCandidateBar() {
		// Type 0 is the full layout, whose first row starts with q.
		assertEquals(0, host.keyboard().getSkbType());
		assertEquals("q", host.keyboard().getSoftKey(0, 0).getKeyLabel());
		assertTrue(host.skbContainer().getWidth() > 0 && host.skbContainer().getHeight() > 0);
		assertNotNull(host.candidateView());
		assertNotNull(host.snapshot());
	}

	@Test
	public void choosingPartOfTheSpellingKeepsTheRestComposing() {
		host.spell("nihao");
		assertTrue(host.barShown());
		assertEquals("nihao", host.composing());
		assertEquals("你", host.page()[0]);
		// Choosing 你 commits nothing yet: the word replaces its syllable inside the composing span
		// and the bar moves on to candidates for hao.
		host.tapCandidate(0);
		assertEquals("你hao", host.composing());
		assertEquals("好", host.page()[0]);
		host.tapCandidate(0);
		assertEquals("你好", host.text());
		assertEquals("", host.composing());
	}

	@Test
	public void wordsForTheWholeSpellingComeFirst() {
		// Whole-spelling words rank before single syllables, and 空格 commits the first candidate.
		host.spell("women");
		List<String> cands = host.decInfo().mCandidatesList;
		assertEquals("我们", cands.get(0));
		assertEquals("我", cands.get(1));
		host.tap("空格");
		assertEquals("我们", host.text());
	}

	@Test
	public void deleteAndEnter() {
		host.spell("wo");
		// With letters composing, 删除 drops the last letter and 回车 commits the rest as typed; with
		// nothing composing, 删除 deletes from the editor.
		host.tap("删除");
		assertEquals("w", host.composing());
		host.tap("回车");
		assertEquals("w", host.text());
		assertEquals("", host.composing());
		host.tap("删除");
		assertEquals("", host.text());
	}

	@Test
	public void aSpellingWithoutCandidatesShowsItsLetters() {
		host.spell("vvv");
		assertTrue(host.decInfo().mCandidatesList.isEmpty());
		// With no candidates the bar still shows one item, the letters themselves, and tapping it
		// commits them.
		assertArrayEquals(new String[] { "vvv" }, host.page());
		host.tapCandidate(0);
		assertEquals("vvv", host.text());
	}

	@Test
	public void predictionsFollowACommit() {
		host.spell("ni");
		host.tapCandidate(0);
		assertEquals("你", host.text());
		List<String> page = Arrays.asList(host.page());
		int comma = page.indexOf("，");
		// After a commit the page holds ， directly followed by 。 but not in first place, and every
		// prediction begins with the committed word.
		assertTrue(comma > 0 && "。".equals(page.get(comma + 1)));
		assertTrue(host.decInfo().mCandidatesList.contains("你们"));
		assertTrue(host.decInfo().mCandidatesList.stream().allMatch(w -> w.startsWith("你")));
		host.tapCandidate(page.indexOf("你们"));
		assertEquals("你们", host.text());
	}

	@Test
	public void arrowsAndFlingTurnThePages() {
		// z gives enough candidates for several pages; on the first page the left arrow is
		// disabled.
		host.spell("z");
		View left = host.ime.getWindow().getWindow().getDecorView().findViewById(R.id.arrow_left_btn);
		View right = host.ime.getWindow().getWindow().getDecorView().findViewById(R.id.arrow_right_btn);
		String first = host.page()[0];
		assertFalse(left.isEnabled());
		assertTrue(right.isEnabled());
		// Tapping right moves to a page with a different first item and enables left.
		ImeHost.touchView(right, right.getWidth() / 2f);
		String second = host.page()[0];
		assertFalse(first.equals(second));
		assertTrue(left.isEnabled());
		ImeHost.touchView(left, left.getWidth() / 2f);
		assertEquals(first, host.page()[0]);
		// The fling's points move left of the down point, which turns forward one page.
		fling(-2000);
		assertEquals(second, host.page()[0]);
		// page() draws the bar after each tap so the new page starts are computed before the arrow
		// is checked again.
		while (right.isEnabled()) {
			ImeHost.touchView(right, right.getWidth() / 2f);
			host.page();
		}
		List<Integer> starts = host.decInfo().mPageStart;
		// The last page start equals the list size, so the pages cover the whole list.
		assertEquals(host.decInfo().mCandidatesList.size(), (int) starts.get(starts.size() - 1));
	}

	/**
	 * Fakes a horizontal fling as three touches 10 ms apart at three quarters of the bar's height:
	 * the finger moves velocity/100 px, then velocity/50 px from the centre, so -2000 gives x-20
	 * and then x-40. idle() runs what the fling queued.
	 */
	private void fling(float velocity) {
		CandidateView view = host.candidateView();
		long t = android.os.SystemClock.uptimeMillis();
		float y = view.getHeight() * 0.75f;
		float x = view.getWidth() / 2f;
		ImeHost.touchThrough(view, t, MotionEvent.ACTION_DOWN, x, y);
		ImeHost.touchThrough(view, t + 10, MotionEvent.ACTION_MOVE, x + velocity / 100, y);
		ImeHost.touchThrough(view, t + 20, MotionEvent.ACTION_UP, x + velocity / 50, y);
		ImeHost.idle();
	}
}
