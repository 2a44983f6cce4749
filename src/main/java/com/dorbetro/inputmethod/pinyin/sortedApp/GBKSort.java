/*
 * Maps a character to a sort initial and compares characters by it. Letters and digits are
 * classified directly. Other characters are encoded in GB2312, and the two-byte code is looked up
 * in consecutive code ranges, one per initial. compare orders by that initial first, then by
 * GB2312 code, then by char value, giving a total order.
 */
package com.dorbetro.inputmethod.pinyin.sortedApp;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Hanzi from their GB2312 position: the level-1 Hanzi are ordered by pinyin,
 * so each initial covers one range of codes.
 */
public class GBKSort {
	private static final Charset GB2312 = Charset.forName("GB2312");

	/** First GB2312 code of each initial's range, and the end of the last range. */
	private static final int[] RANGE_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
			0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
			0xD1B9, 0xD4D1, 0xD7FA };

	/**
	 * One letter per range, in the same order as RANGE_STARTS. RANGE_STARTS has one extra entry,
	 * which closes the last range.
	 */
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * The upper-case initial of a level-1 Hanzi's pinyin; letters upper-cased; digits '8'; anything
	 * else '@'.
	 */
	public static char shengmu(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		if (c >= '0' && c <= '9') {
			return '8';
		}
		int code = gbCode(c);
		for (int i = 0; i < INITIALS.length(); i++) {
			// Ranges are half-open, so a code equal to the next start belongs to the next initial.
			// Codes outside every range, including -1, fall through to '@'.
			if (code >= RANGE_STARTS[i] && code < RANGE_STARTS[i + 1]) {
				return INITIALS.charAt(i);
			}
		}
		return '@';
	}

	/** Orders by initial, then by GB2312 code (which is pinyin order), then by character. */
	public static int compare(char a, char b) {
		int diff = shengmu(a) - shengmu(b);
		if (0 == diff) {
			// Within the same initial, GB2312 codes break the tie, and chars without a two-byte
			// code compare as -1.
			diff = gbCode(a) - gbCode(b);
		}
		// The last tie-break on char values makes compare return zero only for equal characters.
		return 0 == diff ? a - b : diff;
	}

	/** The two-byte GB2312 code of c, or -1 when GB2312 has no two-byte code for it. */
	private static int gbCode(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		if (2 != bytes.length) {
			return -1;
		}
		// Java bytes are signed, so each byte is masked before being combined into a big-endian
		// 16-bit value.
		return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
	}
}
