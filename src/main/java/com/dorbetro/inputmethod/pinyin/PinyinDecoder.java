/*
 * Loads the whole dictionary into memory once, at construction, and then answers two queries.
 * search() splits a spelling into syllables and looks up ever shorter leading runs of them. It
 * reports each candidate together with how many letters it covers. predict() scans the list of
 * multi-syllable words for those that extend a given text.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Decodes a pinyin spelling into Hanzi candidates from the dictionary R.raw.dxim_dict, whose lines
 * hold a key (syllables joined by ') and its candidates, most frequent first.
 */
public class PinyinDecoder {
	private static final char SYLLABLE_SEPARATOR = '\'';

	/**
	 * A sorted map, so every key beginning with a prefix is one contiguous range for subMap.
	 */
	private final TreeMap<String, String[]> mDict = new TreeMap<String, String[]>();

	/** Words of two characters or more, in dictionary order, for predictions. */
	private final List<String> mWords = new ArrayList<String>();

	public PinyinDecoder(Resources res) {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(res.openRawResource(R.raw.dxim_dict), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is a key, a space, then space-separated candidates.
				String[] parts = line.trim().split(" ");
				// Lines with a key but no candidates are skipped.
				if (parts.length < 2) {
					continue;
				}
				String[] cands = new String[parts.length - 1];
				System.arraycopy(parts, 1, cands, 0, cands.length);
				// A key that appears again replaces the candidates read earlier.
				mDict.put(parts[0], cands);
				// Keys with a separator hold two or more syllables, so their candidates become
				// prediction words.
				if (parts[0].indexOf(SYLLABLE_SEPARATOR) > 0) {
					Collections.addAll(mWords, cands);
				}
			}
		} catch (IOException e) {
			// An unreadable dictionary makes construction fail rather than leaving the decoder
			// empty.
			throw new IllegalStateException("cannot read the dictionary", e);
		}
	}

	/**
	 * Candidates for the spelling: words matching the most syllables first, down to characters of
	 * the first syllable. A last syllable that is only begun matches by prefix. splLens receives
	 * the number of letters each candidate covers.
	 */
	public List<String> search(String spelling, List<Integer> splLens) {
		List<String> cands = new ArrayList<String>();
		// splLens is cleared even when the spelling cannot be split, so it always stays parallel
		// to the returned list.
		splLens.clear();
		List<String> syllables = PinyinParser.splitSpelling(spelling);
		if (null == syllables) {
			return cands;
		}
		// The last piece counts as begun when it is not a whole syllable: if splitSpelling gives
		// [ni, h], keys of two syllables starting with "ni'h" match.
		boolean lastBegun = !PinyinParser.isSyllable(syllables.get(syllables.size() - 1));
		// Tries all syllables first, then one fewer each pass, so longer words come before the
		// first syllable's single characters.
		for (int num = syllables.size(); num > 0; num--) {
			StringBuilder key = new StringBuilder();
			int letters = 0;
			for (int i = 0; i < num; i++) {
				if (i > 0) {
					key.append(SYLLABLE_SEPARATOR);
				}
				key.append(syllables.get(i));
				letters += syllables.get(i).length();
			}
			// Keeps dictionary order within one pass and drops duplicates that several matching
			// keys would add.
			Set<String> found = new LinkedHashSet<String>();
			if (lastBegun && num == syllables.size()) {
				String prefix = key.toString();
				// The range from prefix to prefix plus the highest char holds every key that
				// begins with the prefix.
				for (Map.Entry<String, String[]> entry : mDict.subMap(prefix, prefix + Character.MAX_VALUE)
						.entrySet()) {
					// Keys with more syllables are excluded, so "ni'h" does not bring in a
					// three-syllable key that starts the same way.
					if (countSyllables(entry.getKey()) == num) {
						Collections.addAll(found, entry.getValue());
					}
				}
			} else {
				// Shorter runs always use exact keys; only the full run may end with a begun
				// syllable.
				String[] exact = mDict.get(key.toString());
				if (null != exact) {
					Collections.addAll(found, exact);
				}
			}
			// Every candidate of this pass covers the letters of its num syllables, for example 5
			// for [ni, hao].
			addAll(cands, splLens, found, letters);
		}
		return cands;
	}

	/** Words that begin with the text and go on after it. */
	public List<String> predict(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : mWords) {
			// Only words strictly longer than the text count, so the text itself is never offered.
			if (word.length() > text.length() && word.startsWith(text)) {
				words.add(word);
			}
		}
		return words;
	}

	private static void addAll(List<String> cands, List<Integer> splLens, Collection<String> found, int letters) {
		for (String cand : found) {
			cands.add(cand);
			splLens.add(letters);
		}
	}

	/**
	 * The syllable count is the number of separators plus one; a key without any counts as one.
	 */
	private static int countSyllables(String key) {
		int num = 1;
		for (int i = 0; i < key.length(); i++) {
			if (key.charAt(i) == SYLLABLE_SEPARATOR) {
				num++;
			}
		}
		return num;
	}
}
