/*
 * Checks PinyinParser's static rules for splitting a spelling into syllables and for taking the
 * syllable or final a slide spells. It also checks PinyinDecoder's candidate search and word
 * prediction, using the app's resources under Robolectric.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The syllable table's splitting and sliding rules, and the decoder's matching. */
@RunWith(RobolectricTestRunner.class)
public class PinyinRulesTest {
	@Test
	public void splitting() {
		assertEquals(Arrays.asList("ni", "hao"), PinyinParser.splitSpelling("nihao"));
		// Splits need not take the longest first syllable: "xiangu" becomes xian + gu and "fangan"
		// becomes fang + an. A trailing bare initial such as "g" is kept as a part, and a spelling
		// that can't be split gives null.
		assertEquals(Arrays.asList("xian", "gu"), PinyinParser.splitSpelling("xiangu"));
		assertEquals(Arrays.asList("fang", "an"), PinyinParser.splitSpelling("fangan"));
		assertEquals(Arrays.asList("zhong", "g"), PinyinParser.splitSpelling("zhongg"));
		assertNull(PinyinParser.splitSpelling("vvv"));
		assertNull(PinyinParser.splitSpelling("nhi"));
	}

	@Test
	public void slidingLettersBecomeTheLongestSyllableOrFinal() {
		assertEquals("hang", PinyinParser.getPinyinString("hang"));
		// Only a leading syllable or final is kept: "iangu" gives "iang", "aie" gives "ai", and
		// "hn" gives the empty string.
		assertEquals("iang", PinyinParser.getPinyinString("iangu"));
		assertEquals("ai", PinyinParser.getPinyinString("aie"));
		assertEquals("", PinyinParser.getPinyinString("hn"));
	}

	@Test
	public void decoderMatchesTheMostSyllablesFirst() {
		PinyinDecoder decoder = new PinyinDecoder(RuntimeEnvironment.getApplication().getResources());
		List<Integer> lens = new ArrayList<Integer>();
		// search fills lens in parallel with the candidates: each entry is how many input letters
		// that candidate uses. So "我们" uses 5 ("women") and "我" uses 2 ("wo").
		List<String> cands = decoder.search("womenh", lens);
		assertEquals("我们", cands.get(0));
		assertEquals(5, (int) lens.get(0));
		int firstChar = cands.indexOf("我");
		assertTrue(firstChar > 0);
		assertEquals(2, (int) lens.get(firstChar));
		assertEquals(cands.size(), lens.size());

		cands = decoder.search("zhongg", lens);
		// A candidate that uses all six letters of "zhongg" ranks above the single character 中.
		assertTrue(cands.indexOf("中国") >= 0 && cands.indexOf("中国") < cands.indexOf("中"));
		assertEquals(6, (int) lens.get(cands.indexOf("中国")));

		cands = decoder.search("ji", lens);
		assertTrue(cands.indexOf("及") >= 0 && cands.indexOf("及") < cands.indexOf("其"));

		cands = decoder.search("zh", lens);
		assertTrue(cands.contains("中") && cands.contains("张"));
		assertTrue(decoder.search("vvv", lens).isEmpty());
		// lens is refilled, not appended to: a search with no candidates leaves it empty.
		assertTrue(lens.isEmpty());

		List<String> words = decoder.predict("中");
		assertTrue(words.contains("中国"));
		// predict returns only words longer than one character that start with the given
		// character.
		assertTrue(words.stream().allMatch(w -> w.startsWith("中") && w.length() > 1));
	}
}
